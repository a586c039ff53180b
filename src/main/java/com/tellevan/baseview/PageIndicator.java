/*
 * Indicator contract that takes ViewPager page-change callbacks, binds to a ViewPager (optionally
 * at a start position), accepts a separate listener, and refreshes or moves the current item.
 */
package com.tellevan.baseview;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setOnPageChangeListener(OnPageChangeListener listener);

    void notifyDataSetChanged();

    void setCurrentItem(int item);
}
