package app.dedup;

/**
 * Stand-in for the ad service's request parameters (see README, "Stand-ins"): no targeting, no
 * network; it only travels from MyApp to the ad views.
 */
public class AdRequestParams {

	private AdRequestParams() {
	}

	public static class Builder {
		public AdRequestParams build() {
			return new AdRequestParams();
		}
	}
}
