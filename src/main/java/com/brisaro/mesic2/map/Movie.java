/*
 * A parcelable movie record, so whole lists can travel in intent extras as RankingPlayingActivity
 * expects. equals is not overridden, so two copies with the same id are not equal;
 * AbsPlayingActivity compares ids where that matters.
 */
package com.brisaro.mesic2.map;

import android.os.Parcel;
import android.os.Parcelable;

public class Movie implements Parcelable {
	public String id;
	public String title;
	public String imageUrl;
	public int duration;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel: three strings, then the int.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(imageUrl);
		dest.writeInt(duration);
	}

	public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
		@Override
		public Movie createFromParcel(Parcel in) {
			Movie movie = new Movie();
			movie.id = in.readString();
			movie.title = in.readString();
			movie.imageUrl = in.readString();
			movie.duration = in.readInt();
			return movie;
		}

		@Override
		public Movie[] newArray(int size) {
			return new Movie[size];
		}
	};
}
