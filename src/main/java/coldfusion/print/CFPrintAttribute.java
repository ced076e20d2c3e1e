/*
 * Holds a fixed set of attributeStruct keys, answers whether a given key is one of them, and lists
 * them all as one comma-joined string.
 */
package coldfusion.print;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * The keys a cfprint attributeStruct may hold.
 */
public class CFPrintAttribute {

	/**
	 * The TreeSet keeps the keys sorted, so the joined list comes out in alphabetical order.
	 */
	private static final Set<String> CF_STRUCT_ATTRIBUTES = new TreeSet<>(Arrays.asList(
			"autorotateandcenter", "chromaticity", "collate", "color", "copies", "coverpage",
			"fidelity", "finishings", "jobholduntil", "jobname", "jobpriority", "jobsheets",
			"media", "numberup", "orientation", "orientationrequested", "pages", "pagescaling",
			"pagesubset", "paper", "presentationdirection", "printer", "quality",
			"requestingusername", "reversepages", "sheetcollate", "sides", "usepdfpagesize"));

	/**
	 * Matching is exact and case-sensitive, so "copies" is found but "Copies" is not.
	 */
	public static boolean isCFStructAttribute(String key) {
		return CF_STRUCT_ATTRIBUTES.contains(key);
	}

	public static String getCFStructAttributes() {
		return String.join(",", CF_STRUCT_ATTRIBUTES);
	}
}
