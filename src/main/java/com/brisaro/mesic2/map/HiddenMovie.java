/*
 * A parcelable movie record of title, path and thumbnail url, so it can travel in intents and
 * bundles.
 */
package com.brisaro.mesic2.map;

import android.os.Parcel;
import android.os.Parcelable;

public class HiddenMovie implements Parcelable {
	public String title;
	public String path;
	public String thumbUrl;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Read back in CREATOR in exactly this order; changing one side alone mixes up the fields.
		dest.writeString(title);
		dest.writeString(path);
		dest.writeString(thumbUrl);
	}

	public static final Parcelable.Creator<HiddenMovie> CREATOR = new Parcelable.Creator<HiddenMovie>() {
		@Override
		public HiddenMovie createFromParcel(Parcel in) {
			HiddenMovie movie = new HiddenMovie();
			movie.title = in.readString();
			movie.path = in.readString();
			movie.thumbUrl = in.readString();
			return movie;
		}

		@Override
		public HiddenMovie[] newArray(int size) {
			return new HiddenMovie[size];
		}
	};
}
