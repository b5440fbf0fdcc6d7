/*
 * A playlist's id and name.
 */
package com.brisaro.mesic2.map;

public class Playlist {
	public int id;
	public String name;
}
