import coldfusion.print.PrinterInfo;
import coldfusion.runtime.Struct;
import coldfusion.tagext.print.PrintTag;

import java.util.Map;

import javax.servlet.jsp.PageContext;

import org.springframework.mock.web.MockPageContext;

/**
 * Does the ColdFusion server's part for cfprint, with a MockPageContext as the page:
 *   printers                       GetPrinterList: PrinterInfo.getPrinters and getDefaultPrinter
 *   info [printer]                 GetPrinterInfo: PrinterInfo.getInfo
 *   print source [name=value ...]  a cfprint tag: source, password and type through their setters,
 *                                  every other pair in its attributeStruct; then doStartTag and doEndTag
 */
public class CFPrint {

	public static void main(String[] args) {
		try {
			run(args);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	static void run(String[] args) throws Exception {
		PageContext page = new MockPageContext();
		String command = args.length > 0 ? args[0] : "";
		if (command.equals("printers")) {
			for (Object printer : PrinterInfo.getPrinters()) {
				System.out.println(printer);
			}
			System.out.println("default: " + PrinterInfo.getDefaultPrinter());
		} else if (command.equals("info")) {
			print(PrinterInfo.getInfo(page, args.length > 1 ? args[1] : null), "");
		} else if (command.equals("print") && args.length > 1) {
			PrintTag tag = new PrintTag();
			tag.setPageContext(page);
			tag.setSource(args[1]);
			Struct attributes = new Struct();
			for (int i = 2; i < args.length; i++) {
				String[] pair = args[i].split("=", 2);
				String value = pair.length > 1 ? pair[1] : "";
				if (pair[0].equalsIgnoreCase("password")) {
					tag.setPassword(value);
				} else if (pair[0].equalsIgnoreCase("type")) {
					tag.setType(value);
				} else {
					attributes.put(pair[0], value);
				}
			}
			if (!attributes.isEmpty()) {
				tag.setAttributestruct(attributes);
			}
			tag.doStartTag();
			tag.doEndTag();
		} else {
			throw new IllegalArgumentException("usage: printers | info [printer] | print source [name=value ...]");
		}
	}

	static void print(Map<?, ?> struct, String indent) {
		struct.forEach((key, value) -> {
			if (value instanceof Map) {
				System.out.println(indent + key + ":");
				print((Map<?, ?>) value, indent + "  ");
			} else {
				System.out.println(indent + key + ": " + value);
			}
		});
	}
}
