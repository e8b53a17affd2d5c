/*
 * A vertical index bar that draws a list of labels, one per fixed 18dp row, and reports the label
 * under the finger. dispatchTouchEvent turns the touch y position into a list index and stores it
 * in selectedIndex. It then notifies the listener and shows the chosen label in an optional
 * CTextView, and onDraw highlights the entry at selectedIndex. onMeasure derives the height from
 * the list length, so replacing the list needs a new layout pass.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import utils.ViewUtil;

public class CSideBar extends CView {

    /**
     * The default holds 26 letters plus "#". Arrays.asList makes a fixed-size list, so replace the
     * entries through setIndexChar rather than adding to this list.
     */
    public      List<String>            indexChars    = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");
    /**
     * -1 means no entry is highlighted. onDraw compares each row index against this value.
     */
    private     int                     selectedIndex = -1;
    private     int                     defaultIndex  = 0;
    private     Paint                   paint         = new Paint();
    private     CTextView               textView;
    private     OnLetterChangedListener listener;

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    public CSideBar(Context context) {
        super(context);
    }

    public CSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelect = selectedIndex;
        // Maps the touch position onto the index list
        final int newSelect = (int) Math.floor(y / getHeight() * indexChars.size());
        // With the default 27 entries, a touch halfway down gives floor(0.5 * 27) = 13, the entry
        // "N". A touch above the top gives a negative index, and one at or past the bottom gives
        // 27 or more; the range check below ignores both.
        switch (action) {
            // Lifting the finger, or a parent taking the gesture, clears the highlight and hides
            // the letter preview; other actions go through the default branch.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00ffffff));
                selectedIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }
                break;
            default:
                // The listener fires only when the entry changes, so dragging within one row
                // reports once.
                if (oldSelect != newSelect) {
                    if (newSelect >= 0 && newSelect < indexChars.size()) {
                        if (listener != null) {
                            listener.onLetterChanged(indexChars.get(newSelect));
                        }
                        if (textView != null) {
                            textView.setText(indexChars.get(newSelect));
                            textView.setVisibility(VISIBLE);
                        }
                        selectedIndex = newSelect;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true without calling the base dispatch consumes every event, so onTouchEvent
        // and any touch listener never run for this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // This row height matches the 18dp per entry used by onMeasure, so the rows fill the
        // measured height exactly.
        int height = ViewUtil.dpToPx(getContext(), 18.0F);
        int i = 0;

        while (i < indexChars.size()) {
            paint.setColor(Color.parseColor("#323232"));
            paint.setAntiAlias(true);
            paint.setTextSize(ViewUtil.dpToPx(getContext(), 14.0F));
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#FFE861"));
                paint.setFakeBoldText(true);
            }
            // Centres each label horizontally. y puts the baseline at the bottom of row i, so
            // entry 0 is drawn with its baseline at 18dp.
            float x = 0.0F + (width / 2) - paint.measureText(indexChars.get(i)) / 2.0F;
            float y = 0.0F + height * i + height;
            canvas.drawText(indexChars.get(i), x, y, paint);
            // reset clears the highlight colour and bold flag, which is why colour, anti-aliasing
            // and text size are set again at the top of every pass.
            paint.reset();
            ++i;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height fits all index entries: the row height times the entry count.
        setMeasuredDimension(getMeasuredWidth(), ViewUtil.dpToPx(getContext(), 18.0F) * indexChars.size());
    }

    /**
     * requestLayout is needed because the measured height depends on the list length, and
     * invalidate redraws the new entries. selectedIndex is left as it was.
     */
    public void setIndexChar(List<String> indexChars) {
        this.indexChars = indexChars;
        requestLayout();
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Optional preview that shows the current label while a finger moves over the bar and is
     * hidden on release or cancel.
     */
    public void setTextView(CTextView textView) {
        this.textView = textView;
    }
}
