/*
 * Shows a title and an HTML body given through setTitle and setContent. On the notify_create
 * notice it sets the top bar name and loads the body into the page's CWebView. Both setters must
 * be called before that notice, because the values are read only then.
 */
package com.zaltetor.jzkmarketing.fragment.common;

import android.os.Bundle;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.base.BaseFragment;

import entities.NotifyUpdateEntity;

import view.CWebView;

public class RichTextFgm extends BaseFragment {

    private String title;
    private String content;

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity notify) {
        try {
            super.onNotifyUpdate(notify);
            String tag = notify.getNotifyTag();
            switch (tag) {
                case "notify_create":
                    // If the title or content is still null here, that null is what gets applied,
                    // since nothing checks it.
                    setTopbarName(title);
                    ((CWebView) findView(R.id.wb_app)).loadHtml(content);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentLayout(R.layout.lyo_rich_text_fgm);
        super.onCreate(savedInstanceState);
    }
}
