package coldfusion.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the ColdFusion server's RB (host class, not this project's): a message from
 * the RB.properties of the caller's package, or of the nearest package above it.
 */
public class RB {

	public static String getString(Object caller, String key, Object... args) {
		String pkg = caller.getClass().getPackageName();
		while (true) {
			try {
				return MessageFormat.format(ResourceBundle.getBundle(pkg + ".RB").getString(key), args);
			} catch (MissingResourceException e) {
				if (pkg.indexOf('.') < 0) {
					throw e;
				}
				pkg = pkg.substring(0, pkg.lastIndexOf('.'));
			}
		}
	}
}
