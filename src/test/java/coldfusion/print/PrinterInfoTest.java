/*
 * Checks what PrinterInfo reports about the machine's printers. These are live lookups rather than
 * mocks, so every expected value here is what that queue reports: the name PDF, its copies range
 * and its paper list.
 */
package coldfusion.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.runtime.Struct;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockPageContext;

/** GetPrinterList and GetPrinterInfo, against the CUPS queue PDF that .ci/printer sets up as the default. */
class PrinterInfoTest {

	@Test
	void listsThePrinters() {
		// getPrinters gives an array, so it is wrapped in a list to use contains.
		assertTrue(Arrays.asList(PrinterInfo.getPrinters()).contains("PDF"));
	}

	@Test
	void namesTheDefaultPrinter() {
		assertEquals("PDF", PrinterInfo.getDefaultPrinter());
		// isDefaultPrinter is an instance method, unlike the two static lookups, so a throwaway
		// PrinterInfo is made for each call.
		assertTrue(new PrinterInfo().isDefaultPrinter("PDF"));
		assertFalse(new PrinterInfo().isDefaultPrinter("Nope"));
	}

	@Test
	void describesAPrinter() {
		Struct info = PrinterInfo.getInfo(new MockPageContext(), "PDF");
		assertEquals("PDF", info.get("printer"));
		assertEquals("1-9999", info.get("copies"));
		assertTrue(((String) info.get("orientation")).contains("landscape"));
		// The paper entry is a nested Struct keyed by media name, and each media name maps to a
		// Struct of its own properties.
		Struct a4 = (Struct) ((Struct) info.get("paper")).get("iso-a4");
		assertEquals("210.0x297.0 mm", a4.get("media-size (ISO)"));
		assertTrue(a4.containsKey("media-printable-area (ISO)"));
		// The defaults are keyed by cfprint names: per PrintUtil's name table, the Java attribute
		// media is reported as paper.
		assertEquals("iso-a4", ((Struct) info.get("defaults")).get("paper"));
		// without a printer named, the default one
		assertEquals("PDF", PrinterInfo.getInfo(new MockPageContext(), null).get("printer"));
	}
}
