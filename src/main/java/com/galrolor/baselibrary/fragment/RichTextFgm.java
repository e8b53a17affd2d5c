package com.galrolor.baselibrary.fragment;

import android.os.Bundle;

import com.galrolor.baselibrary.R;

import entities.NotifyUpdateEntity;

import view.CWebView;

/**
 * Shows the HTML in htmlContent with title as the bar name once "notify_create" arrives; both
 * are given with setTitle and setHtmlContent before the fragment is opened.
 */
public class RichTextFgm extends BaseFragment {

    private String title, htmlContent;

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity notifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity);
            String notifyTag = notifyUpdateEntity.getNotifyTag();
            switch (notifyTag) {
                case "notify_create":
                    setTopbarName(title);
                    ((CWebView) findView(R.id.wb_app)).loadHtml(htmlContent);
                    break;
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.lyo_rich_text_fgm);
        super.onCreate(savedInstanceState);
    }

}
