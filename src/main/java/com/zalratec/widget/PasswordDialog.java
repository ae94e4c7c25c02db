/*
 * Wraps a keypad Dialog for a four-digit PIN, with the mode chosen by show. In setting mode, a new
 * PIN is entered twice and saved through savePassword when both entries match. In check mode, the
 * entered PIN goes to checkPassword. Subclasses supply storage through the three abstract methods.
 * Each digit click goes through onDigitPressed, which counts presses in pressCount and acts on the
 * fourth, while a touch listener on the same buttons fills in the masked slot. reset clears both
 * entries and the slots.
 */
package com.zalratec.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.cont2.R;
import com.norveza.common.utils.Logger;

public abstract class PasswordDialog {
    private KeyClickListener clickListener = null;
    /**
     * A button's index in this array is its digit value, so onDigitPressed maps a button id to its
     * digit by position.
     */
    private int numberButtonIds[] = {R.id.btn_password_0, R.id.btn_password_1, R.id.btn_password_2,
            R.id.btn_password_3, R.id.btn_password_4, R.id.btn_password_5, R.id.btn_password_6,
            R.id.btn_password_7, R.id.btn_password_8, R.id.btn_password_9};
    /**
     * One slot per PIN digit; reset and the switch to the confirming entry blank them.
     */
    private int digitViewIds[] = {R.id.tv_num_1, R.id.tv_num_2, R.id.tv_num_3, R.id.tv_num_4};
    final int buttonCount = 10;

    Button[] numberButtons;
    TextView clearView = null;
    TextView quitView = null;
    PasswordListener listener = null;
    boolean digitPressed = false;

    private Dialog dialog;
    Context context = null;
    TextView digitViews[];
    /**
     * True when show found no stored PIN; it selects the two-entry branch in onDigitPressed.
     */
    boolean settingPassword = false;
    StringBuilder firstInput = null;
    /**
     * Touch-down coordinates, kept so that the up event can tell a tap from a drag.
     */
    int downX = 0;
    int downY = 0;
    /**
     * Digits entered so far in the current entry, from 0 to 3. It goes back to 0 after the fourth
     * digit, and it also indexes the next slot to mask.
     */
    int pressCount = 0;
    /**
     * True between the first and second entries while a new PIN is being set.
     */
    boolean confirmingPassword = false;
    StringBuilder secondInput = null;
    /**
     * The switches in onDigitPressed hard-code 4 instead of using this field.
     */
    final int passwordLength = 4;
    TextView titleView = null;
    KeyTouchListener touchListener = null;


    public PasswordDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.OperatorBookDialog);
        dialog.setContentView(R.layout.dialog_password);
        Window window = dialog.getWindow();
        digitViews = new TextView[passwordLength];
        for (int i = 0; i < passwordLength; i++) {
            digitViews[i] = (TextView) window.findViewById(digitViewIds[i]);
        }

        clickListener = new KeyClickListener();
        touchListener = new KeyTouchListener();

        quitView = (TextView) window.findViewById(R.id.btn_password_quit);
        clearView = (TextView) window.findViewById(R.id.btn_password_clear);
        quitView.setOnClickListener(clickListener);
        clearView.setOnClickListener(clickListener);

        // Each digit button gets both listeners: the touch listener draws the mask, and the click
        // listener records the digit.
        numberButtons = new Button[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
            numberButtons[i] = (Button) window.findViewById(numberButtonIds[i]);
            numberButtons[i].setOnClickListener(clickListener);
            numberButtons[i].setOnTouchListener(touchListener);
        }

        titleView = (TextView) window.findViewById(R.id.text_dialog_password_title);
    }

    /**
     * Leaves settingPassword unchanged, so Clear during setup restarts at the first entry of the
     * same mode.
     */
    private void reset() {
        confirmingPassword = false;
        pressCount = 0;
        if (firstInput != null)
            firstInput.delete(0, firstInput.length());
        if (secondInput != null)
            secondInput.delete(0, secondInput.length());
        for (int i = 0; i < passwordLength; i++) {
            digitViews[i].setText("");
        }
        // The next digits start a new first entry, so the title asks for it again.
        if (settingPassword) {
            titleView.setText(context.getString(R.string.password_window_first_set_hint));
        }
    }

    private void onDigitPressed(int id) {
        int num = 0;

        // num stays 0 for an unknown id; only digit buttons reach this method, through the click
        // listener's default branch.
        for (int i = 0; i < buttonCount; i++) {
            if (numberButtonIds[i] == id) {
                num = i;
                break;
            }
        }

        Logger.e("debug", "press_num:" + pressCount);

        if (settingPassword) {
            if (confirmingPassword) {
                // On the fourth digit, the second entry is compared with the first. A match saves,
                // notifies and hides the dialog. A mismatch calls reset, which drops both entries
                // and returns to the first entry.
                switch (pressCount) {
                    case 0:
                        // A new builder is started on the first digit, so digits from an earlier
                        // entry never carry over.
                        secondInput = new StringBuilder();
                        secondInput.append(num);
                        pressCount++;
                        break;
                    case 1:
                        secondInput.append(num);
                        pressCount++;
                        break;
                    case 2:
                        secondInput.append(num);
                        pressCount++;
                        break;
                    case 3:
                        secondInput.append(num);
                        pressCount = 0;
                        confirmingPassword = false;
                        if (secondInput.toString().equals(firstInput.toString())) {
                            savePassword(secondInput.toString());
                            if (listener != null)
                                listener.onSuccess();
                            dismiss();
                        } else {
                            reset();
                            Toast.makeText(context, context.getString(R.string.password_window_second_error_hint),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } else {
                switch (pressCount) {
                    case 0:
                        firstInput = new StringBuilder();
                        firstInput.append(num);
                        pressCount++;
                        break;
                    case 1:
                        firstInput.append(num);
                        pressCount++;
                        break;
                    case 2:
                        firstInput.append(num);
                        pressCount++;
                        break;
                    case 3:
                        firstInput.append(num);
                        pressCount = 0;
                        // After the first entry, the mode switches to confirming and the slots are
                        // blanked for the second entry.
                        confirmingPassword = true;
                        titleView.setText(context.getString(R.string.password_window_second_set_hint));
                        for (int i = 0; i < passwordLength; i++) {
                            digitViews[i].setText("");
                        }
                        break;
                }
            }
        } else {
            // In check mode, digits 1, 2, 3, 4 build "1234", which goes to checkPassword on the
            // fourth press. A wrong PIN resets and shows a toast; a right one notifies and hides
            // the dialog.
            switch (pressCount) {
                case 0:
                    firstInput = new StringBuilder();
                    firstInput.append(num);
                    pressCount++;
                    break;
                case 1:
                    firstInput.append(num);
                    pressCount++;
                    break;
                case 2:
                    firstInput.append(num);
                    pressCount++;
                    break;
                case 3:
                    firstInput.append(num);
                    pressCount = 0;
                    if (checkPassword(firstInput.toString())) {
                        if (listener != null)
                            listener.onSuccess();
                        dismiss();
                    } else {
                        reset();
                        Toast.makeText(context, context.getString(R.string.password_window_login_fail_hint),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    protected abstract boolean checkPassword(String password);

    protected abstract void savePassword(String password);

    /**
     * The dialog is only hidden, so the same Dialog can be shown again by show.
     */
    public void dismiss() {
        dialog.hide();
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public void show() {
        // reset runs before the mode is chosen, so it uses the previous settingPassword value for
        // the title, which the lines below then overwrite.
        reset();

        if (!isPasswordSet()) {
            settingPassword = true;
            titleView.setText(context.getString(R.string.password_window_first_set_hint));
        } else {
            settingPassword = false;
            titleView.setText(context.getString(R.string.password_window_login_hint));
        }
        dialog.show();
    }

    /**
     * 是否已设置过密码
     */
    protected abstract boolean isPasswordSet();

    private class KeyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Quit hides the dialog before calling onCancel; every digit button falls to the
            // default branch.
            switch (v.getId()) {
                case R.id.btn_password_quit:
                    dismiss();
                    if (listener != null)
                        listener.onCancel();
                    break;
                case R.id.btn_password_clear:
                    reset();
                    break;
                default:
                    onDigitPressed(v.getId());
                    digitPressed = true;
                    break;
            }
        }

    }

    public interface PasswordListener {
        public void onSuccess();

        public void onCancel();
    }

    class KeyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent me) {

            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.e("debug", "down");
                    digitPressed = false;
                    downX = (int) me.getX();
                    downY = (int) me.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.e("debug", "move");
                    break;
                case MotionEvent.ACTION_UP:
                    int upX = (int) me.getX();
                    int upY = (int) me.getY();
                    // A release within 50 px of touch-down on both axes counts as a tap and masks
                    // the slot at pressCount. The click, which follows the up event, then advances
                    // the count. Example: down at (10,10) and up at (40,30) masks a slot; up at
                    // (70,10) does not.
                    if (Math.abs(upX - downX) < 50 && Math.abs(upY - downY) < 50) {
                        digitViews[pressCount].setText("*");
                    }
                    Logger.e("debug", "up");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    Logger.e("debug", "cancel");
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    Logger.e("debug", "outside");
                    break;
            }
            Logger.e("debug", "other:" + me.getAction());
            // Returning false lets the button's own touch handling run, and that handling is what
            // produces the click.
            return false;
        }

    }

}
