package com.obdevex.lib.viewpagerindicator;

/**
 * Lets a page indicator show an icon resource for each page rather than a title.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    // From PagerAdapter
    int getCount();
}
