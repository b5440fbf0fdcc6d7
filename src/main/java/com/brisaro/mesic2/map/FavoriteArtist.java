/*
 * An artist as shown among favorites, with its playlist id.
 */
package com.brisaro.mesic2.map;

public class FavoriteArtist extends Artist {
	public int playlistId;
	public boolean isEmpty;
}
