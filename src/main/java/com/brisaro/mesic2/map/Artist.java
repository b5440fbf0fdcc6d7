/*
 * A named artist with a thumbnail url.
 */
package com.brisaro.mesic2.map;

public class Artist {
	public String name;
	public String thumbUrl;
}
