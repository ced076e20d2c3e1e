/*
 * Tests the cfprint tag against a real print queue. Each test builds tags on one shared
 * MockPageContext from PDFs it generates with PDFBox, each page marked by a dark block in its own
 * third of the width. print() validates, ends the tag and then polls the output directory for the
 * PDF the queue produced. sourcePages renders that PDF and reads back which generated pages came
 * out, and in what order. Failure tests look at the fields of the thrown PrintExceptions rather
 * than only at their types.
 */
package coldfusion.tagext.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.print.core.PrintExceptions;
import coldfusion.runtime.Struct;
import coldfusion.runtime.java.JavaProxy;
import coldfusion.tagext.io.FileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockPageContext;

/**
 * The cfprint tag, set up as the server sets it up. The edition check in doStartTag refuses
 * (the server here has no licensed edition), so the printing tests start behind it: the setters,
 * then validateAttributes(), which doStartTag runs after the check, then doEndTag(). They print
 * to the CUPS queue PDF and read what cups-pdf wrote into $CFPRINT_OUT.
 */
class PrintTagTest {
	/**
	 * print() only looks at files that appear here after it takes its snapshot, so older files
	 * left in the directory do no harm.
	 */
	static final File OUT = new File(System.getenv().getOrDefault("CFPRINT_OUT", "/var/spool/cups-pdf/cfprint"));

	@TempDir
	File dir;
	/**
	 * JUnit makes a new test instance per test method, so page variables set in one test do not
	 * reach another. Within a test, every tag shares this page.
	 */
	MockPageContext page = new MockPageContext();

	@Test
	void theEditionCheckRefuses() throws Exception {
		PrintTag tag = tag(file(pdf(3, null)));
		// Unlike the other printing tests, this one calls doStartTag, which reaches the
		// FeatureRouter stub; that stub throws for every feature.
		SecurityException e = assertThrows(SecurityException.class, tag::doStartTag);
		assertTrue(e.getMessage().contains("server_side_printing") && e.getMessage().contains("cfprint"), e.getMessage());
	}

	@Test
	void printsAFileWithTheTagAttributes() throws Exception {
		PrintTag tag = tag(file(pdf(3, null)));
		tag.setPrinter("PDF");
		tag.setPaper("letter");
		tag.setCopies(1);
		tag.setColor(false);
		tag.setFidelity(false);
		tag.setAutoRotateAndCenter(true);
		tag.setType("pdf");
		// The stubbed CFLogs.PRINT_LOG writes through the java.util.logging logger named cfprint,
		// so a handler on that logger sees the job's messages.
		List<String> log = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger("cfprint").addHandler(handler);
		try (PDDocument printed = print(tag)) {
			assertEquals(Arrays.asList(1, 2, 3), sourcePages(printed));
			PDRectangle paper = printed.getPage(0).getMediaBox();
			// Letter is 8.5 by 11 inches, which at 72 points per inch is 612 by 792 points. The
			// 2-point tolerance allows for rounding in the PDF that the queue writes.
			assertEquals(612, paper.getWidth(), 2);
			assertEquals(792, paper.getHeight(), 2);
		} finally {
			// Loggers are global to the JVM, so the handler is removed even when an assertion
			// fails, keeping it out of later tests.
			Logger.getLogger("cfprint").removeHandler(handler);
		}
		// the print job's log lines are sentences, not message keys
		assertTrue(log.contains("Print job test.pdf started on printer PDF."), log.toString());
	}

	@Test
	void printsWithTheAttributeStructAndTheRequestAttributeSet() throws Exception {
		String source = file(pdf(3, null));
		PrintTag tag = tag(source, "autoRotateAndCenter", "yes", "collate", "no", "color", "yes", "copies", "1",
				"coverpage", "no", "fidelity", "no", "finishings", "none", "jobholduntil", "2026-12-24T18:00",
				"jobname", "cfprint-struct", "jobpriority", "50", "media", "iso-a4", "numberup", "1",
				"orientation", "portrait", "pages", "1-3", "pagescaling", "fit-to-printer-margins", "pagesubset", "odd",
				"paper", "a4", "presentationdirection", "tobottom-toright", "printer", "PDF", "quality", "normal",
				"requestingusername", "cfprint", "reversepages", "yes", "sides", "one-sided", "usepdfpagesize", "no");
		try (PDDocument printed = print(tag)) {
			// pages 1-3 with pagesubset odd leaves pages 1 and 3, and reversepages yes turns that
			// into 3 and then 1.
			assertEquals(Arrays.asList(3, 1), sourcePages(printed));
		}
		HashPrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
		set.add(new PageRanges(2));
		PrintTag withSet = tag(source);
		// The set is wrapped in JavaProxy, as a CFML value holding a Java object would be. Its
		// PageRanges(2) alone selects page 2.
		withSet.setPrintrequestattributeset(new JavaProxy(set));
		try (PDDocument printed = print(withSet)) {
			assertEquals(Arrays.asList(2), sourcePages(printed));
		}
	}

	@Test
	void printsAPdfHeldInAPageVariable() throws Exception {
		// Here the source is the name of a page variable, not a path. The tag reads the variable's
		// PDF bytes.
		page.setAttribute("pdfBytes", pdf(2, null));
		try (PDDocument printed = print(tag("pdfBytes"))) {
			assertEquals(Arrays.asList(1, 2), sourcePages(printed));
		}
		// A PDDocument variable is accepted because the stub PDF service recognises PDDocument and
		// saves it to bytes. The document is closed only after printing finishes.
		try (PDDocument held = Loader.loadPDF(pdf(3, null))) {
			page.setAttribute("pdfObject", held);
			try (PDDocument printed = print(tag("pdfObject"))) {
				assertEquals(Arrays.asList(1, 2, 3), sourcePages(printed));
			}
		}
	}

	@Test
	void printsAProtectedPdfOnlyWhereItsPasswordAllowsHighQuality() throws Exception {
		AccessPermission lowQuality = new AccessPermission();
		lowQuality.setCanPrintFaithful(false);
		// The user password is empty, so the file opens without one, but faithful (high-quality)
		// printing is denied. The tag then refuses with the permission AllowPrintHigh, while the
		// owner password restores full rights.
		String source = file(pdf(1, new StandardProtectionPolicy("owner", "", lowQuality)));
		assertEquals("AllowPrintHigh", assertThrows(PrintExceptions.CFPrintSecurityAuthorizationException.class,
				() -> print(tag(source))).permission);
		try (PDDocument printed = print(tag(source, "owner"))) {
			assertEquals(Arrays.asList(1), sourcePages(printed));
		}
		// a user password that grants high-quality printing, missing and then given
		String userSource = file(pdf(2, new StandardProtectionPolicy("owner", "user", new AccessPermission())));
		// Without the user password the document cannot be opened at all, which this test expects
		// to surface as the same authorization error.
		assertThrows(PrintExceptions.CFPrintSecurityAuthorizationException.class, () -> print(tag(userSource)));
		try (PDDocument printed = print(tag(userSource, "user"))) {
			assertEquals(Arrays.asList(1, 2), sourcePages(printed));
		}
	}

	@Test
	void refusesEmptyAndInvalidValues() throws Exception {
		// The tag's setters check their value at once, so no source is needed to see these
		// refusals.
		PrintTag tag = tag(null);
		assertEquals("pages", assertThrows(PrintExceptions.CFPrintEmptyAttributeException.class, () -> tag.setPages(" ")).attr);
		assertEquals("printer", assertThrows(PrintExceptions.CFPrintEmptyAttributeException.class, () -> tag.setPrinter("")).attr);
		PrintExceptions.CFPrintInvalidValueException type = assertThrows(PrintExceptions.CFPrintInvalidValueException.class,
				() -> tag.setType("doc"));
		assertEquals(Arrays.asList("type", "doc", "pdf"), Arrays.asList(type.attr, type.value, type.validValues));
		assertTrue(type.getMessage().contains("doc"), type.getMessage());
		assertEquals("copies", assertThrows(PrintExceptions.CFPrintInvalidValueException.class, () -> tag.setCopies(0)).attr);
		assertEquals("pages", assertThrows(PrintExceptions.CFPrintInvalidValueException.class, () -> tag.setPages("x")).attr);
		// through the attributeStruct
		assertEquals("jobname", ((PrintExceptions.CFPrintEmptyAttributeException) refused("jobName", " ")).attr);
		assertTrue(((PrintExceptions.CFPrintInvalidValueException) refused("orientation", "sideways")).validValues.contains("landscape"));
		assertEquals("yes | no | true | false", ((PrintExceptions.CFPrintInvalidValueException) refused("color", "maybe")).validValues);
		assertEquals("numbers", ((PrintExceptions.CFPrintInvalidValueException) refused("copies", "many")).validValues);
		assertTrue(((PrintExceptions.CFPrintInvalidValueException) refused("pageScaling", "zoom")).validValues.contains("reduce-to-printer-margins"));
		PrintExceptions.CFPrintInvalidAttributeException key = (PrintExceptions.CFPrintInvalidAttributeException) refused("colour", "yes");
		assertEquals("colour", key.key);
		assertTrue(key.validKeys.contains("color") && key.validKeys.contains("usepdfpagesize"), key.validKeys);
	}

	@Test
	void refusesAMissingSource() throws Exception {
		// With no source set, validation stops on the empty source.
		assertEquals("source", assertThrows(PrintExceptions.CFPrintEmptyAttributeException.class, () -> validate(tag(null))).attr);
		// setSource checks the path at once, so the missing file and the directory are refused
		// inside tag() itself.
		assertThrows(FileUtils.FileNotFoundException.class, () -> tag(new File(dir, "none.pdf").getPath()));
		assertThrows(FileUtils.FileNotFoundException.class, () -> tag(dir.getPath()));
		page.setAttribute("number", 42);
		// A page variable that holds neither PDF bytes nor a PDF object counts as an empty source.
		assertEquals("source", assertThrows(PrintExceptions.CFPrintEmptyAttributeException.class, () -> tag("number")).attr);
	}

	@Test
	void refusesWhatThePrinterOrTheDocumentCannotDo() throws Exception {
		String source = file(pdf(3, null));
		PrintTag tag = tag(source);
		tag.setPrinter("Nope");
		PrintExceptions.PrinterUnavailableException printer = assertThrows(PrintExceptions.PrinterUnavailableException.class, () -> print(tag));
		assertTrue(printer.availablePrinters.contains("PDF") && printer.getMessage().contains("Nope"), printer.getMessage());
		PrintTag pages = tag(source);
		pages.setPages("5");
		// Page 5 of a 3-page document is refused, and totalPages carries the count as the string
		// 3.
		assertEquals("3", assertThrows(PrintExceptions.CFPrintInvalidPageNumberException.class, () -> print(pages)).totalPages);
		assertThrows(PrintExceptions.CFPrintPDFLandscapeException.class,
				() -> print(tag(source, "orientation", "landscape", "autorotateandcenter", "no")));
		PrintExceptions.CFPrintInvalidMediaException media = assertThrows(PrintExceptions.CFPrintInvalidMediaException.class,
				() -> print(tag(source, "fidelity", "yes", "media", "no-such-paper")));
		assertTrue(media.supported.contains("iso-a4"), media.supported);
		PrintExceptions.CFPrintRequestAttributeException unsupported = assertThrows(PrintExceptions.CFPrintRequestAttributeException.class,
				() -> print(tag(source, "fidelity", "yes", "sides", "two-sided-long-edge", "color", "no", "jobpriority", "50")));
		// The three refused attributes come back as one comma-separated string. Sorting makes the
		// check independent of the order in which they are listed.
		assertEquals(Arrays.asList("color", "jobpriority", "sides"), sorted(unsupported.attributes.split(", ")));
	}

	static List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/**
	 * These tags have no source, yet each call expects the attributeStruct error rather than the
	 * missing-source one. So validation has to check the struct before it checks the source.
	 */
	RuntimeException refused(String key, String value) {
		PrintTag tag = tag(null, key, value);
		return assertThrows(RuntimeException.class, () -> validate(tag));
	}

	/**
	 * Each page is A4 (595 by 842 points), and page n is filled in its n-th third. For page 2, the
	 * third is about 198.4 points wide, so the block runs from x 218.4 to 376.8 and from y 250 to
	 * 590.
	 */
	static byte[] pdf(int pages, StandardProtectionPolicy protection) throws Exception {
		try (PDDocument doc = new PDDocument()) {
			for (int n = 1; n <= pages; n++) {
				PDPage p = new PDPage(PDRectangle.A4);
				doc.addPage(p);
				try (PDPageContentStream content = new PDPageContentStream(doc, p)) {
					float third = PDRectangle.A4.getWidth() / 3;
					content.addRect(third * (n - 1) + 20, 250, third - 40, 340);
					content.fill();
				}
			}
			if (protection != null) {
				// protect only records the policy; the encryption is applied when the document is
				// saved below.
				doc.protect(protection);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** Which test page each printed page shows: the one whose block is dark. */
	static List<Integer> sourcePages(PDDocument printed) throws Exception {
		List<Integer> pages = new ArrayList<>();
		PDFRenderer renderer = new PDFRenderer(printed);
		for (int i = 0; i < printed.getNumberOfPages(); i++) {
			// At 18 DPI an A4 page is about 149 by 210 pixels, enough to sample. For n = 2 the
			// sample point is at half the width and half the height, inside that page's block. The
			// low byte is the blue channel, and a value below 128 counts as dark.
			BufferedImage image = renderer.renderImageWithDPI(i, 18);
			for (int n = 1; n <= 3; n++) {
				if ((image.getRGB((int) (image.getWidth() * (n - 0.5) / 3), image.getHeight() / 2) & 0xff) < 128) {
					pages.add(n);
				}
			}
		}
		return pages;
	}

	/**
	 * The name is fixed, so a second call in the same test overwrites the first file.
	 */
	String file(byte[] pdf) throws Exception {
		File file = new File(dir, "test.pdf");
		Files.write(file.toPath(), pdf);
		return file.getPath();
	}

	/**
	 * A null source skips setSource, since setSource checks its argument straight away.
	 */
	PrintTag tag(String source) {
		PrintTag tag = new PrintTag();
		tag.setPageContext(page);
		if (source != null) {
			tag.setSource(source);
		}
		return tag;
	}

	/**
	 * A call with exactly two strings, such as tag(source, "owner"), resolves to this method and
	 * not to the varargs one, because Java prefers the non-varargs overload.
	 */
	PrintTag tag(String source, String password) {
		PrintTag tag = tag(source);
		tag.setPassword(password);
		return tag;
	}

	/** A tag with these attributeStruct pairs. */
	PrintTag tag(String source, String... pairs) {
		PrintTag tag = tag(source);
		Struct attributes = new Struct();
		// pairs must have an even length; an odd length reads past the end of the array and
		// throws.
		for (int i = 0; i < pairs.length; i += 2) {
			attributes.put(pairs[i], pairs[i + 1]);
		}
		tag.setAttributestruct(attributes);
		return tag;
	}

	static void validate(PrintTag tag) throws Exception {
		// validateAttributes is reached by reflection. The cause is unwrapped so that tests see
		// the tag's own exception rather than InvocationTargetException.
		Method validate = PrintTag.class.getDeclaredMethod("validateAttributes");
		validate.setAccessible(true);
		try {
			validate.invoke(tag);
		} catch (InvocationTargetException e) {
			throw (RuntimeException) e.getCause();
		}
	}

	/** Runs the tag behind the edition check and gives the PDF that cups-pdf wrote for it. */
	static PDDocument print(PrintTag tag) throws Exception {
		// OUT must already exist, because list() gives null for a missing directory.
		List<String> before = Arrays.asList(OUT.list());
		validate(tag);
		tag.doEndTag();
		// The loop polls every 500 ms for up to 120 rounds, about 60 seconds in all. It returns
		// the first new .pdf that loads. A file that is still being written fails to load and is
		// tried again in the next round.
		for (int tries = 0; tries < 120; tries++) {
			Thread.sleep(500);
			for (File f : OUT.listFiles()) {
				if (!before.contains(f.getName()) && f.getName().endsWith(".pdf")) {
					try {
						return Loader.loadPDF(f);
					} catch (Exception notWrittenYet) {
						// cups-pdf is still writing it
					}
				}
			}
		}
		throw new AssertionError("cups-pdf wrote no PDF into " + OUT);
	}
}
