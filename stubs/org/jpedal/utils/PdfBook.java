package org.jpedal.utils;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import org.jpedal.PdfDecoder;

/**
 * Stand-in for JPedal's PdfBook (JPedal is not served by any registry): the decoder's pages
 * as a Pageable for a print job.
 */
public class PdfBook implements Pageable {
	private final PdfDecoder decoder;

	public PdfBook(PdfDecoder decoder, PrintService printService, PrintRequestAttributeSet attributes) {
		this.decoder = decoder;
	}

	/** Each page is printed on paper of its own size in the PDF. */
	public void setChooseSourceByPdfPageSize(boolean choose) {
		decoder.setUsePDFPaperSize(choose);
	}

	public int getNumberOfPages() {
		return decoder.getNumberOfPages();
	}

	public PageFormat getPageFormat(int pageIndex) {
		return decoder.getPageFormat(pageIndex);
	}

	public Printable getPrintable(int pageIndex) {
		return decoder.getPrintable(pageIndex);
	}
}
