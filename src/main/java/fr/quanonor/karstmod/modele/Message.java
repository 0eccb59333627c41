package fr.quanonor.karstmod.modele;

/**
 * Message de validation : un type, un texte et le nom du champ concerné (clé de propriété, libellé
 * de paramètre ou nom d'élément, éventuellement null).
 */
public class Message {

	private final MessageType fType;

	private final String fMessage;

	private final String fFieldName;



	public Message(final MessageType pType, final String pMessage, final String pFieldName) {
		fType = pType;
		fMessage = pMessage;
		fFieldName = pFieldName;
	}



	public MessageType getType() {
		return fType;
	}



	/** @return le texte seul, tel qu'affiché à côté du champ. */
	public String getMessage() {
		return fMessage;
	}



	public String getFieldName() {
		return fFieldName;
	}



	@Override
	public String toString() {
		return fType + " : " + (fFieldName == null ? "" : fFieldName + " : ") + fMessage; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
