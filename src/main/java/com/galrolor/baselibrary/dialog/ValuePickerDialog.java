/*
 * The private constructor lays out level CValuePicker columns side by side and links each one to
 * the next with setChild. Only the first column is given data. Build it with
 * build(...).setLevel(n).create(); level defaults to 1. Confirm asks only the first picker for the
 * selection.
 */
package com.galrolor.baselibrary.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrolor.baselibrary.R;

import java.util.ArrayList;
import java.util.List;

import orm.PickerItem;

import view.CValuePicker;

/**
 * Cascading pickers over a tree of PickerItems, one column per level: the item picked in a column
 * gives the next column its children. Confirm hands the picked item of each level to the
 * listener.
 */
public class ValuePickerDialog extends BottomDialog {

    private CValuePicker[] pickers;

    private SelectListener selectListener;

    private ValuePickerDialog(Activity activity, List<? extends PickerItem> items, int level) {
        super(activity, R.layout.dialog_base_value_picker);
        ViewGroup columns = (ViewGroup) findChildView(R.id.lyo_dialog_pickers);
        // A level of 0 leaves no pickers[0] and a negative level cannot size the array, so the
        // level must be at least 1.
        pickers = new CValuePicker[level];
        for (int i = 0; i < level; i++) {
            pickers[i] = new CValuePicker(activity);
            // Width 0 with weight 1 splits the row equally among the columns.
            columns.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (i > 0) {
                pickers[i - 1].setChild(pickers[i]);
            }
        }
        // The items are copied into a new list, which turns the wildcard list into a
        // List<PickerItem>; later changes to items do not reach the picker.
        pickers[0].setData(new ArrayList<PickerItem>(items));
        findChildView(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findChildView(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                List<PickerItem> selected = pickers[0].getSelectedValue();
                // With a null selection or no listener, confirm only closes the dialog.
                if (selected != null && selectListener != null) {
                    selectListener.onSelected(selected.toArray(new PickerItem[0]));
                }
            }
        });
    }

    public static Builder build(Activity activity, List<? extends PickerItem> items) {
        return new Builder(activity, items);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Turns each column to the item whose value is the preset of its level; a value found nowhere
     * leaves that column and the ones below it as they are.
     */
    public void setPresetValues(String... values) {
        // Stops at the shorter of values and pickers: with three columns and presets ("A", "B"),
        // only the first two are set.
        for (int level = 0; level < values.length && level < pickers.length; level++) {
            String[] shown = pickers[level].getDisplayedValues();
            int index = -1;
            // A column showing no values counts as no match.
            for (int i = 0; shown != null && i < shown.length; i++) {
                if (shown[i] != null && shown[i].equals(values[level])) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }
            // The next pass reads the child column's displayed values after this setValue, so a
            // lower preset is matched against what the child shows at that point.
            pickers[level].setValue(index);
        }
    }

    public static class Builder {
        private Activity activity;
        private List<? extends PickerItem> items;
        /**
         * One column unless setLevel changes it.
         */
        private int level = 1;

        private Builder(Activity activity, List<? extends PickerItem> items) {
            this.activity = activity;
            this.items = items;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public ValuePickerDialog create() {
            return new ValuePickerDialog(activity, items, level);
        }
    }

    /**
     * A class with an empty onSelected, overridden to receive one picked item per level.
     */
    public static class SelectListener {
        public void onSelected(PickerItem[] selected) {
        }
    }
}
