package com.obdevex.mobiletool;

import android.app.Activity;
import android.os.Bundle;

public class MockedHomeActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Closes at once, so starting this activity shows nothing.
		finish();
	}
}
