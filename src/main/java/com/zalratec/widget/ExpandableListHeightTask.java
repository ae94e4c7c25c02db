/*
 * Stores in extraHeight how much taller an ExpandableListView is than its expandableText; for
 * example, 300 px minus 240 px gives 60.
 */
package com.zalratec.widget;

class ExpandableListHeightTask implements Runnable {
    final ExpandableListView view;

    ExpandableListHeightTask(ExpandableListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.extraHeight = this.view.getHeight() - this.view.expandableText.getHeight();
    }
}
