/*
 * A dialog that lists strings with a checkbox each and reports the chosen indexes. setItems fills
 * the Item list that ItemAdapter draws. Row taps and the select-all label update each Item's
 * selected flag and the shared selectedCount, and that count decides the label text. Confirming
 * collects the selected indexes in list order, hands them to the OnConfirmListener and dismisses
 * the dialog. All views are built in the constructor, so the setters work before show.
 */
package com.zalratec.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cont2.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ArrayList<Item> items;
    private TextView titleView;
    private ListView listView;
    private TextView selectAllView;
    private TextView confirmView;
    private BaseAdapter adapter;
    private OnConfirmListener listener;
    /**
     * Kept in step with the Item flags by onItemClick, toggleSelectAll and setItems, and compared
     * with items.size() to choose the select-all label.
     */
    private int selectedCount;

    public MultiSelectDialog(Context context) {
        super(context, R.style.CustomDialog);
        initViews();
    }

    public interface OnConfirmListener {
        public void onConfirm(List<Integer> selectIndexes);
    }

    /**
     * Changes only the icon of the given row view, without a full adapter refresh; a view without
     * a ViewHolder tag is left unchanged.
     */
    private void updateCheckbox(View itemView, boolean checked) {
        if (itemView == null)
            return;
        if ((itemView.getTag() != null) && (itemView.getTag() instanceof ViewHolder)) {
            if (checked)
                ((ViewHolder) itemView.getTag()).checkView.setImageResource(R.drawable.ic_checkbox_checked);
            else
                ((ViewHolder) itemView.getTag()).checkView.setImageResource(R.drawable.ic_checkbox_uncheck);
        }
    }

    /**
     * With a null or empty list, or no listener, nothing is reported, yet the finally block still
     * dismisses the dialog. Example: items A, B, C with B and C checked report [1, 2].
     */
    private void confirm() {
        try {
            if (this.items == null || this.items.size() == 0)
                return;

            if (listener == null)
                return;

            ArrayList<Integer> selectIndexes = new ArrayList<Integer>();
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                if (items.get(i).selected) {
                    selectIndexes.add(i);
                }
            }

            listener.onConfirm(selectIndexes);
        } finally {
            dismiss();
        }
    }

    /**
     * requestWindowFeature has to run before setContentView, as the framework requires.
     */
    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mutil_select);

        titleView = (TextView) findViewById(R.id.title);

        selectAllView = (TextView) findViewById(R.id.textview_select_all);
        selectAllView.setOnClickListener(this);

        confirmView = (TextView) findViewById(R.id.textview_confirm);
        confirmView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview_select);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

    }

    /**
     * One row's label and checked state; these flags are what confirm reads.
     */
    class Item {
        public String text = "";
        public boolean selected = false;
    }

    /**
     * Stored as a row's view tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView checkView;
        public TextView nameView;
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before setItems runs.
            return MultiSelectDialog.this.items == null ? 0 : MultiSelectDialog.this.items.size();
        }

        public Item getItemAt(int pos) {
            return MultiSelectDialog.this.items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The id equals the position, which onItemClick relies on when it indexes items by id.
            return pos;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            // An out-of-range position yields null instead of throwing.
            if (position < 0 || position >= getCount())
                return null;

            Item item = getItemAt(position);
            // Only a new row is inflated and given a holder; a recycled row keeps its holder and
            // is bound again below.
            if (itemView == null) {
                itemView = LayoutInflater.from(MultiSelectDialog.this.getContext()).inflate(R.layout.listview_item_mutil_select, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.checkView = (ImageView) itemView.findViewById(R.id.imageview_select);
                holder.nameView = (TextView) itemView.findViewById(R.id.textview_name);
                itemView.setTag(holder);
            }

            ViewHolder tag = (ViewHolder) itemView.getTag();
            tag.nameView.setText(item.text);
            if (item.selected) {
                tag.checkView.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                tag.checkView.setImageResource(R.drawable.ic_checkbox_uncheck);
            }

            return itemView;
        }
    }

    private void updateSelectAllText() {
        if (this.items == null || this.items.size() == 0)
            return;
        // The label switches to the other text only when every item is selected; an empty list
        // leaves it as it is.
        if (this.selectedCount == items.size()) {
            this.selectAllView.setText("反选");
        } else {
            this.selectAllView.setText("全选");
        }
    }

    private void toggleSelectAll() {
        if (this.items == null || this.items.size() == 0)
            return;
        boolean checked = true;
        // When all items are selected, this clears them all. Any other count, zero or partial,
        // selects all; for example, 2 of 3 selected becomes 3 of 3.
        if (this.selectedCount == items.size()) {
            this.selectedCount = 0;
            checked = false;
        } else {
            this.selectedCount = items.size();
        }

        for (Item selectItem : this.items) {
            selectItem.selected = checked;
        }

        updateSelectAllText();
        // A full refresh is needed because every visible row's icon may change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_confirm:
                confirm();
                break;
            case R.id.textview_select_all:
                toggleSelectAll();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The id comes from getItemId and equals the row position; ids outside the list are
        // ignored.
        if (this.items == null || id < 0 || id >= this.items.size())
            return;
        Item item = this.items.get((int) id);
        if (item.selected) {
            item.selected = false;
            selectedCount--;
        } else {
            item.selected = true;
            selectedCount++;
        }
        // The tapped row is updated in place instead of through notifyDataSetChanged.
        updateCheckbox(view, item.selected);
        updateSelectAllText();
    }

    public void setConfirmText(int textId) {
        this.confirmView.setText(textId);
    }

    /**
     * The list is reused and all selections are cleared, and the select-all label with them. A
     * null array throws.
     */
    public void setItems(String[] items) {
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<Item>();
        }

        selectedCount = 0;
        for (int i = 0; i < items.length; i++) {
            Item item = new Item();
            item.text = items[i];
            this.items.add(item);
        }

        if (this.adapter != null)
            adapter.notifyDataSetChanged();
        updateSelectAllText();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Both setTitle overloads write to the layout's own title view, because the window has no
     * title bar.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void show() {
        super.show();
    }


}
