package coldfusion.featurerouter;

/**
 * Stand-in for the ColdFusion server's EFRConstants (host class, not this project's): the
 * features an edition may allow.
 */
public class EFRConstants {
	public static final String server_side_printing = "server_side_printing";
}
