package com.galrolor.baselibrary.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;

import com.galrolor.baselibrary.base.BaseApplication;
import com.galrolor.baselibrary.entity.AreaEntity;
import com.galrolor.baselibrary.fragment.PhotoGalleryFgm;
import com.galrolor.baselibrary.logic.PhotoPickLogic;
import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import base.BaseFragment;
import orm.PickerItem;
import testsupport.Screens;
import utils.ColorUtils;
import utils.JsonMapper;
import view.CTextView;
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
        PickerItem[][] picked = new PickerItem[1][];
        dialog.setSelectListener(new ValuePickerDialog.SelectListener() {
            @Override
            public void onSelected(PickerItem[] selected) {
                picked[0] = selected;
            }
        });
        dialog.setPresetValues("浙江省", "温州市");
        dialog.animateIn();

        CValuePicker city = (CValuePicker) ((ViewGroup) dialog.findChildView(R.id.lyo_dialog_pickers)).getChildAt(1);
        assertArrayEquals(new String[]{"杭州市", "宁波市", "温州市"}, city.getDisplayedValues());
        dialog.findChildView(R.id.btn_dialog_confirm).performClick();
        assertEquals("浙江省", picked[0][0].getValue());
        assertEquals("330300", picked[0][1].getKey());
        assertNull(dialog.rootView.getParent());
    }

    @Test
    public void thePinPadCompletesOnTheSixthDigit() {
        PasswordDialog dialog = new PasswordDialog(activity);
        String[] pin = new String[1];
        dialog.setListener(password -> pin[0] = password);
        dialog.animateIn();
        int[] keys = {R.id.btn_pwd_1, R.id.btn_pwd_2, R.id.btn_pwd_3, R.id.btn_pwd_4, R.id.btn_pwd_5};
        for (int key : keys) dialog.findChildView(key).performClick();
        dialog.findChildView(R.id.btn_pwd_delete).performClick();
        dialog.findChildView(R.id.btn_pwd_9).performClick();
        assertNull(pin[0]);
        assertEquals("", ((CTextView) dialog.findChildView(R.id.tv_pwd_6)).getText().toString());

        dialog.findChildView(R.id.btn_pwd_0).performClick();
        assertEquals("123490", pin[0]);
        assertEquals("●", ((CTextView) dialog.findChildView(R.id.tv_pwd_6)).getText().toString());
    }

    @Test
    public void thePhotoOptionAlbumOpensTheGallery() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoPickLogic logic = new PhotoPickLogic((BaseFragment) Screens.screen(activity));
        logic.photoDialog.animateIn();
        ViewGroup options = (ViewGroup) logic.photoDialog.findChildView(R.id.lyo_dialog_options);
        assertEquals("相册", ((CTextView) options.getChildAt(1)).getText().toString());

        options.getChildAt(1).performClick();
        assertNull(logic.photoDialog.rootView.getParent());
        assertTrue(Screens.screen(Screens.next(activity)) instanceof PhotoGalleryFgm);
    }
}
