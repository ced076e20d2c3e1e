/*
 * Reports the printers known to the print layer and, for one printer, the settings it supports.
 * getInfo selects the printer through a PrintBase and asks its PrintService for the values of each
 * supported attribute category under the PrintBase's document flavor. Each non-null value set goes
 * with the category's default to addSupportedAttributeValue, which writes it into a result Struct
 * under a CF-style key. Supported values become comma lists or a nested paper struct. Defaults
 * collect in a "defaults" sub-struct that setDefaultValue creates on first use. Printable areas
 * are merged only into a paper entry written earlier in the same pass.
 */
package coldfusion.print;

import coldfusion.log.CFLogs;
import coldfusion.runtime.Array;
import coldfusion.runtime.ArrayUtil;
import coldfusion.runtime.Struct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.Fidelity;
import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.JobHoldUntil;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.JobPriority;
import javax.print.attribute.standard.JobSheets;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.NumberUp;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PresentationDirection;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.servlet.jsp.PageContext;

public class PrinterInfo {
	String defaultPrinter = null;	

	private static final String INCH_DISPLAY_STR = "in";
	private static final String MM_DISPLAY_STR = "mm";	
	
	PrinterInfo() {
		
	}
	
	public boolean isDefaultPrinter(String printer) {
		// getDefaultPrinter gives an empty string rather than null when there is no default, so
		// the comparison never dereferences null; a null argument just yields false.
		return getDefaultPrinter().equals(printer);		
	}
	
	public static String getDefaultPrinter() {
		PrintBase pr = new PrintBase("pdf");	// null page context
		String defaultPrinter = pr.getDefaultPrinter();
		return (defaultPrinter != null) ? defaultPrinter : "";
	}
	
	/**
	 * Builds a list of the available printers.
	 */
	public static Object[] getPrinters() {
		//	create the PrintBase without a pageContext.
		PrintBase pr = new PrintBase("pdf");
		ArrayList pList = pr.getAllPrinters();
		// With no printers found the array holds one empty string, so callers get at least one
		// entry.
		if(pList.size() == 0)
			pList.add("");
		return pList.toArray();
	}
	
	public static Struct getInfo (PageContext pageContext, String printer) {
		Struct result = new Struct();
				
		PrintBase pr = new PrintBase(pageContext, "pdf");
		// Selecting the printer first makes getPrintService return that printer's service; the
		// "printer" key holds the service's name, not the argument.
		pr.setPrinter(printer);
		
		PrinterInfo info = new PrinterInfo();
	
		PrintService printService = pr.getPrintService();
		
		result.put("printer", printService.getName());

		Class[] classes = printService.getSupportedAttributeCategories();	
		for (int i = 0; i < classes.length; i++) {
			// Categories that have no values for the PrintBase's document flavor come back null
			// and are skipped.
			Object obj = printService.getSupportedAttributeValues(classes[i], pr.getDocFlavor(), null);
			if (obj != null) {
				try
				{
					Object defaultObj = printService.getDefaultAttributeValue(classes[i]);
					// A default that is not an Attribute counts as no default, so setDefaultValue
					// records nothing for that category.
					Attribute defaultAttr = (defaultObj != null && defaultObj instanceof Attribute) ? (Attribute) defaultObj : null;
					// Exceptions from one category, such as a failing cast in the handler, are
					// caught here so the remaining categories are still reported.
					info.addSupportedAttributeValue(obj, defaultAttr, result);
				} 
				catch (Exception e)
				{
				    // failures for a single attribute are only logged
				    CFLogs.PRINT_LOG.debug(e);
				}
			} 
		}
		return result;	
	}

	/**
	 * Dispatches on the runtime type of the supported-value object. Each branch writes at most one
	 * key and returns, and types that match no branch are dropped unless the cfprint.debug system
	 * property is true.
	 */
	private void addSupportedAttributeValue(Object obj, Attribute defaultAttr, Struct result) {
		if (obj instanceof CopiesSupported) {
			setDefaultValue("copies", null, defaultAttr, result);
			result.put("copies", obj.toString());
			return;
		} 
		if (obj instanceof Destination) {
			// Destination and its default are not reported
			return;
		}
		if (obj instanceof JobHoldUntil) {	
			setDefaultValue("jobholduntil", null, defaultAttr, result);
			result.put("jobholduntil", obj.toString());
			return;
		}
		if (obj instanceof JobName) {
			setDefaultValue("jobname", PrintBase.DEFAULT_PRINT_JOB_NAME, defaultAttr, result);
			// Reports the fixed default job name rather than the printer's supported value.
			result.put("jobname", PrintBase.DEFAULT_PRINT_JOB_NAME);
			return;
		}
		if (obj instanceof JobPriority) {	
			setDefaultValue("jobpriority", null, defaultAttr, result);
			result.put("jobpriority", obj.toString());
			return;
		}
		if (obj instanceof RequestingUserName) {	
			setDefaultValue("requestingusername", null, defaultAttr, result);
			result.put("requestingusername", obj.toString());
			return;
		}
		if (obj instanceof Chromaticity[]) {
			Chromaticity[] values = (Chromaticity[]) obj;
			if (values.length > 0) {
				// Values with no CF mapping come back null and are left out, so the list can be
				// shorter than the array.
				Array cfarray = new Array(1, values.length);
				for (int i = 0; i < values.length; i++) {
					String value = getCFColorValue(values[i]);
					if (value != null)
						cfarray.add( value);
				}	
				// Sorting fixes the order: with both color modes supported the stored list is
				// "no,yes".
				Collections.sort(cfarray);
				// If the default has no yes/no mapping, setDefaultValue falls back to the
				// attribute's own text.
				setDefaultValue("color", getCFColorValue((Chromaticity)defaultAttr), defaultAttr, result);
				result.put("color", ArrayUtil.ArrayToList(cfarray, ","));
			}
			return;
		} 
		if (obj instanceof Fidelity[]) {
			Fidelity[] values = (Fidelity []) obj;
			if (values.length > 0) {
				Array cfarray = new Array(1, values.length);
				for (int i = 0; i < values.length; i++) {
					String value = getCFFidelityValue(values[i]);
					if (value != null)
						cfarray.add(value);
				}
				Collections.sort(cfarray);
				setDefaultValue("fidelity", getCFFidelityValue((Fidelity)defaultAttr), defaultAttr, result);
				result.put("fidelity", ArrayUtil.ArrayToList(cfarray, ","));
			}
			return;
		}	
		if (obj instanceof Finishings[]) {
			setDefaultValue("finishings", null, defaultAttr, result);
			// This branch and the other setAttribute branches list each value's toString, without
			// the yes/no mapping used for color, fidelity, coverpage and collate.
			setAttribute("finishings", (Finishings[]) obj, result);
			return;
		} 
		if (obj instanceof JobSheets[]) {
			JobSheets[] values = (JobSheets []) obj;
			if (values.length > 0) {
				Array cfarray = new Array(1, values.length);
				for (int i = 0; i < values.length; i++) {
					String value = getCFCoverpageValue(values[i]);
					if (value != null)
						cfarray.add(value);
				}
				Collections.sort(cfarray);
				// JobSheets.NONE maps to "no" and STANDARD to "yes"; other sheet values map to
				// null and are dropped from the list.
				setDefaultValue("coverpage", getCFCoverpageValue((JobSheets)defaultAttr), defaultAttr, result);
				result.put("coverpage", ArrayUtil.ArrayToList(cfarray, ","));
			}
			return;
		} 
		if (obj instanceof NumberUp[]) {
			setDefaultValue("numberup", null, defaultAttr, result);
			setAttribute("numberup", (NumberUp[]) obj, result);
			return;
		} 
		if (obj instanceof OrientationRequested[]) {
			setDefaultValue("orientation", null, defaultAttr, result);
			setAttribute("orientation", (OrientationRequested[]) obj, result);
			return;
		} 
		if (obj instanceof PageRanges[]) {
			setDefaultValue("pages", null, defaultAttr, result);
			setAttribute("pages", (PageRanges[]) obj, result);
			return;
		} 
		if (obj instanceof PresentationDirection[]) {	
			setDefaultValue("presentationdirection", null, defaultAttr, result);
			setAttribute("presentationdirection", (PresentationDirection[]) obj, result);
			return;
		} 
		if (obj instanceof PrintQuality[]) {
			setDefaultValue("quality", null, defaultAttr, result);
			setAttribute("quality", (PrintQuality[]) obj, result);
			return;
		} 

		if (obj instanceof Sides[]) {
			setDefaultValue("sides", null, defaultAttr, result);
			setAttribute("sides", (Sides[]) obj, result);
			return;
		} 
		
		if (obj instanceof SheetCollate[]) {
			SheetCollate[] values = (SheetCollate[]) obj;
			if (values.length > 0) {
				Array cfarray = new Array(1, values.length);
				for (int i = 0; i < values.length; i++) {
					String value = getCFCollateValue(values[i]);
					if (value != null)
						cfarray.add(value);
				}
				Collections.sort(cfarray);
				setDefaultValue("collate", getCFCollateValue((SheetCollate)defaultAttr), defaultAttr, result);		
				result.put("collate", ArrayUtil.ArrayToList(cfarray, ","));
			}
			return;
		}
		
		if (obj instanceof Media[]) {
			Media[] values = (Media[]) obj;
			if (values.length > 0) {
				Struct allMediaStruct = new Struct();
				for (int i = 0; i < values.length; i++) {
					Struct mediaDetailsStruct = new Struct();
					if( (values[i] instanceof MediaSizeName) ) {
						// determine paper size for sizing details
						MediaSize mediaSize = MediaSize.getMediaSizeForName( (MediaSizeName) values[i] );
						if( mediaSize != null ) {
							// Each MediaSizeName with a known size gets its dimensions in inches
							// under "(NA)" and in millimetres under "(ISO)".
							mediaDetailsStruct.put( mediaSize.getName() + " (NA)" , mediaSize.toString(MediaSize.INCH, INCH_DISPLAY_STR) );
							mediaDetailsStruct.put( mediaSize.getName() + " (ISO)", mediaSize.toString(MediaSize.MM, MM_DISPLAY_STR) );
						}
					}
					// The 1-based position in the media array is stored so that printable areas,
					// which arrive as a separate array, can be paired with paper entries by
					// position.
					mediaDetailsStruct.put( "index" , new Integer(i+1) );
					// Entries are keyed by the media's text, so two media with the same text keep
					// only the later entry.
					allMediaStruct.put( values[i].toString(), mediaDetailsStruct );
				}
				setDefaultValue("paper", null, defaultAttr, result);
				result.put("paper", allMediaStruct);
			}
			return;
		}
		
		if (obj instanceof MediaPrintableArea[]) {
			MediaPrintableArea[] values = (MediaPrintableArea[]) obj;
			// Areas are merged only if "paper" already exists, so they are dropped when this
			// category comes before Media or the media array was empty.
			Struct allMediaStruct = (Struct) result.get("paper");
			if( allMediaStruct != null ) {
				for( int i = 0; i < values.length; i++ ) {
					if( values[i] != null ) {
						//loop over all papers to find one with matching index
						for( Iterator iter = allMediaStruct.valuesIterator(); iter.hasNext(); ) {
							Struct detailsStruct = (Struct) iter.next();
							if( detailsStruct != null ) {
								Integer id = (Integer) detailsStruct.get("index");
								// Area i pairs with the paper whose stored index is i+1; for
								// example the third area (i = 2) goes to the paper with index 3.
								if( id != null && id.intValue() == i+1 ) {
									// update the paper's struct with printable area info
		                            detailsStruct.put( values[i].getName() + " (NA)" , 
		                                    values[i].toString(MediaPrintableArea.INCH, INCH_DISPLAY_STR) );
		                            detailsStruct.put( values[i].getName() + " (ISO)", 
		                                    values[i].toString(MediaPrintableArea.MM, MM_DISPLAY_STR) );
									break;
								}
							}
						}
					}
				}
			}
			return;
		}
		
		// PrinterResolution is not reported
		if (obj instanceof PrinterResolution[]) {
			return;
		} 
		
		// CF Debug Point
		if (Boolean.getBoolean("cfprint.debug")) {
			// With a null name the default is stored under the attribute's own getName().
			setDefaultValue(null, null, defaultAttr, result);
			result.put(obj.toString() + " (debug)", "class name: " + obj.getClass().getName());
		}											
	}
	
	/**
	 * Only COLOR and MONOCHROME map to a value; anything else, including null, gives null.
	 */
	String getCFColorValue(Chromaticity c) {
		String value = null;
		if (c == Chromaticity.COLOR)
			value = "yes";
		else if (c == Chromaticity.MONOCHROME)
			value = "no";
			
		return value;
	}
	
	
	String getCFFidelityValue(Fidelity f) {
		String value = null;
		if (f == Fidelity.FIDELITY_TRUE)
			value = "yes";
		else if (f == Fidelity.FIDELITY_FALSE)
			value = "no";
			
		return value;
	}
	
	String getCFCollateValue(SheetCollate s) {
		String value = null;
		if (s == SheetCollate.COLLATED)
			value = "yes";
		else if (s == SheetCollate.UNCOLLATED)
			value = "no";
			
		return value;
	}
	
	
	String getCFCoverpageValue(JobSheets s) {
		String value = null;
		if (s == JobSheets.NONE)
			value = "no";
		else if (s == JobSheets.STANDARD)
			value = "yes";
			
		return value;
	}
	
	/**
	 * Stores the comma-joined toString of the values under name, and an empty array stores
	 * nothing, so the key is absent rather than empty.
	 */
	void setAttribute(String name, Object[] values, Struct result) {
		Array cfarray = new Array(1, values.length);
		for (int i = 0; i < values.length; i++) {
			cfarray.add(values[i].toString());
		}
		if (values.length > 0)
			result.put(name, ArrayUtil.ArrayToList(cfarray, ","));
	}

	void setDefaultValue(String cfName, String cfValue, Attribute defaultAttr, Struct result)
	{
		// Without a default nothing is written and no "defaults" struct is created, so result may
		// lack that key.
		if( defaultAttr != null )
		{
			Struct defaultStruct = (Struct)result.get("defaults");
			if (defaultStruct == null)
			{
				defaultStruct = new Struct();
				result.put("defaults", defaultStruct);
			}

			// A null name or value falls back to the attribute's own name or text, so a yes/no
			// mapping that returned null still records the raw default.
			if( cfName == null )
				cfName = defaultAttr.getName();
			if( cfValue == null )
				cfValue = defaultAttr.toString();

			defaultStruct.put(cfName, cfValue);
		}
	}
}
