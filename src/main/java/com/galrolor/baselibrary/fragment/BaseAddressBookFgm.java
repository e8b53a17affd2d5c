/*
 * Shows an alphabetic contact list with a letter side bar. onCreate picks the address-book layout;
 * initViews then takes contacts from the subclass, sorts them with PinyinComparator, and
 * buildCatalog records, for each first letter of a name's pinyin, the position of its first
 * contact. The side bar lists those letters, and touching one scrolls the recycler view to the
 * position stored in catalogIndex, so sorting, cataloguing and filling must stay in that order.
 */
package com.galrolor.baselibrary.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrolor.baselibrary.R;

import entities.NotifyUpdateEntity;

import text.pinyin.PinyinComparator;
import text.pinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import view.CRecyclerView;
import view.CSideBar;
import view.CTextView;

public abstract class BaseAddressBookFgm extends BaseFragment {

    private PinyinHelper pinyinHelper;

    // 存放联系人
    private List<JSONObject> contacts;
    private CSideBar sideBar;
    private CTextView sideBarDialog;
    protected CRecyclerView recyclerView;

    /**
     * Maps a letter to the position of that letter's first contact in the sorted list; rebuilt by
     * buildCatalog and read by the side-bar listener.
     */
    Map<String, Integer> catalogIndex = new HashMap<>();

    @Override
    protected void initViews() throws JSONException {
        super.initViews();

        sideBar = (CSideBar) findView(R.id.sidebar);
        sideBarDialog = (CTextView) findView(R.id.tv_sidebar_dialog);
        recyclerView = (CRecyclerView) findView(R.id.lv_app);

        pinyinHelper = PinyinHelper.getInstance();

        sideBar.setTextView(sideBarDialog);
        sideBar.setOnTouchingLetterChangedListener(new CSideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // A letter missing from catalogIndex unboxes null and throws.
                recyclerView.scrollToPosition(catalogIndex.get(letter));
            }
        });

        contacts = getContacts();

        // Sorts the subclass's list in place, so getContacts must return a modifiable list;
        // catalog positions are valid only for this sorted order, which fillList then shows.
        Collections.sort(contacts, new PinyinComparator());

        buildCatalog(contacts);

        recyclerView.fillList(contacts);
    }

    private void buildCatalog(List<JSONObject> contacts) {
        List<String> catalog = new ArrayList<>();
        catalogIndex.clear();
        String preCatalog = "";

        for (int i = 0; i < contacts.size(); i++) {
            JSONObject contact = contacts.get(i);

            // An empty pinyin, for example of an empty name, counts as "#".
            String pinyin = (pinyinHelper.getPinyin(contact.optString("name")) + "#").substring(0, 1).toUpperCase();

            // Opens a group for the first contact or for a letter unlike the previous group's. For
            // pinyin starts 1, A, A, B the result is # at 0, A at 1, B at 3; a non-letter after
            // the first contact never opens a group.
            if (TextUtils.isEmpty(preCatalog)
                    || (pinyin.matches("[A-Z]")
                    && !preCatalog.equals(pinyin))) {
                try {
                    if (pinyin.matches("[A-Z]")) {
                        // Only the first contact of each group gets a catalog field, written into
                        // the same JSONObject that the list later shows.
                        contact.put("catalog", pinyin);

                        catalog.add(pinyin);

                        catalogIndex.put(pinyin, i);
                    } else {
                        contact.put("catalog", "#");

                        catalog.add("#");

                        catalogIndex.put("#", i);
                    }
                } catch (Exception e) {
                    handleException(e);
                }

                preCatalog = pinyin;
            }
        }

        sideBar.setIndexChar(catalog);
        sideBar.setVisibility(View.VISIBLE);
    }

    /**
     * 获取联系人列表
     */
    protected abstract List<JSONObject> getContacts() throws JSONException;

    @Override
    protected void onViewClick(View v) {
        try {
            super.onViewClick(v);

        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity data) {
        try {
            super.onNotifyUpdate(data);

            String tag = data.getNotifyTag();

            // A null tag makes the switch throw, which the catch passes to handleException;
            // notify_create does nothing here.
            switch (tag) {

                case "notify_create":
                    break;
            }

        } catch (Exception e) {
            handleException(e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.lyo_base_address_book);

        super.onCreate(savedInstanceState);
    }
}
