package org.jpedal;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.PageRanges;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;
import org.jpedal.constants.PDFflags;
import org.jpedal.exception.PdfException;

/**
 * Stand-in for JPedal's PdfDecoder (JPedal is not served by any registry), handing the PDF
 * work on to PDFBox: it opens a PDF and is the Pageable a print job prints.
 *
 * The JDK's print job skips each page index i whose i+1 is not in the job's PageRanges, so
 * page N stands at index N-1; reverse order is applied within the printed set.
 */
public class PdfDecoder implements Pageable {
	private static final Scaling[] SCALING = { Scaling.ACTUAL_SIZE, Scaling.SCALE_TO_FIT, Scaling.SHRINK_TO_FIT };
	// page mode bits, as PrintPDFAttributes sets them
	private static final int ODD_PAGES = 0x10, EVEN_PAGES = 0x20, REVERSE_PAGES = 0x40;

	private byte[] data;
	private PDDocument document;
	private boolean encrypted;
	private PageFormat pageFormat = new PageFormat();
	private PageRanges printRange;
	private boolean autoRotateAndCenter;
	private int scalingMode = 2;
	private int pageMode = 8;
	private boolean usePDFPaperSize;

	public PdfDecoder(boolean printing) {
	}

	/** The stand-in draws with PDFBox, which takes no JPedal parameters. */
	public static void modifyJPedalParameters(Map parameters) {
	}

	public void openPdfFile(String path) throws PdfException {
		try {
			openPdfArray(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new PdfException(e);
		}
	}

	/** Opens the PDF; an encrypted one without an empty user password waits for setEncryptionPassword. */
	public void openPdfArray(byte[] data) throws PdfException {
		this.data = data;
		setEncryptionPassword("");
	}

	/** Opens the PDF again with this password; a wrong one leaves it as it was. */
	public void setEncryptionPassword(String password) throws PdfException {
		try {
			PDDocument opened = Loader.loadPDF(data, password);
			closePdfFile();
			document = opened;
			encrypted = opened.isEncrypted();
		} catch (InvalidPasswordException e) {
			encrypted = true;
		} catch (IOException e) {
			throw new PdfException(e);
		}
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public IO getIO() {
		return new IO();
	}

	public class IO {
		public ObjectReader getObjectReader() {
			return new ObjectReader();
		}
	}

	public class ObjectReader {
		public int getPDFflag(int flag) {
			if (flag == PDFflags.VALID_PASSWORD_SUPPLIED) {
				if (document == null || !encrypted) {
					return 0;
				}
				return document.getCurrentAccessPermission().isOwnerPermission() ? 2 : 1;
			}
			if (flag == PDFflags.USER_ACCESS_PERMISSIONS && document != null && encrypted) {
				return document.getEncryption().getPermissions();
			}
			return -1;
		}
	}

	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
	}

	public void setPagePrintRange(PageRanges printRange) {
		this.printRange = printRange;
	}

	public void setPrintAutoRotateAndCenter(boolean autoRotateAndCenter) {
		this.autoRotateAndCenter = autoRotateAndCenter;
	}

	/** 0 none, 1 fit to the printer's margins, 2 reduce to them. */
	public void setPrintPageScalingMode(int scalingMode) {
		this.scalingMode = scalingMode;
	}

	public void setPrintPageMode(int pageMode) {
		this.pageMode = pageMode;
	}

	public void setUsePDFPaperSize(boolean usePDFPaperSize) {
		this.usePDFPaperSize = usePDFPaperSize;
	}

	public int getPageCount() {
		return document.getNumberOfPages();
	}

	public int getNumberOfPages() {
		return getPageCount();
	}

	public PageFormat getPageFormat(int pageIndex) {
		int page = sourcePage(pageIndex);
		if (usePDFPaperSize) {
			return new PDFPageable(document).getPageFormat(page);
		}
		PageFormat format = (PageFormat) pageFormat.clone();
		if (autoRotateAndCenter && isLandscape(document.getPage(page)) != (format.getWidth() > format.getHeight())) {
			format.setOrientation(format.getOrientation() == PageFormat.PORTRAIT ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		}
		return format;
	}

	public Printable getPrintable(int pageIndex) {
		int page = sourcePage(pageIndex);
		PDFPrintable printable = new PDFPrintable(document, SCALING[scalingMode], false, 0, autoRotateAndCenter);
		return (graphics, format, index) -> printable.print(graphics, format, page);
	}

	public void closePdfFile() {
		try {
			if (document != null) {
				document.close();
			}
		} catch (IOException e) {
			// nothing more to release
		}
		document = null;
	}

	private static boolean isLandscape(PDPage page) {
		boolean wide = page.getCropBox().getWidth() > page.getCropBox().getHeight();
		return (page.getRotation() % 180 == 0) == wide;
	}

	/** The PDF page (from 0) that stands at this index: in reverse order, the printed set turns round. */
	private int sourcePage(int pageIndex) {
		if ((pageMode & REVERSE_PAGES) == 0) {
			return pageIndex;
		}
		List<Integer> printed = new ArrayList<>();
		for (int page = 1; page <= getPageCount(); page++) {
			if ((printRange == null || printRange.contains(page))
					&& ((pageMode & ODD_PAGES) == 0 || page % 2 == 1)
					&& ((pageMode & EVEN_PAGES) == 0 || page % 2 == 0)) {
				printed.add(page);
			}
		}
		int position = printed.indexOf(pageIndex + 1);
		return position < 0 ? pageIndex : printed.get(printed.size() - 1 - position) - 1;
	}
}
