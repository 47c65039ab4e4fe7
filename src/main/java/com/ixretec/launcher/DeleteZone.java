package com.ixretec.launcher;

import android.content.Context;
import android.widget.ImageView;

/**
 * The recycle bin icon (the DeleteZoneButton image)
 */
public class DeleteZone extends ImageView {
	public DeleteZone(Context context) {
		super(context);
	}
}
