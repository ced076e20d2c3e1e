package coldfusion.print;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PresentationDirection;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.Sides;

/**
 * Print helpers shared by the cfprint tag and the printing classes.
 */
public class PrintUtil {

	// Java attribute names whose cfprint name is not the Java name without its hyphens
	private static final Map<String, String> CF_ATTRIBUTE_NAMES = Map.of(
			"chromaticity", "color",
			"ipp-attribute-fidelity", "fidelity",
			"job-sheets", "coverpage",
			"media", "paper",
			"orientation-requested", "orientation",
			"page-ranges", "pages",
			"print-quality", "quality",
			"sheet-collate", "collate");

	// cfdocument paper names
	private static final Map<String, MediaSizeName> PAPER_SIZES = Map.of(
			"letter", MediaSizeName.NA_LETTER,
			"legal", MediaSizeName.NA_LEGAL,
			"a4", MediaSizeName.ISO_A4,
			"a5", MediaSizeName.ISO_A5,
			"b4", MediaSizeName.ISO_B4,
			"b5", MediaSizeName.ISO_B5,
			"b4-jis", MediaSizeName.JIS_B4,
			"b5-jis", MediaSizeName.JIS_B5);

	/**
	 * Makes printers added since the JVM started visible. The JDK's printer lookup reads the
	 * printers anew on each lookup when its polling is off; it reads this setting once, when
	 * it is first used.
	 */
	public static void refreshPrinterList() {
		System.setProperty("sun.java2d.print.polling", "false");
	}

	public static String toDisplayString(List list) {
		StringJoiner display = new StringJoiner(", ");
		for (Object element : list) {
			display.add(String.valueOf(element));
		}
		return display.toString();
	}

	/** The cfprint names, as PrinterInfo reports them, of these Java attribute names. */
	public static String toCFAttributeNames(List attributeNames) {
		List<String> names = new ArrayList<>();
		for (Object name : attributeNames) {
			String cfName = CF_ATTRIBUTE_NAMES.get(name);
			names.add(cfName != null ? cfName : String.valueOf(name).replace("-", ""));
		}
		return toDisplayString(names);
	}

	public static Attribute getFinishings(String name) {
		return find(Finishings.class, name);
	}

	public static String getFinishingsValues() {
		return toValueList(Finishings.class);
	}

	public static Attribute getOrientation(String name) {
		return find(OrientationRequested.class, name);
	}

	public static String getOrientationValues() {
		return toValueList(OrientationRequested.class);
	}

	public static Attribute getPresentationDirection(String name) {
		return find(PresentationDirection.class, name);
	}

	public static String getPresentationDirectionValues() {
		return toValueList(PresentationDirection.class);
	}

	public static Attribute getPrintQuality(String name) {
		return find(PrintQuality.class, name);
	}

	public static String getPrintQualityValues() {
		return toValueList(PrintQuality.class);
	}

	public static Attribute getSides(String name) {
		return find(Sides.class, name);
	}

	public static String getSidesValues() {
		return toValueList(Sides.class);
	}

	/** The media of a cfdocument paper name, or null. */
	public static PrintRequestAttribute getMediaFromCFDocumentPapersize(String name) {
		return PAPER_SIZES.get(name.toLowerCase());
	}

	/** The attribute of this category whose own name is the given one, or null. */
	private static Attribute find(Class<? extends Attribute> category, String name) {
		for (Attribute value : values(category)) {
			if (value.toString().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return null;
	}

	private static String toValueList(Class<? extends Attribute> category) {
		StringJoiner list = new StringJoiner(",");
		for (Attribute value : values(category)) {
			list.add(value.toString());
		}
		return list.toString();
	}

	/** The values of an attribute category: its public constants. */
	private static List<Attribute> values(Class<? extends Attribute> category) {
		List<Attribute> values = new ArrayList<>();
		for (Field field : category.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && category.isAssignableFrom(field.getType())) {
				try {
					Attribute value = (Attribute) field.get(null);
					if (!values.contains(value)) {
						values.add(value);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return values;
	}
}
