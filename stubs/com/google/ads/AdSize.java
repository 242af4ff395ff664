// Stand-in for the old ad SDK's AdSize, which no registry serves: only the size the app asks for.
package com.google.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
