package coldfusion.runtime;

/**
 * Stand-in for the ColdFusion server's StructUtils (host class, not this project's).
 */
public class StructUtils {

	public static boolean IsStruct(Object o) {
		return o instanceof Struct;
	}
}
