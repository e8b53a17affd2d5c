/*
 * Lets the user pick local photos, up to maxSelect, and returns them as a fragment result.
 * loadPhotos scans images grouped by folder, fills the folder list, hides it and shows the camera
 * folder, or else the first folder, in a three-column grid. Each grid cell shows its selection
 * toggle and becomes tappable only after its image loads; the toggle adds or removes the path in
 * selectedPhotos, which both the cells and the confirm button read. The top-bar text confirms with
 * result_ok and the selected paths, the back button cancels with result_cancel, and btnChoice
 * shows or hides the folder list, whose rows switch the grid to another folder.
 */
package com.galrolor.baselibrary.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.View;

import com.galrolor.baselibrary.R;

import entities.NotifyUpdateEntity;
import entities.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

import obj.CApplication;
import obj.HeaderFooterAdapter;
import obj.ViewHolderHelper;

import org.json.JSONException;

import utils.ImageScanner;
import utils.ViewVisibilityUtil;

import view.CImageView;
import view.CRecyclerView;
import view.CTextView;

public class PhotoGalleryFgm extends BaseFragment {
    /**
     * Created in loadDirectories only when at least one folder exists.
     */
    private HeaderFooterAdapter<PhotoDirectory> directoryAdapter;
    /**
     * Created by the first showDirectory call and reused afterwards, being cleared and refilled
     * for each folder.
     */
    private HeaderFooterAdapter<String> photoAdapter;
    private CRecyclerView directoryList, photoGrid;
    private CTextView selectedCountText;

    private List<PhotoDirectory> directories;
    /**
     * Paths ticked so far, in tick order; replaced by an empty list on each loadPhotos, so a
     * reload drops earlier picks.
     */
    private ArrayList<String> selectedPhotos;

    /**
     * With the default 0 every tick is refused, since size 0 >= 0, so setMaxSelect must be called
     * before the user picks.
     */
    private int maxSelect = 0;
    private int counter = 0;
    private float ratio = 0;

    /**
     * The first call also attaches the new adapter to photoGrid; later calls empty it before
     * adding the new folder's photos, so the grid never mixes folders.
     */
    private void showDirectory(final PhotoDirectory directory) {
        if (photoAdapter == null) {
            initPhotoAdapter();
        } else {
            photoAdapter.clear();
        }

        // 添加图片
        photoAdapter.add(directory.getPhotoes());
        photoAdapter.notifyDataSetChanged();
    }

    private void loadPhotos() {
        setLoading(true);
        selectedPhotos = new ArrayList<>();

        // When the scan finds no folder, the grid stays empty and photoAdapter stays null.
        loadDirectories();

        if (directories.size() > 0) {
            // The grid is shown first; the folder list stays hidden until btnChoice toggles it.
            directoryList.setVisibility(View.GONE);
            showDirectory(findCameraDirectory());
        }

        setLoading(false);
    }

    /**
     * Callers ensure directories is non-empty, since get(0) throws on an empty list. Matching
     * ignores case, so a folder named Camera or CAMERA wins over the first-folder fallback.
     */
    private PhotoDirectory findCameraDirectory() {
        PhotoDirectory defaultDir = directories.get(0);
        for (PhotoDirectory directory : directories) {
            if (directory.directory.equalsIgnoreCase("camera")) {
                return directory;
            }
        }

        return defaultDir;
    }

    private void initPhotoAdapter() {
        photoAdapter = new HeaderFooterAdapter<String>(CApplication.context,
                R.layout.cell_photo_gallery) {

            @Override
            public void setData(final int position, final ViewHolderHelper holder) {
                // Holders are reused, so the toggle is hidden first and only shown again once this
                // cell's image has loaded.
                holder.findView(R.id.v_gallery_choice).setVisibility(View.GONE);

                // While the grid flings fast the cell is cleared and left without a click
                // listener, so no image load starts for rows that scroll straight past.
                if (photoGrid.getRecyclerViewEvent().isFastFling()) {
                    ((CImageView) holder.findView(R.id.civ_gallery_cell)).setImageDrawable(null);
                    holder.findView(R.id.civ_gallery_cell).setOnClickListener(null);
                    return;
                }

                // Captured per binding; the listeners below close over this path and the position.
                final String photoPath = photoAdapter.getItem(position);

                ((CImageView) holder.findView(R.id.civ_gallery_cell)).setLoadImageCallback(
                        new CImageView.LoadImageCallback() {

                            @Override
                            public void onLoadSuccess(View view, Bitmap bitmap) {
                                holder.findView(R.id.v_gallery_choice).setVisibility(View.VISIBLE);
                                holder.findView(R.id.civ_gallery_cell).setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    if (isLoadBlocked()) {
                                                        return;
                                                    }

                                                    PhotoViewFgm fgm = new PhotoViewFgm();
                                                    // The viewer receives every path of the current
                                                    // folder plus the tapped position, not only the
                                                    // tapped photo.
                                                    fgm.setPhotos(photoAdapter.getList());
                                                    fgm.setLoadType(PhotoViewFgm.Type.Disk);
                                                    fgm.setCurrentIndex(position);
                                                    startFragment(fgm);

                                                } catch (Exception e) {
                                                    handleException(e);
                                                }
                                            }
                                        });

                                holder.findView(R.id.v_gallery_choice).setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    if (isLoadBlocked()) {
                                                        return;
                                                    }

                                                    // The view's selected flag and selectedPhotos change
                                                    // together. With maxSelect 3 and three picks,
                                                    // tapping a fourth cell only warns, while tapping a
                                                    // ticked one unticks it and the label then shows 2.
                                                    if (!view.isSelected()) {
                                                        if (selectedPhotos.size() >= maxSelect) {
                                                            showWarning(
                                                                    getString(R.string.str_constant_photo_select,
                                                                            maxSelect));
                                                            return;
                                                        }
                                                        view.setSelected(true);

                                                        selectedPhotos.add(photoPath);
                                                    } else {
                                                        view.setSelected(false);

                                                        // remove(Object) drops the first entry equal to this
                                                        // path.
                                                        selectedPhotos.remove(photoPath);
                                                    }

                                                    String text = getString(
                                                            R.string.str_constant_photo_selected,
                                                            selectedPhotos.size());
                                                    selectedCountText.setText(text);
                                                } catch (Exception e) {
                                                    handleException(e);
                                                }
                                            }
                                        });

                                // Restores the tick from selectedPhotos, because the reused view
                                // may still carry another photo's selected state.
                                if (selectedPhotos.contains(photoPath)) {
                                    holder.findView(R.id.v_gallery_choice).setSelected(true);
                                } else {
                                    holder.findView(R.id.v_gallery_choice).setSelected(false);
                                }
                            }

                            @Override
                            public void onLoadStart() {
                            }

                            @Override
                            public void onLoadFailed() {
                            }
                        });

                ((CImageView) holder.findView(R.id.civ_gallery_cell)).setImageUrl(photoPath);
            }
        };
        photoGrid.setAdapter(photoAdapter);
    }

    private void initDirectoryAdapter() {
        directoryAdapter = new HeaderFooterAdapter<PhotoDirectory>(getActivity(),
                R.layout.cell_photo_directory) {
            @Override
            public void setData(final int position, ViewHolderHelper holder) {
                try {
                    // Each row shows the folder name, its photo count and its first photo as
                    // cover; a folder with no photos makes get(0) throw, which the catch hands to
                    // handleException.
                    final PhotoDirectory directory = directoryAdapter.getItem(position);

                    ((CTextView) holder.findView(R.id.tv_um_mygallery_list_title)).setText(
                            directory.getDirectory());
                    ((CTextView) holder.findView(R.id.tv_um_mygallery_list_count)).setText(
                            getString(R.string.str_constant_photo_count,
                                    directory.getPhotoes().size()));
                    ((CImageView) holder.findView(R.id.civ_um_mygallery_list)).setImageUrl(
                            directory.getPhotoes().get(0));

                    holder.findView(R.id.lyo_app_content).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {
                                if (isLoadBlocked()) {
                                    return;
                                }

                                CImageView.cancelLoad();

                                // Hiding the list uncovers the grid, which showDirectory then
                                // clears and refills with the tapped folder.
                                ViewVisibilityUtil.hide(directoryList);
                                showDirectory(directory);
                            } catch (Exception e) {
                                handleException(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    handleException(e);
                }
            }
        };

        directoryList.setAdapter(directoryAdapter);
    }

    /* 加载相册目录列表 */
    private void loadDirectories() {
        // Rescanned on every call; with no folders the method stops before an adapter exists,
        // leaving directoryList without one.
        directories = ImageScanner.groupImagesByFolder(getActivity());

        if (directories.size() == 0) {
            return;
        }

        // A new adapter is built and attached on each scan, so rows from an earlier scan are not
        // kept.
        initDirectoryAdapter();

        for (PhotoDirectory directory : directories) {
            directoryAdapter.add(directory);
        }
        directoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity data) {
        try {
            super.onNotifyUpdate(data);

            String tag = data.getNotifyTag();

            // notify_create reloads the gallery, which also resets selectedPhotos; a null tag
            // throws and is handed to handleException.
            switch (tag) {

                case "notify_create":
                    loadPhotos();
                    break;
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    public void setMaxSelect(int num) {
        // Caps both the per-cell tick check and the confirm check.
        this.maxSelect = num;
    }

    @Override
    protected void initViews() throws JSONException {
        // Runs the base lookups first; rightText and leftButton are used below without null
        // checks, so this layout must contain both ids.
        super.initViews();

        setTopbarName(getString(R.string.str_constant_photo));

        directoryList = (CRecyclerView) findView(R.id.lv_um_photo_directory);

        findView(R.id.btnChoice).setOnClickListener(galleryClickListener);

        selectedCountText = (CTextView) findView(R.id.tvAmount);

        photoGrid = (CRecyclerView) findView(R.id.lv_um_photo);
        // Three photos per row.
        photoGrid.setLayoutManager(new GridLayoutManager(CApplication.context, 3));

        rightText.setText(getString(R.string.str_constant_confirm));
        rightText.setVisibility(View.VISIBLE);
        // Replaces the base clickListener on rightText, and on the next line the base back
        // listener, so both go through galleryClickListener and set a result before closing.
        rightText.setOnClickListener(galleryClickListener);

        leftButton.setOnClickListener(galleryClickListener);
    }

    private View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();

                if (id == R.id.btn_app_topbar_left) {
                    if (isLoadBlocked()) {
                        return;
                    }

                    // Back cancels with result_cancel and no data, even when photos are ticked.
                    PhotoGalleryFgm.this.setResult("result_cancel", null);
                    PhotoGalleryFgm.this.close();
                } else if (id == R.id.btn_app_topbar_right_txt) {
                    if (isLoadBlocked()) {
                        return;
                    }

                    // 点击完成
                    if (selectedPhotos.size() == 0) {
                        // Confirming with nothing ticked only warns and keeps the fragment open.
                        showWarning(getString(R.string.str_constant_photo_tips));
                        return;

                    } else if (selectedPhotos.size() > maxSelect) {
                        // Reached only when more than maxSelect paths are held, for example when
                        // setMaxSelect lowers the cap after picks were made, since each tick is
                        // already capped.
                        String tips = getString(R.string.str_constant_photo_select,
                                maxSelect);
                        showWarning(tips);
                        return;
                    }

                    // Success hands the selected paths, in tick order, to the caller with
                    // result_ok.
                    PhotoGalleryFgm.this.setResult("result_ok", selectedPhotos);
                    PhotoGalleryFgm.this.close();
                } else if (id == R.id.btnChoice) {
                    if (isLoadBlocked()) {
                        return;
                    }

                    if (directoryList != null) {
                        // btnChoice toggles the folder list: GONE becomes shown, and any other
                        // state hides it.
                        if (directoryList.getVisibility() == View.GONE) {
                            ViewVisibilityUtil.show(directoryList);
                        } else {
                            ViewVisibilityUtil.hide(directoryList);
                        }
                    }
                }

            } catch (Exception e) {
                handleException(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 定义布局方案
        setContentLayout(R.layout.lyo_photo_grally_fgm);

        super.onCreate(savedInstanceState);

        try {
            // Any failure from the scan or the adapters is reported through handleException, so
            // creation still completes.
            loadPhotos();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
