/*
 * Lets a pager adapter supply an icon resource id for each page index.
 */
package com.tellevan.baseview;

public interface IconPagerAdapter {
    int getIconResId(int index);
    int getCount();
}
