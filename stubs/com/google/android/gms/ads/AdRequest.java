/*
 * Stand-in for the AdRequest of Google Play services' ads SDK, which no registry here serves: it
 * only carries the request agent that its Builder was given.
 */
package com.google.android.gms.ads;

public class AdRequest {

	final String requestAgent;

	AdRequest(String requestAgent) {
		this.requestAgent = requestAgent;
	}

	public static class Builder {

		private String requestAgent;

		public Builder setRequestAgent(String requestAgent) {
			this.requestAgent = requestAgent;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(requestAgent);
		}
	}
}
