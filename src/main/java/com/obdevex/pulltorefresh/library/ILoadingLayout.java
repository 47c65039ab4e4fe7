package com.obdevex.pulltorefresh.library;

/**
 * What callers may change on the header (start) or footer (end) of a pull-to-refresh view.
 */
public interface ILoadingLayout {
	/** Shows the text (e.g. "last update: ...") under the pull label; null or "" hides it. */
	public void setLastUpdatedLabel(CharSequence label);
}
