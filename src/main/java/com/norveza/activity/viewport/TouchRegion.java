/*
 * The tap areas of a page, passed to PageTurnListener.onRegionClick.
 */
package com.norveza.activity.viewport;

/**
 * 书页的点击区域
 */
public enum TouchRegion {
	MENU, NEXT_PAGE, PREV_PAGE
}
