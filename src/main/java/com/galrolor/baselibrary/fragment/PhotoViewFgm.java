/*
 * Shows a list of photo addresses as swipeable full-screen pages that close on tap and can save a
 * photo on long press. Callers give the list, start index and load type through the setters before
 * the fragment is created. onCreate then builds the pager adapter, which needs the pager that
 * initViews finds. When "notify_create" arrives, refreshPhotos fills the adapter and jumps to the
 * start page, and each bound image view is kept by position so it can be released when its page is
 * destroyed, or all at once in onDestroy.
 */
package com.galrolor.baselibrary.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galrolor.baselibrary.R;
import com.galrolor.baselibrary.dialog.ConfirmDialog;

import entities.NotifyUpdateEntity;

import java.util.List;

import obj.CApplication;
import obj.CPagerAdapter;

import org.json.JSONException;

import uk.co.senab.photoview.PhotoViewAttacher;
import view.CImageView;
import view.CViewPager;

public class PhotoViewFgm extends BaseFragment {

    public enum Type {
        /**
         * 网络加载
         */
        Url,
        /**
         * 本地加载
         */
        Disk
    }

    /**
     * Page that refreshPhotos selects, jumped to without a scroll animation.
     */
    public int currentIndex = 0;

    private CViewPager viewPager;

    private List<String> photoList;

    private CPagerAdapter<String> adapter;

    /**
     * Read each time a page is bound, so a change affects only pages bound afterwards.
     */
    public boolean saveOnLongClick = true;

    private Type loadType = Type.Url;

    /**
     * Maps an adapter position to the image view bound there; entries leave the map through the
     * destroy callback or onDestroy, each released once.
     */
    private SparseArray<CImageView> imageViews = new SparseArray<>();

    /**
     * looping and cached are handed to the adapter in setupAdapter; hideTopBar is read once in
     * initViews.
     */
    private boolean looping = true, cached = true, hideTopBar = false;

    private void setupAdapter() {
        adapter = new CPagerAdapter<String>(CApplication.instance, R.layout.cell_photo_view) {
            @Override
            public void bindItem(ViewGroup container, View itemView, int position) {
                final CImageView imageView = itemView.findViewById(R.id.iv_app_photo);
                final ProgressBar bar = itemView.findViewById(R.id.pb_app);
                String url = photoList.get(position);
                // A tap on the photo itself closes the screen, as does a click on the rest of the
                // page below.
                imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                    @Override
                    public void onViewTap(View view, float x, float y) {
                        close();
                    }
                });
                if (saveOnLongClick) {
                    imageView.setOnViewLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // The dialog asks before saving; its confirm button saves under the
                            // current time in milliseconds as the name, so two saves get different
                            // names unless made in the same millisecond.
                            ConfirmDialog
                                    .create(getActivity(), getString(R.string.str_constant_photo_save),
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    if (imageView.savePhoto("" + System.currentTimeMillis())) {
                                                        showToastRes(R.string.str_constant_photo_save_success);
                                                    } else {
                                                        showErrorRes(R.string.str_constant_photo_save_fail);
                                                    }
                                                }
                                            }).show();
                            // Returning false leaves the long click unconsumed.
                            return false;
                        }
                    });
                }
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
                // Load events keep the page spinner and the fragment's loading state in step:
                // start shows both, and success or failure hides both.
                imageView.setLoadImageCallback(new CImageView.LoadImageCallback() {
                    @Override
                    public void onLoadStart() {
                        // The spinner change is posted to the UI thread, while setLoading is
                        // called on whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                bar.setVisibility(View.VISIBLE);
                            }
                        });
                        setLoading(true);
                    }

                    @Override
                    public void onLoadSuccess(View view, Bitmap bitmap) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                bar.setVisibility(View.GONE);
                            }
                        });
                        // Lets the zoom handler recompute its bounds for the newly loaded bitmap.
                        imageView.getPhotoViewAttacher().update();
                        setLoading(false);
                    }

                    @Override
                    public void onLoadFailed() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                bar.setVisibility(View.GONE);
                            }
                        });
                        setLoading(false);
                    }

                });
                // Both load types hand the string to setImageUrl.
                if (loadType == Type.Url) {
                    imageView.setImageUrl(url);
                } else if (loadType == Type.Disk) {
                    imageView.setImageUrl(url);
                }
                // Recorded after binding so the destroy callback and onDestroy can release it;
                // append replaces an entry already held at this position.
                imageViews.append(position, imageView);
            }
        };
        adapter.setLooping(looping);
        adapter.setCached(cached);
        adapter.setDestroyCallback(new CPagerAdapter.DestroyCallback() {

            @Override
            public void onItemDestroyed(int position, Object view) {
                // Guards against positions that were never bound or were already released, so
                // release is never called twice for one entry, and against the entry of another
                // page of the same photo (a looping pager), which may be the one shown.
                if (imageViews.indexOfKey(position) > -1 && ((View) view).findViewById(R.id.iv_app_photo) == imageViews.get(position)) {
                    // Released before removal, so the map never holds a released view.
                    imageViews.get(position).release();
                    imageViews.remove(position);
                }
            }
        });
        viewPager.setAdapter(adapter);
    }

    private void refreshPhotos() {
        // Appends without clearing the adapter, so each call adds the whole list again.
        for (String photo : this.photoList) {
            this.adapter.addItem(photo);
        }
        // An empty list leaves the pager untouched: no refresh and no jump to currentIndex.
        if (adapter.getCount() == 0) {
            return;
        }
        this.adapter.notifyDataSetChanged();
        this.viewPager.setCurrentItem(currentIndex, false);
    }

    public void setLoadType(Type loadType) {
        this.loadType = loadType;
    }

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity notifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity);
            String notifyTag = notifyUpdateEntity.getNotifyTag();
            // A null tag makes the switch throw, which the catch below passes to handleException;
            // any tag other than "notify_create" is ignored.
            switch (notifyTag) {
                case "notify_create":
                    refreshPhotos();
                    break;
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void setPhotos(List<String> photos) {
        this.photoList = photos;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    protected void initViews() throws JSONException {
        super.initViews();
        viewPager = (CViewPager) findView(R.id.vp_app_photoView);
        View topBar = findView(R.id.lyo_app_top);
        topBar.setVisibility(hideTopBar ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without photos there is nothing to show: the screen closes without a layout, so
        // nothing is set up and "notify_create" is never sent.
        if (photoList == null) {
            close();
            super.onCreate(savedInstanceState);
            return;
        }
        setContentLayout(R.layout.lyo_photo_view_fgm);
        super.onCreate(savedInstanceState);
        // True for both enum values; only a null given to setLoadType skips building the adapter.
        if (loadType == Type.Disk || loadType == Type.Url) {
            setupAdapter();
        }
    }

    @Override
    public void onDestroy() {
        // Releases every view still tracked, then empties the map so none is released again.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(imageViews.keyAt(i)).release();
        }
        imageViews.clear();
        // Asks the runtime to collect and finalize now, after the image views have been released.
        System.gc();
        System.runFinalization();
        super.onDestroy();
    }


}
