/*
 * Defines the cfprint error types, each a nested subclass of one abstract base that extends
 * CFPrintException. A subclass constructor passes its arguments to the base in a fixed order and
 * also copies them into public final fields, so handlers can read them without parsing text. The
 * message text is built only when getMessage is called.
 */
package coldfusion.print.core;

import coldfusion.util.RB;

/**
 * The cfprint errors. Each keeps the values it was raised with, and its message, read from
 * the cfprint messages under "cfprint." and its own name, names them.
 */
public class PrintExceptions {

	/**
	 * Package-private and abstract, so only classes in this package can subclass it and it is
	 * never raised directly.
	 */
	abstract static class MessageException extends CFPrintException {
		/**
		 * Held in the order the subclass passed them, and RB.getString receives them in that same
		 * order.
		 */
		private final Object[] values;

		MessageException(Object... values) {
			super();
			this.values = values;
		}

		/**
		 * The key follows the runtime class, so a CFPrintInvalidValueException looks up
		 * "cfprint.CFPrintInvalidValueException", and renaming a subclass changes which message it
		 * reads.
		 */
		public String getMessage() {
			return RB.getString(this, "cfprint." + getClass().getSimpleName(), values);
		}
	}

	public static class CFPrintEmptyAttributeException extends MessageException {
		public final String attr;

		public CFPrintEmptyAttributeException(String attr) {
			super(attr);
			this.attr = attr;
		}
	}

	public static class CFPrintInvalidValueException extends MessageException {
		public final String attr;
		public final String value;
		public final String validValues;

		public CFPrintInvalidValueException(String attr, String value, String validValues) {
			super(attr, value, validValues);
			this.attr = attr;
			this.value = value;
			this.validValues = validValues;
		}
	}

	/**
	 * Carries the rejected key, the name of the struct it came from and the keys counted as valid.
	 */
	public static class CFPrintInvalidAttributeException extends MessageException {
		public final String key;
		public final String structName;
		public final String validKeys;

		public CFPrintInvalidAttributeException(String key, String structName, String validKeys) {
			super(key, structName, validKeys);
			this.key = key;
			this.structName = structName;
			this.validKeys = validKeys;
		}
	}

	public static class CFPrintRequestAttributeException extends MessageException {
		public final String attributes;
		public final String printer;

		public CFPrintRequestAttributeException(String attributes, String printer) {
			super(attributes, printer);
			this.attributes = attributes;
			this.printer = printer;
		}
	}

	public static class CFPrintInvalidMediaException extends MessageException {
		public final String printer;
		public final String media;
		public final String supported;

		public CFPrintInvalidMediaException(String printer, String media, String supported) {
			super(printer, media, supported);
			this.printer = printer;
			this.media = media;
			this.supported = supported;
		}
	}

	public static class CFPrintInvalidPageNumberException extends MessageException {
		public final String pages;
		public final String totalPages;

		public CFPrintInvalidPageNumberException(String pages, String totalPages) {
			super(pages, totalPages);
			this.pages = pages;
			this.totalPages = totalPages;
		}
	}

	public static class CFPrintPDFLandscapeException extends MessageException {
		public final String orientation;

		public CFPrintPDFLandscapeException(String orientation) {
			super(orientation);
			this.orientation = orientation;
		}
	}

	public static class CFPrintSecurityAuthorizationException extends MessageException {
		public final String permission;

		public CFPrintSecurityAuthorizationException(String permission) {
			super(permission);
			this.permission = permission;
		}
	}

	public static class CFPrintPDFException extends MessageException {

		/**
		 * The cause serves both as the single message value and, through initCause, as the chained
		 * cause shown in stack traces.
		 */
		public CFPrintPDFException(Throwable cause) {
			super(cause);
			initCause(cause);
		}
	}

	/**
	 * Calls the varargs base constructor with no values, so the message lookup gets an empty
	 * array.
	 */
	public static class NoDefaultPrinterException extends MessageException {
	}

	public static class PrinterUnavailableException extends MessageException {
		public final String printer;
		public final String availablePrinters;

		public PrinterUnavailableException(String printer, String availablePrinters) {
			super(printer, availablePrinters);
			this.printer = printer;
			this.availablePrinters = availablePrinters;
		}
	}
}
