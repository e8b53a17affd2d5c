/*
 * Cycles through a list of strings in a TextSwitcher, showing each one for duration seconds with
 * push-up animations. Construction runs ViewAttrsHelper.setup before reading the styled
 * attributes, because readAttributes stores the text size in customAttrs and the view factory
 * later reads the pixel size back from it. A Handler drives the cycle: each message shows the next
 * string and schedules the one after it. setStringList restarts the cycle, and attaching or
 * detaching the view resumes or stops it.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import orm.AttrsHost;

import com.galrolor.clibrary.R;

import java.util.List;

import obj.CustomAttrs;

public class CTextSwitcher extends TextSwitcher implements AttrsHost.CustomAttrsHolder {



    private boolean attrsPending = true;
    private CustomAttrs customAttrs;
    private int duration; // 字符滚动 时间间隔
    /**
     * Counts the strings shown so far and is not reset when the list changes. The modulo in
     * handleMessage maps it into range, so a count of 7 over 3 strings shows index 1.
     */
    private int currentIndex = 0;
    private List<String> texts;
    private TextView textView;
    private int textColor;
    private int textSize = 26;
    private int gravity;
    /**
     * Color used when ts_textColor is missing.
     */
    private int defaultTextColor = Integer.MAX_VALUE;

    public CTextSwitcher(Context context) {
        super(context);
        initFromAttrs(context, null);
    }

    public CTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttrs(context, attrs);
    }

    private void initFromAttrs(Context context, AttributeSet attrs) {
        // Must come first: readAttributes calls customAttrs.setTextSize, so customAttrs has to be
        // set by this point.
        ViewAttrsHelper.setup(context, attrs, this);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CTextSwitcher);
        textColor = a.getColor(R.styleable.CTextSwitcher_ts_textColor, defaultTextColor);
        // Seconds between strings, 4 when unset.
        duration = a.getInteger(R.styleable.CTextSwitcher_duration, 4);
        textSize = a.getInteger(R.styleable.CTextSwitcher_ts_textSize, textSize);
        customAttrs.setTextSize(textSize);
        gravity = a.getInteger(R.styleable.CTextSwitcher_ts_gravity, Gravity.LEFT);

        // Each view the switcher makes is single-line, ends in an ellipsis and takes the gravity,
        // color and pixel size read above. textView keeps the most recently made one.
        setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                textView = new TextView(getContext());
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setSingleLine(true);
                textView.setGravity(gravity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        customAttrs.getTextSizePx());
                textView.setTextColor(textColor);
                return textView;
            }
        });
        setInAnimation(getContext(), R.anim.push_up_in);
        setOutAnimation(getContext(), R.anim.push_up_out);
        a.recycle();
    }


    @Override
    public CustomAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        attrsPending = ViewAttrsHelper.applyIfNeeded(this.customAttrs, attrsPending);
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        this.customAttrs.applyAttrs();
    }


    /**
     * Bound to the looper of the thread that creates the view. Message 0 is the only message used.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A null or empty list ends the cycle, because no next message is scheduled.
            if (texts != null && !texts.isEmpty()) {
                CTextSwitcher.this.setText(texts.get(currentIndex
                        % texts.size()));
                currentIndex++;
                // duration is in seconds, so 4 gives a 4000 ms delay.
                handler.sendEmptyMessageDelayed(0,duration * 1000);
            }
        }

    };

    public void setStringList(List<String> texts) {

        // The new list is shown from at once, and the counter carries on from its current value.
        this.texts = texts;

        // Dropping the pending message first keeps a single cycle running.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a cycle that onDetachedFromWindow stopped, with the next string.
        if (!handler.hasMessages(0))
            handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending message would keep the cycle, and this view, alive off the screen.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }
}
