package fr.quanonor.karstmod.modele;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/** Charset detector from File. */
public class CharsetDetector {

	/**
	 * 尝试识别给定文件的字符集。
	 * @param f 要检查的文件对象
	 * @param charsets 尝试匹配的字符集编码名称数组(常用的有GBK,GB2312,UTF-8,Unicode)
	 * @return 成功匹配的字符集. 查找失败则返回{@code null}.
	 */
	public Charset detectCharset(final File f, final String[] charsets) {
		// Charsets are tried in array order and the first one that decodes wins, so the order of
		// the names decides the result. An unknown name makes Charset.forName throw out of this
		// method.
		for (final String charsetName : charsets) {
			final Charset charset = detectCharset(f, Charset.forName(charsetName));
			if (charset != null) {
				return charset;
			}
		}
		return null;
	}

	/** Returns the charset when the whole file decodes with it, {@code null} otherwise. */
	private Charset detectCharset(File f, Charset charset) {
		// Any I/O error gives null for this charset, and the caller moves on to the next one.
		try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(f))) {
			CharsetDecoder decoder = charset.newDecoder();
			decoder.reset();

			byte[] all = input.readAllBytes();
			if (all.length > 0 && identify(all, decoder)) {
				return charset;
			}
		} catch (Exception e) {
			// unreadable file: no charset
		}
		return null;
	}


	/**
	 * A decoder from newDecoder() reports malformed or unmappable input by throwing, which is what
	 * turns a bad block into false.
	 */
	private boolean identify(byte[] bytes, CharsetDecoder decoder) {
		try {
			decoder.decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}
}
