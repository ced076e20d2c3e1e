package coldfusion.runtime;

import java.util.StringJoiner;

/**
 * Stand-in for the ColdFusion server's ArrayUtil (host class, not this project's).
 */
public class ArrayUtil {

	public static String ArrayToList(Array array, String delimiter) {
		StringJoiner list = new StringJoiner(delimiter);
		for (Object element : array) {
			list.add(String.valueOf(element));
		}
		return list.toString();
	}
}
