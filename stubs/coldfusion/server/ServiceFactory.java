package coldfusion.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Stand-in for the ColdFusion server's ServiceFactory (host class, not this project's).
 * Its PDF service takes a PDFBox PDDocument as the page's PDF object.
 */
public class ServiceFactory {
	private static final PDFService pdfService = new PDFService();

	public static PDFService getPDFService() {
		return pdfService;
	}

	public static PDFService getPDFService(boolean required) {
		return pdfService;
	}

	public static class PDFService {

		public boolean isPDFObject(Object o) {
			return o instanceof PDDocument;
		}

		public boolean isPDFCoreObject(Object o) {
			return o instanceof PDDocument;
		}

		/** The document's bytes; the two flags are the server's write options, which this stand-in has not. */
		public byte[] writeDocument(String password, Object pdf, boolean option1, boolean option2) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((PDDocument) pdf).save(out);
			return out.toByteArray();
		}
	}
}
