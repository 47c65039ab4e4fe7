/*
 * Parcelable pair of theme name and package name; writeToParcel and CREATOR must keep the same
 * order, Name then Package.
 */
package com.ixretec.mobiletool;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeData implements Parcelable {
	public static final String KEY = "{00D2DF54-B448-415F-AB7C-E0C6B6D3E608}";
	
	public static final Parcelable.Creator<ThemeData> CREATOR = new Parcelable.Creator<ThemeData>() {

		@Override
		public ThemeData createFromParcel(Parcel source) {
			// Fields start as empty strings, but a null written to the parcel reads back as null.
			ThemeData themeData = new ThemeData();
			themeData.Name = source.readString();
			themeData.Package = source.readString();
			return themeData;
		}

		@Override
		public ThemeData[] newArray(int size) {
			return new ThemeData[size];
		}
	};
	
	public String Name = "";
	public String Package = "";

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Name);
		dest.writeString(Package);
	}

}
