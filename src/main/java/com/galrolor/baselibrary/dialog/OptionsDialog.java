/*
 * Each addOption inflates one row and appends it to the options layout, so rows appear in call
 * order. A tap on a row passes its PickerItem to the selector and leaves the dialog open; only
 * cancel or the background closes it.
 */
package com.galrolor.baselibrary.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galrolor.baselibrary.R;

import orm.PickerItem;

import view.CTextView;

/**
 * A list of options above a cancel button; a tap on an option hands it to the selector.
 */
public class OptionsDialog extends BottomDialog {

    private OptionSelector selector;

    private ViewGroup optionsLayout;

    public OptionsDialog(Activity activity) {
        super(activity, R.layout.dialog_base_options);
        optionsLayout = (ViewGroup) findChildView(R.id.lyo_dialog_options);
        findChildView(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void addOption(final PickerItem option) {
        // Inflated with no parent, so the row takes its layout params from the options layout when
        // it is added; the layout's root must be a CTextView.
        CTextView optionView = (CTextView) View.inflate(activity, R.layout.cell_dialog_option, null);
        optionView.setText(option.getValue());
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector is read at tap time, so one set after addOption still applies; with
                // none set, a tap does nothing.
                if (selector != null) {
                    selector.select(option);
                }
            }
        });
        optionsLayout.addView(optionView);
    }

    public void hideCancel() {
        findChildView(R.id.btn_dialog_cancel).setVisibility(View.GONE);
    }

    public void setSelector(OptionSelector selector) {
        this.selector = selector;
    }

    /**
     * A class whose select does nothing, so a subclass overrides only what it needs.
     */
    public static abstract class OptionSelector {
        public void select(PickerItem option) {
        }
    }
}
