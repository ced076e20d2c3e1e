package coldfusion.print;

import coldfusion.log.CFLogs;
import coldfusion.log.Logger;
import coldfusion.print.core.CFPrintException;
import coldfusion.print.core.PrintExceptions;
import coldfusion.runtime.Array;
import coldfusion.runtime.ArrayUtil;
import coldfusion.util.RB;
import coldfusion.vfs.VFSFileFactory;

import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.Fidelity;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.servlet.jsp.PageContext;

/**
 * Common print routines shared by the cfprint printing classes.
 */
public class PrintBase {
	PageContext pageContext;
	String type;
	Object source;
	String password = null;
	String printer = null;
	PrintRequestAttributeSet attributeSet = null;
	DocFlavor docFlavor = null;
	Logger logger = CFLogs.PRINT_LOG;
	boolean isDebug = false;
	private boolean fidelity = false;
	// Set true if you remove fidelity (because printer doesn't support it)
	private boolean isFidelityRemoved = false;
	private String defaultPrinter = null;
	
	public static final String DEFAULT_PRINT_JOB_NAME = "ColdFusion Print Job";
	
	protected PrintBase(PageContext pageContext, String type) {
		this.pageContext = pageContext;
		this.type = type;
		// Only "pdf" gets a flavor. Other types leave docFlavor null, which the PrintServiceLookup
		// calls below treat as matching any flavor.
		if (this.type.equals("pdf")) {
			docFlavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
		}
		// Boolean.getBoolean reads the JVM system property "cfprint.debug". Only the value "true",
		// in any case, turns on debug logging.
		if (Boolean.getBoolean("cfprint.debug")) {
			this.isDebug = true;
			logger.setPriority("debug");
		}
	}

	protected PrintBase(PageContext pageContext, String type, Object source,
			String password) {
		this(pageContext, type);
		this.source = source;
		this.password = password;
	}
	
	protected PrintBase(String type) {
		this(null, type);
	}

	protected void setFidelity() {
		if (attributeSet != null) {
			Fidelity myFidelity = (Fidelity) attributeSet
					.get(Fidelity.class);
			// Fidelity is on only when the set holds FIDELITY_TRUE. A missing attribute or
			// FIDELITY_FALSE leaves it off.
			this.fidelity = 
				(myFidelity != null) && (myFidelity == Fidelity.FIDELITY_TRUE);
		} else {
			this.fidelity = false;
		}
	}
	
	protected String getDefaultPrinter() {
		// The default printer name is cached after the first successful lookup. A null result is
		// not cached, so later calls retry the lookup.
		if (defaultPrinter == null) {
			PrintService defaultPrintService = PrintServiceLookup
					.lookupDefaultPrintService();
			if (defaultPrintService != null) {
				defaultPrinter = defaultPrintService.getName();
			}
		}
		return defaultPrinter;
	}

	protected ArrayList getAllPrinters() {
		try {
			// A failed refresh is only logged at debug level, and the lookup below still runs
			// against the current service list.
			PrintUtil.refreshPrinterList();
		} catch (Exception ex) {
			logger.debug("Error occurred while refreshing printers.");
		}
		ArrayList pList = new ArrayList();
		PrintService service[] = PrintServiceLookup.lookupPrintServices(
				docFlavor, null);
		for (int i = 0; i < service.length; i++) {
			pList.add(service[i].getName());
		}
		return pList;
	}
	
	/**
	 * Returns the printService object for the named printer.
	 * If the printer name is not specified it returns the system default printer.
	 * 
	 * @throws coldfusion.print.core.PrintExceptions.NoDefaultPrinterException
	 * 		if there is no system default printer available
	 * @throws coldfusion.print.core.PrintExceptions.PrinterUnavailableException
	 *      if a specific named printer is requested and it is not available
	 * @see coldfusion.print.core.PrintExceptions.NoDefaultPrinterException
	 * @see coldfusion.print.core.PrintExceptions.PrinterUnavailableException
	 */
	protected PrintService getPrintService() throws CFPrintException {
		
		// With no printer named, the system default is used and stored in printer, so later log
		// messages and exceptions name it.
		if (printer == null) {
			printer=getDefaultPrinter();
			if (printer == null) {
				throw new PrintExceptions.NoDefaultPrinterException();
			}
		}
		
		PrintService myPrintService = null;
		// The empty attribute set filters nothing, so only docFlavor restricts the lookup.
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		PrintService service[] = PrintServiceLookup.lookupPrintServices(
				docFlavor, aset);
		ArrayList printerList = new ArrayList();
		// Names match exactly and case-sensitively, and the first match wins. The loop stops at a
		// match, so printerList holds every name only when nothing matched, which is the only case
		// where it is reported.
		for (int i = 0; i < service.length; i++) {
			printerList.add(service[i].getName());
			if (service[i].getName().equals(printer)) {
				myPrintService = service[i];
				break;
			}
		}
		if (myPrintService == null) {
			throw new PrintExceptions.PrinterUnavailableException(printer, PrintUtil
					.toDisplayString(printerList));
		}
		return myPrintService;
	}
	
	/**
	 * Returns a list of attributes which are unsupported, or null.  
	 * An attribute is unsupported if one or more of its values is unsupported.
	 */
	protected ArrayList getUnsupportedAttributes(PrintService printService) {
		// Null means either no attribute set or no unsupported attributes. Callers test for null,
		// not for an empty list.
		ArrayList attrList = null;
		if (attributeSet != null) {
			
			AttributeSet unsupportedAttributes = printService
					.getUnsupportedAttributes(docFlavor, attributeSet);
			if (unsupportedAttributes != null) {
				Attribute[] attrArray = unsupportedAttributes.toArray();
				attrList = new ArrayList(attrArray.length);
				for (int i=0; i < attrArray.length; i++) {
					attrList.add(attrArray[i].getName());
				}
				logger.debug(RB.getString(this, "cfprint.UnsupportedAttributes", printer, type, 
						attrList));
			}
		}
		return attrList;
	}	

	/**
	 * Throw the CFPrintRequestAttributeException if any of the attributes 
	 * provided in the attributeSet is not supported.
	 * Only done when fidelity is true.
	 * 
	 * Removes fidelity from the attributeSet if the printer doesn't support it.
	 * A debug message will be logged in this case.
	 */	
	void checkAttributesForFidelity(PrintService printService) throws PrintExceptions.CFPrintRequestAttributeException {
		// Without fidelity, unsupported attributes are tolerated and left to the print service.
		if (fidelity) {
			// Document the case where fidelity is removed because not supported by the printer.
			if (!printService.isAttributeCategorySupported(
					Fidelity.FIDELITY_TRUE.getClass())) {
				logger.debug("cfprint: removing fidelity from attributeSet");
				isFidelityRemoved = attributeSet.remove(Fidelity.FIDELITY_TRUE.getClass());
			}
			ArrayList attrList = getUnsupportedAttributes(printService);
			if (attrList != null) {
				throw new PrintExceptions.CFPrintRequestAttributeException(
						PrintUtil.toCFAttributeNames(attrList), printService.getName());
			}
		}
	}
	
	/**
	 * Set JobName to the file name of the source if the developer did not
	 * provide one in the attributeSet.
	 * 
	 * If the source is a string the file name is used.
	 * Otherwise the default, "ColdFusion Print Job", is used.
	 * 
	 * The attribute is only added if the print service supports the value.
	 * Returns the job name in use.
	 */
	protected String setJobNameAttribute(PrintService printService) {
		if (attributeSet != null) {
			Attribute attr = attributeSet.get(JobName.class);
			if (attr == null) {
				String jobNameStr = null;
				if (source instanceof String) {
					jobNameStr = VFSFileFactory.getFileObject((String) source).getName();
				}
				if (jobNameStr == null) {
					// At this point the only known case is where data is passed in,
					// rather than a filename as source.
					jobNameStr = DEFAULT_PRINT_JOB_NAME;
				}
				JobName jobName = new JobName(jobNameStr, null);
				// The job name is returned even when the service rejects it and it is not added.
				if (printService.isAttributeValueSupported(jobName, docFlavor, attributeSet)) {
					attributeSet.add(jobName);
				}
				return jobNameStr;
			} else {
				// A JobName already in the set is returned as its toString() and left untouched.
				return attr.toString();
			}
		} else {
			return DEFAULT_PRINT_JOB_NAME;
		}
	}
	
	/**
	 * Compute the right Paper to use based on the print service and attributeSet.
	 * 
	 * Eval the Attributes and take action based on the type of Attribute.
	 * Set the page format accordingly.
	 * 
	 * Throw the CFPrintRequestAttributeException if the requested media is not
	 * supported and fidelity is on.
	 */	
	protected Paper getPaper(PrintService printService) throws PrinterException {
		
        // The starting imageable area is the whole default page, so margins come only from a
        // printable-area attribute below.
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintService(printService);
		Paper paper = printerJob.defaultPage().getPaper();
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		
		// A null attributeSet or a missing Media attribute keeps the printer's default paper.
		Media myMedia = (attributeSet != null)
			? (Media) attributeSet.get(Media.class) : null;
		if (myMedia != null) {
			Media[] media = getSupportedMedia(printerJob);
			int mediaIndex = -1;
			if (media != null) {
				for (int i = 0; i < media.length; i++) {
					// Requested media must equal one of the values the service lists for this
					// flavor. mediaIndex stays -1 when the service lists none.
					if (myMedia.equals(media[i])) {
						mediaIndex = i;
						break;
					}
				}
			}
			// If printer doesn't support this, it is an exception only if
			// fidelity is on.
			if (mediaIndex == -1) {
				// On a miss without fidelity, myMedia is cleared, so none of the branches below
				// runs and the default paper is returned.
				if (fidelity) {
					throw new PrintExceptions.CFPrintRequestAttributeException(
							Media.class.getName(), printerJob.getPrintService().getName());
				}
				// we aren't using the attribute
				myMedia = null;
			}
			
			// Now look for specific media types we know about and specifically handle them.
			if (myMedia instanceof MediaSizeName) {
				MediaSize mediaSize = MediaSize
						.getMediaSizeForName(((MediaSizeName) myMedia));
				if (mediaSize != null) {
					// paperSize holds width and height in inches.
					float paperSize[] = mediaSize.getSize(Size2DSyntax.INCH);
					// Without a single supported printable area the whole paper is used.
					float printArea[];
					MediaPrintableArea printableArea[] = getSupportedMediaPrintableArea(printerJob.getPrintService());
					// The printer's printable area is used only when it reports exactly one. With
					// none or several, the whole sheet is imageable.
					if ((printableArea == null) || (mediaIndex < 0)
							|| (printableArea.length != 1)) {
						printArea = new float[4];
						printArea[0] = 0;
						printArea[1] = 0;
						printArea[2] = paperSize[0];
						printArea[3] = paperSize[1];
					} else {
						printArea = printableArea[0].getPrintableArea(MediaPrintableArea.INCH);
						MediaPrintableArea myMediaPrintableArea = (MediaPrintableArea) attributeSet.get(MediaPrintableArea.class);
						if (myMediaPrintableArea != null) {
							float myPrintArea[] = myMediaPrintableArea.getPrintableArea(Size2DSyntax.INCH);
							// Areas are x, y, width and height, so far edges are sums. For
							// example, a supported area of 0.25, 0.25, 8, 10.5 ends at x 8.25 and
							// y 10.75.
							float maxX = printArea[0] + printArea[2];
							float myMaxX = myPrintArea[0] + myPrintArea[2];
							float maxY = printArea[1] + printArea[3];
							float myMaxY = myPrintArea[1] + myPrintArea[3];
							// check that the requested printable region lies within the supported one.
							if ((myPrintArea[0] >= printArea[0]) 
								&& (myMaxX <= maxX)
								&& (myPrintArea[1] >= printArea[1])
								&& (myMaxY <= maxY)) {
								// we can use (maybe a subset) of the requested printable area
								printArea[0] = myPrintArea[0];
								// A requested area that extends past any supported edge is
								// ignored, and the printer's area is kept whole.
								printArea[2] = myPrintArea[2];
								printArea[1] = myPrintArea[1];
								printArea[3] = myPrintArea[3];
							}
						}
					}
					// Inches times 72 gives points, the unit Paper uses. A US Letter sheet of 8.5
					// x 11 inches becomes 612 x 792 points.
					paper.setSize(paperSize[0] * 72, paperSize[1] * 72);
					paper.setImageableArea(printArea[0] * 72, printArea[1] * 72,
							printArea[2] * 72, printArea[3] * 72);
				}

			} else if (myMedia instanceof MediaName) {
				// Media names keep the default paper.
			} else if (myMedia instanceof MediaTray) {
				// Media trays keep the default paper.
			}

		}
					
        return paper;
	}
	
	/**
	 * Set the correct media on the attribute set based on the value of cfprint's media	
	 * attribute.
	 */
	protected void setMedia(PrintService printService, String media) throws CFPrintException {
		// If no media is provided, try the printer default.
		// If that is not there either set to ISO-A4.
		if (media == null) {
			// When the printer has a default Media, media stays null, nothing is added and that
			// default applies.
			Object obj = 
				printService.getDefaultAttributeValue(Media.class);
			if (obj == null) {
				media = "iso-a4";
			}
		}

		if (media != null) {
			// Supported values are queried against the current attributeSet, so other attributes
			// in it can narrow the list.
			Object obj = printService.getSupportedAttributeValues(Media.class,
					docFlavor, attributeSet);
			Array mediaStrings = new Array(1);
			if (obj != null) {
				if (obj instanceof Media[]) {
					Media mediaList[] = (Media[]) obj;
					for (int i = 0; i < mediaList.length; i++) {
						mediaStrings.add(mediaList[i].toString());
						// Matching is by the media's toString() and is case-sensitive, e.g.
						// "iso-a4". The first match is added and the method returns. mediaStrings
						// only feeds the error message.
						if (mediaList[i].toString().equals(media)) {
							attributeSet.add(mediaList[i]);
							return;
						}
					}
				}
			}
			// Unmatched media throws only under fidelity. Otherwise no media is added and the
			// printer default applies.
			if (fidelity) {
				throw new PrintExceptions.CFPrintInvalidMediaException(printService.getName(),
						media, ArrayUtil.ArrayToList(mediaStrings, ","));
			} else {
				// continue with printer default.
			}
		}
	}
	
	Media[] getSupportedMedia(PrinterJob printJob) {
		// This query passes a null attribute set, so unlike the printable-area query below, other
		// requested attributes do not narrow it.
		Object obj = printJob.getPrintService().getSupportedAttributeValues(
				Media.class, docFlavor, null);
		if (obj instanceof Media[]) {
			return (Media[]) obj;
		}
		return null;
	}
  
	MediaPrintableArea[] getSupportedMediaPrintableArea(PrintService service) {
		Object obj = service.getSupportedAttributeValues(
				MediaPrintableArea.class, docFlavor, attributeSet);
		if (obj instanceof MediaPrintableArea[]) {
			return (MediaPrintableArea[]) obj;
		}
		return null;
	}

	public PrintRequestAttributeSet getAttributeSet() {
		return attributeSet;
	}

	public void setAttributeSet(PrintRequestAttributeSet attributeSet) {
		this.attributeSet = attributeSet;
	}
	
	public DocFlavor getDocFlavor() {
		return docFlavor;
	}

	public String getPrinter() {
		return printer;
	}

	public void setPrinter(String printer) {
		this.printer = printer;
	}

	/**
	 * waitForDone returns only after a canceled, completed, failed or no-more-events call has run
	 * allDone.
	 */
	class PrintJobWatcher extends PrintJobAdapter {
		private boolean done = false;
		int lastEvent = 0;
		private String printer;
		private String jobName;
		private int totalPages;

		PrintJobWatcher(DocPrintJob docPrintJob, String jobName, int totalPages) {
			this.jobName = jobName;
			this.printer = docPrintJob.getPrintService().getName();
			this.totalPages = totalPages;
			docPrintJob.addPrintJobListener(this);
			logger.info(RB.getString(this, "cfprint.PrintJobStart", printer, jobName));
		}

		/**
		 * Log the print event.
		 */
		public void printDataTransferCompleted(PrintJobEvent pje) {
			// Data-transfer and attention events are logged but do not end the wait.
			lastEvent = pje.getPrintEventType();
			logger.info(RB.getString(this, "cfprint.PrintJobDataTransferCompleted", printer, jobName, 
					String.valueOf(totalPages)));
		}

			public void printJobCanceled(PrintJobEvent pje) {
				lastEvent = pje.getPrintEventType();
				logger.info(RB.getString(this, "cfprint.PrintJobCanceled", printer, jobName));
				allDone();
			}

			public void printJobCompleted(PrintJobEvent pje) {
				lastEvent = pje.getPrintEventType();
				logger.info(RB.getString(this, "cfprint.PrintJobCompleted", printer, jobName));
				allDone();
			}

			public void printJobFailed(PrintJobEvent pje) {
				lastEvent = pje.getPrintEventType();
				logger.error(RB.getString(this, "cfprint.PrintJobFailed", printer, jobName));
				allDone();
			}

			public void printJobNoMoreEvents(PrintJobEvent pje) {
				// lastEvent is still 0 when no other event arrived. The no-more-events message is
				// logged in that case, or always under debug logging.
				if ((lastEvent == 0) 
					|| (logger.isDebugEnabled())) {
					logger.info(RB.getString(this, "cfprint.PrintJobNoMoreEvents", printer, jobName));
				}
				allDone();
			}

			public void printJobRequiresAttention(PrintJobEvent pje) {
				lastEvent = pje.getPrintEventType();
				logger.error(RB.getString(this, "cfprint.PrintJobRequiresAttention", printer));
			}

		void allDone() {
			// done is set under the lock, so an event that arrives before waitForDone starts is
			// not lost. The while loop rechecks done after each wake-up.
			synchronized (this) {
				done = true;
				notify();
			}
		}

		public synchronized void waitForDone() {
			try {
				while (!done) {
					wait();
				}
			} catch (InterruptedException e) {
				;
			}
		}
	}

}
