/*
 * Shows or hides BookContentActivity's reading menu, then calls showMenu with the resulting menu
 * action.
 */
package com.norveza.activity;

import com.norveza.activity.viewport.BookContentMenuView;

/**
 * 显示（主菜单）或隐藏阅读菜单，菜单显示时书页不响应翻页
 */
class MenuVisibleTask implements Runnable {

	private final BookContentActivity activity;
	private final boolean visible;

	MenuVisibleTask(BookContentActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void run() {
		BookContentMenuView menuView = activity.menuView;
		if (visible) {
			// Showing resets menuAction to 0, so showMenu below gets 0 for the main menu; hiding
			// passes the current action through.
			menuView.menuAction = 0;
			menuView.setMenuVisible(true);
			// Page flipping is switched off while the menu is up.
			activity.contentView.setFlipEnabled(false);
		} else {
			activity.hideMenu();
		}
		menuView.showMenu(visible ? 0 : 8, true, menuView.menuAction);
	}
}
