/*
 * Applies a checked state, fixed at construction, to a SwitchButton whenever it is run.
 */
package com.zalratec.widget;

class CheckRunnable implements Runnable {
    final SwitchButton button;
    private final boolean checked;

    CheckRunnable(SwitchButton button, boolean checked) {
        this.button = button;
        this.checked = checked;
    }

    @Override
    public void run() {
        button.setChecked(this.checked);
    }
}
