package coldfusion.featurerouter;

/**
 * Stand-in for the ColdFusion server's FeatureRouter (host class, not this project's): the
 * edition licence check. This stand-in has no licensed edition, so it refuses every feature;
 * nothing lets it pass.
 */
public class FeatureRouter {
	private static final FeatureRouter instance = new FeatureRouter();

	public static FeatureRouter getInstance() {
		return instance;
	}

	public void allowFeature(String feature, String tagName, Object context) {
		throw new SecurityException("The feature " + feature + " of the " + tagName
				+ " tag is not available in this edition of ColdFusion.");
	}
}
