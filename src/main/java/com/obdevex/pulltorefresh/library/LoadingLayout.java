package com.obdevex.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevex.mobiletool.Setting;

/**
 * The header or footer of a pull-to-refresh view: a spinner (while refreshing), the pull label
 * and the "last updated" label, built in code.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final boolean isStart;
	private final ProgressBar progress;
	private final TextView text, subText;

	LoadingLayout(Context ctx, boolean isStart, int height) {
		super(ctx);
		this.isStart = isStart;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));

		progress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		addView(progress, new LinearLayout.LayoutParams(height / 2, height / 2));

		LinearLayout texts = new LinearLayout(ctx);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		text = new TextView(ctx);
		text.setTextColor(Color.DKGRAY);
		text.setGravity(Gravity.CENTER);
		subText = new TextView(ctx);
		subText.setTextColor(Color.GRAY);
		subText.setTextSize(12);
		subText.setGravity(Gravity.CENTER);
		subText.setVisibility(View.GONE);
		texts.addView(text);
		texts.addView(subText);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = height / 4;
		addView(texts, lp);
		reset();
	}

	private String label(String name) {
		return Setting.GetText(getContext(), isStart ? "pull_to_refresh_" + name : "pull_to_refresh_from_bottom_" + name);
	}

	/** Back to rest: "pull to refresh", no spinner. */
	void reset() {
		progress.setVisibility(View.GONE);
		text.setText(label("pull_label"));
	}

	/** Pulled past the threshold: "release to refresh". */
	void releaseToRefresh() {
		text.setText(label("release_label"));
	}

	/** Pulled back under the threshold. */
	void pullToRefresh() {
		text.setText(label("pull_label"));
	}

	void refreshing() {
		progress.setVisibility(View.VISIBLE);
		text.setText(label("refreshing_label"));
	}

	CharSequence getText() {
		return text.getText();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		subText.setText(label);
		subText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}
}
