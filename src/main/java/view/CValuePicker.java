/*
 * A NumberPicker that lists items by their display value and can drive a linked child picker, so
 * several pickers form a cascade. Loading data or changing the selection reloads the child with
 * the chosen item's children. That reload selects the child's first row, which refreshes the
 * child's own child in turn. Reading the selection walks down the same chain and gathers one item
 * per level. Custom attributes follow the same measure-time helper pattern as the other views.
 */
package view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import orm.AttrsHost;
import orm.PickerItem;

import java.util.ArrayList;
import java.util.List;

import obj.CustomAttrs;
import obj.TreeNode;

import utils.ColorUtils;

import com.belmero.java.util.FieldSetter;

public class CValuePicker extends NumberPicker implements AttrsHost.CustomAttrsHolder {

    /**
     * Backs the picker's rows: row index i shows items.get(i).getValue(), and getValue() is used
     * as an index into this list.
     */
    List<PickerItem> items;
    String[] displayedValues;
    private CustomAttrs customAttrs;
    private boolean attrsPending = true;///default true
    /**
     * Picker whose data is always the children of this picker's selected item; null means the
     * chain ends here.
     */
    CValuePicker child;
    private int selectedIndex = 0;

    public CValuePicker(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        ViewAttrsHelper.setup(context, attrs, this);
        // Uses reflection to swap NumberPicker's private selection-divider drawable for a
        // transparent colour, hiding the divider lines.
        FieldSetter.setField(NumberPicker.class, this, "mSelectionDivider",
                new ColorDrawable(ColorUtils.getColor(getContext(), android.R.color.transparent)));

        // Handles selections the user makes by scrolling. The overridden setValue handles changes
        // made from code.
        setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (child != null) {
                    child.setData(items.get(newVal).getChildren());
                }
            }
        });
    }

    public CValuePicker getChild() {
        return child;
    }

    @Override
    public CustomAttrs getCustomAttrs() {
        return customAttrs;
    }

    public List<PickerItem> getSelectedValue() {
        // Returns null when there is nothing valid to report, such as no data or a value past the
        // last index.
        if (items == null || items.size() == 0 || getValue() > items.size() - 1) {
            return null;
        }

        PickerItem item = items.get(getValue());
        // An item with an empty key counts as no selection, so nothing from this level or below is
        // returned.
        if (item.getKey().equals("")) {
            return null;
        }
        List<PickerItem> result = new ArrayList<>();
        result.add(item);
        if (child != null) {
            // Example: with three linked pickers where every level is selected, this returns one
            // item from each level in order. If the child returns null, only this level's item is
            // returned.
            List<PickerItem> selectedValue = child.getSelectedValue();
            if (selectedValue != null) {
                result.addAll(selectedValue);
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    public void setChild(CValuePicker child) {
        this.child = child;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        this.customAttrs.applyAttrs();
    }

    public void setData(List<PickerItem> data) {
        items = new ArrayList<>();
        // Null or empty data becomes a single placeholder node, so the range is 0..0 and the child
        // is still refreshed from it.
        if (data == null || data.size() <= 0) {
            items.add(new TreeNode());

        } else {
            items = data;
        }

        // Clears the old labels before the range changes, so a label array sized for the previous
        // list is never paired with the new range.
        setDisplayedValues(null);
        displayedValues = new String[items.size()];
        for (int i = 0, max = items.size(); i < max; i++) {
            displayedValues[i] = items.get(i).getValue();
        }

        setMinValue(0);
        setMaxValue(items.size() - 1);
        // Goes through the overridden setValue, which reloads the child from item 0, and so on
        // down the chain.
        setValue(0);
        setDisplayedValues(displayedValues);
        // Lets scrolling past the last row wrap back to the first.
        setWrapSelectorWheel(true);
    }

    @Override
    public void setValue(int value) {
        super.setValue(value);
        if (child != null) {
            // The value must be a valid index into items, since it selects the children handed to
            // the child picker.
            child.setData(items.get(value).getChildren());
        }
    }
}
