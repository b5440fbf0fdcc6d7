// Stand-in for the ad service's banner size (the service isn't rebuilt).
package com.google.ads;

public class AdSize {

	/**
	 * Only the height is kept, whereas the SDK's BANNER also carries a 320 dp width.
	 */
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
