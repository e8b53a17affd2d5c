/*
 * Lets the user pick a video frame with a seek bar whose units are milliseconds. setVideoPath must
 * come before initViews, which opens the retriever, sizes the bar to the duration and shows a
 * first frame. Every programmatic progress change and every end of a drag fetches a new frame into
 * currentFrame. If pick was pressed, onDestroy writes that frame out before it releases the
 * retriever.
 */
package com.galrolor.baselibrary.fragment;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.belmero.java.util.ValueConverter;

import com.galrolor.baselibrary.R;
import com.galrolor.baselibrary.constant.Constant;

import io.CFile;

import java.util.UUID;

import org.json.JSONException;

import utils.BitmapUtil;

import view.CImageView;
import view.CSeekBar;

/**
 * Lets the user step through a video and pick one frame; after pick, the frame shown last is
 * written out as the result when the fragment is destroyed.
 */
public class VideoPreviewFgm extends base.BaseFragment {

    private String videoPath;

    private CImageView previewImage;

    private Bitmap currentFrame;

    private CSeekBar seekBar;

    private MediaMetadataRetriever retriever;

    /**
     * stepMs is the move per decrease or increase press; maxProgress is the duration in
     * milliseconds.
     */
    private int stepMs = 1000, maxProgress;

    private boolean picked;

    private void showFrameAt(int ms) {
        // The retriever takes microseconds, so 2500 ms becomes 2,500,000, and the long multiply
        // keeps long videos from overflowing int. The closest sync frame may lie some way from the
        // exact time.
        currentFrame = retriever.getFrameAtTime(ms * 1000L,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        previewImage.setImageBitmap(currentFrame);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        int progress = seekBar.getProgress();
        int id = v.getId();
        if (id == R.id.btn_base_decrease) {
            // Clamped at zero: from 400, a decrease gives -600, which becomes 0.
            int newProgress = progress - stepMs;
            newProgress = newProgress < 0 ? 0 : newProgress;
            // setProgress fires onProgressChanged with fromUser false, which shows the frame at
            // the new position.
            seekBar.setProgress(newProgress);
        } else if (id == R.id.btn_base_increase) {
            int newProgress = progress + stepMs;
            // Clamped at the end: from 12000 with a 12500 duration, an increase gives 12500, not
            // 13000.
            newProgress = newProgress > maxProgress ? maxProgress : newProgress;
            seekBar.setProgress(newProgress);
        } else if (id == R.id.btn_base_pick) {
            picked = true;
            close();
        }
    }

    @Override
    protected void initViews() throws JSONException {
        super.initViews();
        previewImage = (CImageView) findView(R.id.iv_base_preview);
        seekBar = (CSeekBar) findView(R.id.skb_base_progress);
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // The duration in milliseconds, so 12.5 s gives 12500.
        maxProgress = ValueConverter.toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0L).intValue();
        seekBar.setMax(maxProgress);
        findView(R.id.btn_base_pick).setOnClickListener(clickListener);
        findView(R.id.btn_base_decrease).setOnClickListener(clickListener);
        findView(R.id.btn_base_increase).setOnClickListener(clickListener);
        // First frame at half a second, or at 0 for a clip shorter than 500 ms.
        showFrameAt(maxProgress < 500 ? 0 : 500);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag fetches a frame only when the touch is released, so it does not decode
                // one frame per step.
                showFrameAt(VideoPreviewFgm.this.seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by the user mid-drag are skipped here and handled by
                // onStopTrackingTouch.
                if (!fromUser) {
                    showFrameAt(progress);
                }
            }
        });
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.fgm_base_video_preview);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        try {
            // The inner finally releases the retriever and calls super even if saving fails; the
            // outer catch then rethrows the failure unchanged.
            try {
                // Only a pick sends the frame back, as "result_ok"; leaving otherwise sends nothing.
                if (picked) {
                    CFile temp = new CFile(Constant.SD_APP_TEMP,
                            UUID.randomUUID().toString() + ".png");
                    BitmapUtil.saveBitmapAsPng(currentFrame, temp);
                    setResult("result_ok", temp);
                }
            } finally {
                retriever.release();
                super.onDestroy();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is.
        throw (T) thrown;
    }

}
