package coldfusion.runtime;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Stand-in for the ColdFusion server's Cast (host class, not this project's): converts
 * tag attribute values the way CFML reads them.
 */
public class Cast {

	public static class BooleanStringConversionException extends ApplicationException {
		public final String value;

		public BooleanStringConversionException(String value) {
			this.value = value;
		}

		public String getMessage() {
			return "The value " + value + " cannot be converted to a boolean.";
		}
	}

	public static class NumberConversionException extends ApplicationException {
		public final String source;

		public NumberConversionException(String source) {
			this.source = source;
		}

		public String getMessage() {
			return "The value " + source + " cannot be converted to a number.";
		}
	}

	/** yes, no, true, false or a number (non-zero is true). */
	public static boolean _boolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String s = _String(value).trim();
		if (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true")) {
			return true;
		}
		if (s.equalsIgnoreCase("no") || s.equalsIgnoreCase("false")) {
			return false;
		}
		try {
			return Double.parseDouble(s) != 0;
		} catch (NumberFormatException e) {
			throw new BooleanStringConversionException(s);
		}
	}

	public static int _int(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(_String(value).trim());
		} catch (NumberFormatException e) {
			throw new NumberConversionException(_String(value));
		}
	}

	public static String _String(Object value) {
		return String.valueOf(value);
	}

	/** A Date, or a date and time such as 2026-12-24T18:00. */
	public static Date _Date(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		return Date.from(LocalDateTime.parse(_String(value).trim()).atZone(ZoneId.systemDefault()).toInstant());
	}
}
