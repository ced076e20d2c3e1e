package org.jpedal.constants;

/**
 * Stand-in for JPedal's JPedalSettings (JPedal is not served by any registry): keys of
 * PdfDecoder.modifyJPedalParameters.
 */
public class JPedalSettings {
	public static final Integer IGNORE_FORMS_ON_PRINT = 1;
}
