/*
 * Pages through a list of image URLs, one CImageView per page, and moves one page on every
 * SLIDE_DELAY milliseconds through a Runnable that reposts itself. setImages copies the URLs,
 * installs a fresh adapter and restarts the timer. A click reports the tapped page index to the
 * listener. Both constructors set up the bind attributes through ViewAttrsHelper. Detaching from
 * the window cancels the timer, and only a later setImages starts it again.
 */
package uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bind.obj.BindAttrs;

import java.util.ArrayList;
import java.util.List;

import orm.AttrsHost;

import view.CImageView;
import view.ViewAttrsHelper;

/**
 * Image carousel: shows one image per page and moves to the next page every few seconds,
 * wrapping from the last image to the first.
 */
public class AutoSlideView extends ViewPager implements AttrsHost.BindAttrsHolder {
    /**
     * Milliseconds between automatic page moves, as passed to postDelayed.
     */
    private static final long SLIDE_DELAY = 3000;

    private BindAttrs bindAttrs;
    private List<String> images = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    private Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // The next index wraps modulo the count: with 4 images, page 3 goes to (3 + 1) % 4
                // = 0, which scrolls back across the pages to the first.
                setCurrentItem((getCurrentItem() + 1) % images.size(), true);
            }
            // Reposts on every tick, even with one image or none, so the timer keeps running until
            // removeCallbacks stops it.
            postDelayed(this, SLIDE_DELAY);
        }
    };

    public AutoSlideView(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public AutoSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewAttrsHelper.setup(context, attrs, this);
    }

    public void setImages(final Context context, List<String> urls) {
        // The URLs are copied, so later changes to the caller's list do not change the pages the
        // adapter counts.
        images = new ArrayList<>(urls);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                CImageView imageView = new CImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageUrl(images.get(position));
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // position is fixed when the page is made and is also that image's
                            // index in images.
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Removing the pending tick first leaves only one in the queue, so calling setImages again
        // does not speed up the sliding.
        removeCallbacks(slideTask);
        postDelayed(slideTask, SLIDE_DELAY);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(slideTask);
        super.onDetachedFromWindow();
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
