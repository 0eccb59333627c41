package fr.quanonor.karstmod.modele;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Liste de {@link Message}. Les ajouts peuvent venir de plusieurs threads de calcul, d'où les
 * méthodes synchronisées.
 */
public class MessageList {

	private final List<Message> fMessages = new ArrayList<>();



	public synchronized void add(final MessageType pType, final String pMessage) {
		fMessages.add(new Message(pType, pMessage, null));
	}



	public synchronized void addError(final String pMessage, final String pFieldName) {
		fMessages.add(new Message(MessageType.ERROR, pMessage, pFieldName));
	}



	public synchronized void addWarning(final String pMessage, final String pFieldName) {
		fMessages.add(new Message(MessageType.WARNING, pMessage, pFieldName));
	}



	public void addAll(final MessageList pList) {
		final List<Message> messages;
		synchronized (pList) {
			messages = new ArrayList<>(pList.fMessages);
		}
		synchronized (this) {
			fMessages.addAll(messages);
		}
	}



	/** @return true s'il existe au moins un message du type donné. */
	public synchronized boolean has(final MessageType pType) {
		return fMessages.stream().anyMatch(m -> m.getType() == pType);
	}



	/** @return une copie des messages du type donné. */
	public synchronized List<Message> getMessages(final MessageType pType) {
		return fMessages.stream().filter(m -> m.getType() == pType).collect(Collectors.toList());
	}



	/** @return les textes seuls, un par ligne. */
	public synchronized String toBasicString() {
		return fMessages.stream().map(Message::getMessage).collect(Collectors.joining("\n")); //$NON-NLS-1$
	}



	@Override
	public synchronized String toString() {
		return fMessages.stream().map(Message::toString).collect(Collectors.joining("\n")); //$NON-NLS-1$
	}
}
