/*
 * Checks the two-level area picker dialog. The dialog is built from the area list in the assets,
 * preset to a province and city, shown and confirmed, and the selection handed to the listener is
 * then inspected. The picked array is a one-slot holder, so the anonymous listener can store its
 * result for the assertions that follow.
 */
package com.galrolor.baselibrary.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;

import com.galrolor.baselibrary.base.BaseApplication;
import com.galrolor.baselibrary.entity.AreaEntity;
import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import orm.PickerItem;
import utils.ColorUtils;
import utils.JsonMapper;
import view.CValuePicker;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void theAreaPickerPicksAProvinceAndOneOfItsCities() {
        // built as BankcardCreateFgm builds it, and preset as it does before showing it
        ValuePickerDialog dialog = ValuePickerDialog.build(activity, JsonMapper.listFromJsonString(
                ColorUtils.readAsset(BaseApplication.context, "area.json"), AreaEntity.class)).setLevel(2).create();
        // One-element holder, since the anonymous listener cannot assign a local variable.
        PickerItem[][] picked = new PickerItem[1][];
        dialog.setSelectListener(new ValuePickerDialog.SelectListener() {
            @Override
            public void onSelected(PickerItem[] selected) {
                picked[0] = selected;
            }
        });
        // The preset must come before animateIn, so the second column is filled with the preset
        // province's cities when it is read below.
        dialog.setPresetValues("浙江省", "温州市");
        dialog.animateIn();

        CValuePicker city = (CValuePicker) ((ViewGroup) dialog.findChildView(R.id.lyo_dialog_pickers)).getChildAt(1);
        // The city column lists only the cities of the preset province, in the order of the asset
        // data.
        assertArrayEquals(new String[]{"杭州市", "宁波市", "温州市"}, city.getDisplayedValues());
        dialog.findChildView(R.id.btn_dialog_confirm).performClick();
        // Confirm passes one PickerItem per level: index 0 is the province and index 1 is the
        // city, whose key comes from the area data.
        assertEquals("浙江省", picked[0][0].getValue());
        assertEquals("330300", picked[0][1].getKey());
        // Confirming also takes the dialog's root view out of its parent.
        assertNull(dialog.rootView.getParent());
    }

}
