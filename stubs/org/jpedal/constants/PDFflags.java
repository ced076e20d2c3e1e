package org.jpedal.constants;

/**
 * Stand-in for JPedal's PDFflags (JPedal is not served by any registry): what
 * PdfDecoder.getIO().getObjectReader().getPDFflag tells of an open PDF.
 */
public class PDFflags {
	/** 0 no valid password, 1 the user password, 2 the owner password. */
	public static final int VALID_PASSWORD_SUPPLIED = 1;
	/** The document's permission bits, or -1 when it has none. */
	public static final int USER_ACCESS_PERMISSIONS = 2;
}
