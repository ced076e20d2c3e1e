package coldfusion.print;

import coldfusion.document.JPedalFontRegistry;
import coldfusion.print.core.CFPrintException;
import coldfusion.print.core.PrintExceptions;
import coldfusion.server.ServiceFactory;
import coldfusion.tagext.io.FileUtils;
import coldfusion.vfs.VFSFileFactory;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.servlet.jsp.PageContext;

import org.jpedal.PdfDecoder;
import org.jpedal.constants.JPedalSettings;
import org.jpedal.constants.PDFflags;
import org.jpedal.exception.PdfException;
import org.jpedal.utils.PdfBook;

/**
 * This class prints PDF files using cfprint
 */
public class PrintPDF extends PrintBase {

	private PrintPDFAttributes pdfAttributes;
	private String media = null;

	public PrintPDF(PageContext pageContext, Object source, String password) {
		super(pageContext, "pdf", source, password);
	}

	
	public final void print(final String printer,
			final PrintRequestAttributeSet attributeSet, final String media,
			final PrintPDFAttributes pdfAttributes) throws CFPrintException {
		// With a security manager, printing runs in a privileged block, so file, font and printer
		// access is checked against this code's permissions, not the caller's.
		if (System.getSecurityManager() == null) {
			_print(printer, attributeSet, media, pdfAttributes);
		} else {
			try {
				AccessController.doPrivileged(new PrivilegedExceptionAction() {
					public Object run() throws CFPrintException {
						_print(printer, attributeSet, media, pdfAttributes);
						return null;
					}
				});
			} catch (PrivilegedActionException e) {
				// run() declares only CFPrintException, so the wrapped checked exception can only
				// be of that type.
				throw (CFPrintException) e.getException();
			}
		}
	}


	private void _print(String printer,
			PrintRequestAttributeSet attributeSet, String media,
			PrintPDFAttributes pdfAttributes) throws CFPrintException {

		// The PrintBase helpers read these fields, so setFidelity must run after attributeSet is
		// assigned.
		this.printer = printer;
		this.attributeSet = attributeSet;
		this.media = media;
		this.pdfAttributes = pdfAttributes;
		setFidelity();

		PdfDecoder decode_pdf = null;
		try {
			decode_pdf = new PdfDecoder(true);
			
			// Register the fonts with the decoder.
			JPedalFontRegistry.init(decode_pdf);
			
			// A PDF core object is replaced by what writeDocument returns before the source type
			// is tested below.
			if (ServiceFactory.getPDFService(false) != null && ServiceFactory.getPDFService().isPDFCoreObject(this.source)){
				this.source = ServiceFactory.getPDFService().writeDocument(this.password, this.source, false, false);
			}

			if (this.source instanceof byte[]) {
				decode_pdf.openPdfArray((byte[]) this.source);
			} else if (this.source instanceof String) {
				// It is a file path, either a virtual file or a regular file.

				if (VFSFileFactory.checkIfVFile((String)source)) {
					// Virtual-file paths are read into a byte array and opened from memory. Other
					// paths are opened by the decoder directly.
					decode_pdf.openPdfArray(FileUtils.readBinaryFile((String)source));
				} else {
					decode_pdf.openPdfFile((String) source);
				}
			} else {
				// Unsupported source type; nothing to print.
				return;
			}

			if (password != null) {
				decode_pdf.setEncryptionPassword(password);
			}

			// The permission check runs after the password is set, because it reads whether a
			// valid password was supplied.
			if (!isAllowPrintHigh(decode_pdf)) {
				throw new PrintExceptions.CFPrintSecurityAuthorizationException("AllowPrintHigh");
			}
			printPdf(decode_pdf);
		} catch (CFPrintException bex) {
			throw bex;
		} catch (Exception ex) {
			throw new PrintExceptions.CFPrintPDFException(ex);
		} finally {
			if (decode_pdf != null) {
				decode_pdf.closePdfFile();
			}
		}
	}
	
	private boolean isAllowPrintHigh(PdfDecoder decode_pdf) {
		// Check if there are any restrictions on the PDF that prevent high-resolution printing.
		// Not encrypted is fine.
		if (!decode_pdf.isEncrypted()) {
			return true;
		}
		
		int pdfFlag = decode_pdf.getIO().getObjectReader().getPDFflag(PDFflags.VALID_PASSWORD_SUPPLIED);
		// Flag 2 allows printing outright, and flag 1 also needs the permission bit. Every other
		// value is refused.
		if (pdfFlag == 2) {
			return true;
		}

		// With password flag 1, printing is allowed only if the
		// high-quality print permission bit (0x800) is set.
		if (pdfFlag == 1) {
			int pdfPermissionFlag = decode_pdf.getIO().getObjectReader().getPDFflag(PDFflags.USER_ACCESS_PERMISSIONS);
			// -1 is excluded explicitly because all its bits are set, so it would otherwise pass
			// the 0x800 test.
			if ((pdfPermissionFlag != -1) 
				&& (pdfPermissionFlag & 0x800) == 0x800) {
				return true;
			}
		}	
		
		// All other cases not allowed.
		return false;
	}

	/**
	 * This method obtains the printService object for the printer provided
	 * in the cfprint. If the printer is not provided in the tag, it tries to
	 * get the default printer. If the printer set by the developer is not
	 * available or if a default cannot be obtained, an exception is thrown.
	 * If the printService is obtained successfully, the media is set, fidelity
	 * is checked and JobName is set appropriately. The page format is set based
	 * on the media provided by the user. The page range is also obtained and is
	 * added to the attributeSet.
	 * 
	 * The page range is filtered using this.pdfAttributes.
	 * The paper and orientation are set from this.attributeSet. The autoRotateAndCenter attribute
	 * overrides orientation as well.
	 * 
	 * A print job is created from the printService, the document is printed
	 * and the method waits until the job is done.
	 */
	private void printPdf(PdfDecoder decode_pdf) throws PrinterException,
			PrintException, PdfException,
			PrintExceptions.CFPrintRequestAttributeException {

		// Order matters. Media must be in the set before fidelity checks unsupported attributes,
		// and the job name is added after both.
		PrintService printService = getPrintService();
		setMedia(printService, media);
		checkAttributesForFidelity(printService);
		String jobName = setJobNameAttribute(printService);

		// Create a print job from the printService
		DocPrintJob docPrintJob = printService.createPrintJob();

		Map map = new HashMap();
		// modifyJPedalParameters is static, so this setting is not scoped to decode_pdf alone.
		map.put(
				JPedalSettings.IGNORE_FORMS_ON_PRINT,
				new int[] { 0x3F404560,
							0x24354844 });

		// Set as default behavior
		PdfDecoder.modifyJPedalParameters(map);
		
		// Create the page format and set it on the decoder.
		PageFormat myPageFormat = setPageFormat(printService);

		decode_pdf.setPageFormat(myPageFormat);

		// The page range to print
		PageRanges pageRange = getPageRange(decode_pdf.getPageCount(),
				pdfAttributes);
		decode_pdf.setPagePrintRange(pageRange);

		// Apply the PDF print settings.
		decode_pdf.setPrintAutoRotateAndCenter(pdfAttributes
				.isAutoRotateAndCenter());
		decode_pdf.setPrintPageScalingMode(pdfAttributes.getPageScaling());
		decode_pdf.setPrintPageMode(pdfAttributes.getPageMode());
		decode_pdf.setUsePDFPaperSize(pdfAttributes.isUsePdfPageSize());

		// The watcher registers its listener before print() is called, so early job events reach
		// it.
		PrintJobWatcher pjDone = new PrintJobWatcher(docPrintJob,
				jobName, decode_pdf.getNumberOfPages());

		// Add the filtered pageRange to the attributeSet.
		// Pdf book shall use this page range.
		attributeSet.add(pageRange);

		SimpleDoc doc;
		try {
			PdfBook pdfBook = new PdfBook(decode_pdf, printService, attributeSet);
			pdfBook.setChooseSourceByPdfPageSize(pdfAttributes.isUsePdfPageSize());
			doc = new SimpleDoc(pdfBook, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
		} catch (Throwable t) {
			// If PdfBook cannot be built for any reason, the decoder itself is printed with the
			// same flavor.
			doc = new SimpleDoc(decode_pdf, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
		}
		docPrintJob.print(doc, attributeSet);

		// Wait for the document to finish printing.
		pjDone.waitForDone();
	}
	/**
	 * This method calls the getPaper method to get the proper paper type and size
	 * and sets the same to the PageFormat object and returns the same.
	 * It also handles the orientationRequested attribute and
	 * throws an exception if landscape is requested.
	 *
	 */
	private PageFormat setPageFormat(PrintService printService)
			throws PrinterException {
		Paper myPaper = getPaper(printService);

		// Now create a Page format object.
		PageFormat myPageFormat = new PageFormat();
		myPageFormat.setPaper(myPaper);
		
		OrientationRequested orientation = (OrientationRequested) attributeSet
			.get(OrientationRequested.class);
		if (orientation != null) {
			// Set orientation only if we aren't Auto rotating and centering.
			if (!pdfAttributes.isAutoRotateAndCenter()) {
				// Only PORTRAIT is applied. Landscape values throw, and any other value keeps the
				// PageFormat default. Auto rotate and center skips the check entirely.
				if (orientation == OrientationRequested.PORTRAIT) {
					myPageFormat.setOrientation(PageFormat.PORTRAIT);
				} else {
					if (orientation == OrientationRequested.LANDSCAPE || orientation == OrientationRequested.REVERSE_LANDSCAPE) {
						throw new PrintExceptions.CFPrintPDFLandscapeException(orientation.toString());
					}
				}
			}
		}
		
		return myPageFormat;
	}

	/**
	 * This method finds the correct page range which includes comma separated
	 * values if the pdf attributes contain odd or even page settings. If the 
	 * page range is not specified in the attributes, the default page range is
	 * returned.
	 * 
	 * The page range is taken from the attributeSet, or covers all pages if
	 * none is set. If even/odd page attributes are specified, the page range
	 * is filtered accordingly and the page range is removed from the attributeSet.
	 *  
	 */
	private PageRanges getPageRange(int totalPages,
			PrintPDFAttributes pdfAttributes) {
		boolean evenOnly = pdfAttributes.isEvenPagesOnly();
		boolean oddOnly = pdfAttributes.isOddPagesOnly();
		PageRanges pageRange = (PageRanges) attributeSet.get(PageRanges.class);

		if (pageRange == null) {
			// With no range requested, all pages are covered. Without an even or odd filter this
			// range is returned as is and never added to the set.
			pageRange = new PageRanges(1, totalPages);

			if ((!evenOnly) && (!oddOnly)) {
				return pageRange;
			}
		}

		pdfAttributes.setPageSubset("all");

		// we filter pageRange based on the pdfAttributes.

		StringBuffer pages = new StringBuffer("");
		int i = -1;

		// next(i) gives the next page in the range after i, and pages past totalPages stop the
		// loop. For example, range 1-6 with oddOnly on a 5-page document gives "1,3,5".
		while (((i = pageRange.next(i)) != -1) && (i <= totalPages)) {
			if (pageRange.contains(i)) {
				boolean addPage = true;
				if (evenOnly && i % 2 != 0) {
					addPage = false;
				} else if (oddOnly && i % 2 == 0) {
					addPage = false;
				}
				if (addPage) {
					if (pages.length() > 0) {
						pages.append(',');
					}
					pages.append(i);
				}
			}
		}

		try {
			// When no page survives the filter, PageRanges rejects the empty list, and this is
			// reported as an invalid page number.
			pageRange = new PageRanges(pages.toString());
		} catch (Exception ex) {
			throw new PrintExceptions.CFPrintInvalidPageNumberException(pageRange.toString(),
					String.valueOf(totalPages));
		}

		// The original range is removed here, and the caller adds the filtered one back.
		attributeSet.remove(PageRanges.class);
		return pageRange;
	}

}
