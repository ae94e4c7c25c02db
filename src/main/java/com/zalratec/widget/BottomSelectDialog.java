/*
 * A bottom-anchored dialog that shows a vertical list of text items above a cancel button. init
 * sets up the window and reads the colours and sizes that setItems then uses. setItems creates one
 * TextView per item, with thin divider views between them. Each item gets an ItemClickListener
 * holding its index, and the cancel button gets a CancelClickListener; both call the listeners
 * stored here and dismiss the dialog. highlightItem depends on the alternating item and divider
 * layout that setItems builds.
 */
package com.zalratec.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.utils.DensityUtils;

public class BottomSelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Read by CancelClickListener; when null, tapping cancel only dismisses the dialog.
     */
    OnItemClickListener cancelListener;
    protected Context context;
    /**
     * Resolved from a theme attribute in init; ItemClickListener also applies it to the tapped
     * item.
     */
    int highlightColor;
    private View cancelButton;
    private LinearLayout itemContainer;
    private int dividerHeight;
    private int textSize;
    private int normalTextColor;
    private int padding;
    /**
     * Called with the item index by ItemClickListener, and with a view id by onClick.
     */
    OnItemClickListener itemListener;
    /**
     * When true, show hides the cancel button; the constructor sets it to false.
     */
    private boolean cancelHidden;

    public BottomSelectDialog(Context context, String[] items) {
        super(context);
        this.cancelListener = null;
        this.itemListener = null;
        this.cancelHidden = false;
        init(context);
        // -1 matches no index, so every item starts in the normal colour.
        setItems(items, -1);
    }

    private void init(Context context) {
        this.context = context;
        // The window sits at the bottom, fills the width and wraps its height.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Android requires requestWindowFeature to be called before content is set, so this call
        // must come after it.
        setContentView(R.layout.dialog_select_bottom);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.BottomPopupAnimation);
        window.setBackgroundDrawable(null);
        this.cancelButton = findViewById(R.id.textview_cancle);
        this.itemContainer = (LinearLayout) findViewById(R.id.layout_items);
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        Resources resources = this.context.getResources();
        this.padding = DensityUtils.dpToPx(20.0f);
        this.normalTextColor = ContextCompat.getColor(context, R.color.text_dark_gray_color);
        TypedValue typedValue = new TypedValue();
        // The theme attribute resolves to a colour resource id, so the highlight colour follows
        // the current theme.
        getContext().getTheme().resolveAttribute(R.attr.dialog_btn_highlight_textColor, typedValue, true);
        this.highlightColor = ContextCompat.getColor(context, typedValue.resourceId);
        this.textSize = resources.getDimensionPixelSize(R.dimen.small_text_size);
        this.dividerHeight = DensityUtils.dpToPx(0.5f);
    }

    /**
     * Passes the clicked view's id, not an item position, to the item listener, then dismisses the
     * dialog.
     */
    @Override
    public void onClick(View view) {
        if (this.itemListener != null) {
            this.itemListener.onItemClick(view.getId());
        }
        dismiss();
    }

    /**
     * Rebuilds the list from scratch; a null or empty array leaves the current items as they are.
     * For n items the container gets 2n-1 children: item i sits at child 2i, and a divider follows
     * every item except the last. For example, 3 items give text at children 0, 2 and 4, with
     * dividers at 1 and 3.
     */
    public void setItems(String[] items, int highlightIndex) {
        if (items != null && items.length != 0) {
            this.itemContainer.removeAllViews();
            for (int index = 0; index < items.length; index++) {
                TextView textView = new TextView(this.context);
                textView.setText(items[index]);
                // A highlightIndex outside 0 to length-1 highlights nothing.
                if (index == highlightIndex) {
                    textView.setTextColor(this.highlightColor);
                } else {
                    textView.setTextColor(this.normalTextColor);
                }
                // Pixels, matching getDimensionPixelSize.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(this.padding, this.padding, this.padding, this.padding);
                textView.setBackgroundResource(R.drawable.clickable_white);
                textView.setOnClickListener(new ItemClickListener(this, index));
                this.itemContainer.addView(textView);
                if (index + 1 != items.length) {
                    View view = new View(this.context);
                    view.setBackgroundColor(Color.argb(0, 238, 238, 238));
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dividerHeight));
                    this.itemContainer.addView(view);
                }
            }
        }
    }

    /**
     * Maps an item index to child index 2*index because a divider sits between items; for example,
     * item 2 is child 4. An index past the last child leaves all colours unchanged. A negative
     * index passes the check and resets every item to the normal colour.
     */
    public void highlightItem(int index) {
        int childIndex = index * 2;
        int childCount = this.itemContainer.getChildCount();
        if (childIndex < childCount) {
            // Stepping by 2 visits only the item positions, and the instanceof check guards
            // against any non-text child.
            for (int i = 0; i < childCount; i += 2) {
                View child = this.itemContainer.getChildAt(i);
                if (child instanceof TextView) {
                    if (i == childIndex) {
                        ((TextView) child).setTextColor(this.highlightColor);
                    } else {
                        ((TextView) child).setTextColor(this.normalTextColor);
                    }
                }
            }
        }
    }

    public void setOnCancelClickListener(OnItemClickListener onItemClickListener) {
        this.cancelListener = onItemClickListener;
    }

    public void setOnItemListener(OnItemClickListener onItemClickListener) {
        this.itemListener = onItemClickListener;
    }

    @Override
    public void show() {
        // cancelHidden is applied only here, so a change to it takes effect on the next show.
        if (this.cancelHidden) {
            this.cancelButton.setVisibility(View.GONE);
        }
        super.show();
    }

    /**
     * The highlight is applied before showing, so the dialog first appears with the selection
     * already coloured.
     */
    public void showWithSelection(int index) {
        highlightItem(index);
        show();
    }

    /**
     * Receives an item index from item taps, or a view id from the cancel button and onClick.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
