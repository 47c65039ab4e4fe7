package com.obdevex.control;

/**
 * A side-bar gadget as the desktop's widget holder drives it.
 */
public interface RootWiget {
	// Re-applies size-dependent drawing after the holder resized or restyled it
	void adjustEffect();

	// A click on the holder
	void onClick();

	// A long click on the holder (shows the gadget's menu)
	void onLongClick();

	// Reloads the gadget's data and redraws it
	void refresh();
}
