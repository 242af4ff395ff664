// Stand-in for the old ad SDK's AdRequest, which no registry serves: it keeps what it is given and
// sends nothing.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> testDevices = new LinkedHashSet<String>();
	private final Set<String> keywords = new LinkedHashSet<String>();

	public AdRequest addTestDevice(String testDevice) {
		testDevices.add(testDevice);
		return this;
	}

	public AdRequest addKeyword(String keyword) {
		keywords.add(keyword);
		return this;
	}

	public Set<String> getKeywords() {
		return keywords;
	}
}
