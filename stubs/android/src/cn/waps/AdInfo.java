package cn.waps;

import android.graphics.Bitmap;

/**
 * Stand-in for the waps ad SDK's ad record (see AppConnect). The stand-in lists no ads, so none
 * is ever made; the getters are those the app reads.
 */
public class AdInfo {
	private String adId, adName, adPackage;
	private Bitmap adIcon;

	public String getAdId() {
		return adId;
	}

	public String getAdName() {
		return adName;
	}

	public String getAdPackage() {
		return adPackage;
	}

	public Bitmap getAdIcon() {
		return adIcon;
	}
}
