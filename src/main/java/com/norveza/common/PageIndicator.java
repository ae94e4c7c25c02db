/*
 * Marker type that adds nothing to ViewPager's page-change listener interface.
 */
package com.norveza.common;

import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener {
   
}
