package coldfusion.document;

import org.jpedal.PdfDecoder;

/**
 * Stand-in for the ColdFusion server's JPedalFontRegistry (host class, not this project's).
 * The JPedal stand-in draws with PDFBox, which finds its fonts itself: nothing to register.
 */
public class JPedalFontRegistry {

	public static void init(PdfDecoder decoder) {
	}
}
