package com.obdevex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What one recommendation screen hands the next in its intent ("data"):
 * RecommendCenter: key = search text, which = tab; RecommendApps: title, key = category,
 * action = search word; RecommendDetail: title = category (or "search"), key = app name,
 * action = package.
 */
public class ActivityData implements Parcelable {
	public String title, key, action;
	public int which;

	public ActivityData() {
	}

	private ActivityData(Parcel in) {
		title = in.readString();
		key = in.readString();
		action = in.readString();
		which = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(key);
		out.writeString(action);
		out.writeInt(which);
	}

	public static final Parcelable.Creator<ActivityData> CREATOR = new Parcelable.Creator<ActivityData>() {
		public ActivityData createFromParcel(Parcel in) {
			return new ActivityData(in);
		}

		public ActivityData[] newArray(int size) {
			return new ActivityData[size];
		}
	};
}
