/*
 * Full-screen photo pager. A caller passes the URL list through setPhotos before creation, and
 * onCreate closes at once if none was given. Otherwise it builds a looping, cached adapter whose
 * bindItem wires up each page's image and progress bar, starts the load and records the image view
 * by position. The notify_create notice adds every URL and jumps to currentIndex. Recorded image
 * views are released when the adapter destroys their page, and all remaining ones in onDestroy.
 */
package com.zaltetor.jzkmarketing.fragment.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.YApp;
import com.zaltetor.jzkmarketing.base.BaseFragment;

import entities.NotifyUpdateEntity;

import java.util.List;

import obj.CPagerAdapter;

import org.json.JSONException;

import uk.co.senab.photoview.PhotoViewAttacher;

import view.CImageView;
import view.CViewPager;

public class PhotoViewFgm extends BaseFragment {
	public static enum Type {
		Url, Disk;
	}

	/**
	 * 当前显示的图片的索引
	 */
	public int currentIndex = 0;
	private List<String> urls;
	private CViewPager pager;
	private CPagerAdapter<String> adapter;
	private Type type = Type.Url;
	private SparseArray<CImageView> imageViews = new SparseArray<>();
	private boolean looping = true;
	private boolean cached = true;
	private boolean topBarHidden = false;

	/**
	 * This dereferences pager, which initViews assigns, so initViews must already have run when
	 * onCreate reaches the call.
	 */
	private void initAdapter() {
		adapter = new CPagerAdapter<String>(YApp.instance, R.layout.cell_photo_view) {

			@Override
			public void bindItem(ViewGroup container, View view, final int position) {
				final CImageView image = view.findViewById(R.id.iv_app_photo);
				final ProgressBar progress = view.findViewById(R.id.pb_app);
				String url = urls.get(position);
				// A tap on the photo and a click anywhere on the page both close the viewer.
				image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						PhotoViewFgm.this.close();
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoViewFgm.this.close();
					}
				});

				// While loading, the spinner shows and the image is hidden. On success the
				// attacher is updated so zoom fits the new bitmap. On failure both the spinner and
				// the image are hidden.
				image.setLoadImageCallback(new CImageView.LoadImageCallback() {
					@Override
					public void onLoadComplete(View view, Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);
						image.getPhotoViewAttacher().update();
					}

					@Override
					public void onLoadFailed() {
						progress.setVisibility(View.GONE);
						image.setVisibility(View.GONE);
					}

					@Override
					public void onLoadStart() {
						progress.setVisibility(View.VISIBLE);
						image.setVisibility(View.GONE);
					}
				});

				if (type == Type.Url)
					image.setImageUrl(url);
				else if (type == Type.Disk)
					image.setImageUrl(url);
				// append stores this view under its position. Binding the same position again
				// replaces the earlier entry.
				imageViews.append(position, image);
			}
		};
		adapter.setLooping(looping);
		adapter.setCached(cached);
		adapter.setDestroyCallback(new CPagerAdapter.DestroyCallback() {
			@Override
			public void onItemDestroyed(int position, Object view) {
				// The identity check makes a destroyed page release only its own image. If the
				// position now maps to a different view, that entry is kept.
				if (imageViews.indexOfKey(position) > -1 && ((View) view).findViewById(R.id.iv_app_photo) == imageViews.get(position)) {
					imageViews.get(position).release();
					imageViews.remove(position);
				}
			}
		});
		pager.setAdapter(adapter);
	}

	/**
	 * Each call adds every URL again. With an empty list the adapter is not notified and the pager
	 * does not move.
	 */
	private void refreshPages() {
		for (String url : urls) {
			adapter.addItem(url);
		}
		if (adapter.getCount() == 0)
			return;
		adapter.notifyDataSetChanged();
		// Passing false jumps to currentIndex without the smooth scroll animation.
		pager.setCurrentItem(currentIndex, false);
	}

	public void setPhotos(List<String> urls) {
		this.urls = urls;
	}

	@Override
	public void onNotifyUpdate(NotifyUpdateEntity notify) {
		try {
			super.onNotifyUpdate(notify);
			String tag = notify.getNotifyTag();
			switch (tag) {
			case "notify_create":
				refreshPages();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	protected void initViews() throws JSONException {
		super.initViews();
		pager = (CViewPager) findView(R.id.vp_app_photoView);
		findView(R.id.lyo_app_top).setVisibility(topBarHidden ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With no URLs the screen closes at once. Base onCreate still runs before returning, but
		// no layout is set and no adapter is built.
		if (urls == null) {
			close();
			super.onCreate(savedInstanceState);
			return;
		}
		this.setContentLayout(R.layout.lyo_photo_view_fgm);
		super.onCreate(savedInstanceState);
		if (type == Type.Disk || type == Type.Url)
			initAdapter();
	}

	@Override
	public void onDestroy() {
		// This releases every image still recorded, covering pages the adapter never destroyed.
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(imageViews.keyAt(i)).release();
		}
		imageViews.clear();
		// After the releases, a collection and finalization are requested to reclaim bitmap
		// memory.
		System.gc();
		System.runFinalization();
		super.onDestroy();
	}
}
