package org.jpedal.exception;

/**
 * Stand-in for JPedal's PdfException (JPedal is not served by any registry): a PDF that
 * cannot be read.
 */
public class PdfException extends Exception {

	public PdfException(Throwable cause) {
		super(cause);
	}
}
