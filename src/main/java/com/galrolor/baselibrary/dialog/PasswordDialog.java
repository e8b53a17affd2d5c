/*
 * Key taps append to one StringBuilder, and refresh redraws all six boxes from its length; delete
 * and clear shrink it and redraw. The blink runnable reposts itself every 500 ms on the main
 * looper until stop removes it, and stop also clears every box's selected state.
 */
package com.galrolor.baselibrary.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galrolor.baselibrary.R;

import view.CTextView;

/**
 * A six-digit PIN pad. Each digit shows as a dot in one of six CTextViews (the dialog's own, or
 * those given with setPwdViews); the sixth digit hands the PIN to the listener. While started, the
 * box for the next digit blinks through its selected state.
 */
public class PasswordDialog extends BottomDialog {

    private static final int LENGTH = 6;

    private static final int[] KEY_IDS = {R.id.btn_pwd_0, R.id.btn_pwd_1, R.id.btn_pwd_2, R.id.btn_pwd_3,
            R.id.btn_pwd_4, R.id.btn_pwd_5, R.id.btn_pwd_6, R.id.btn_pwd_7, R.id.btn_pwd_8, R.id.btn_pwd_9};

    /**
     * Must hold six views: refresh, blink and stop index it from 0 to 5.
     */
    private CTextView[] pwdViews;

    /**
     * The digits typed so far; its length is also the index of the next box to fill.
     */
    private StringBuilder password = new StringBuilder();

    private PasswordListener listener;

    private View closeButton;

    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean blinkOn;

    private Runnable blink = new Runnable() {
        @Override
        public void run() {
            // Flips on each run, so the next box is selected for 500 ms and unselected for the
            // next 500 ms.
            blinkOn = !blinkOn;
            for (int i = 0; i < LENGTH; i++) {
                // Only the box at password.length() can light up; with all six digits typed no
                // index matches, so nothing blinks.
                pwdViews[i].setSelected(blinkOn && i == password.length());
            }
            handler.postDelayed(this, 500);
        }
    };

    public PasswordDialog(Activity activity) {
        super(activity, R.layout.dialog_base_password);
        // setPwdViews also calls refresh, so the boxes start empty.
        setPwdViews((CTextView) findChildView(R.id.tv_pwd_1), (CTextView) findChildView(R.id.tv_pwd_2),
                (CTextView) findChildView(R.id.tv_pwd_3), (CTextView) findChildView(R.id.tv_pwd_4),
                (CTextView) findChildView(R.id.tv_pwd_5), (CTextView) findChildView(R.id.tv_pwd_6));
        closeButton = findChildView(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Key i types the digit i, so KEY_IDS must stay in order from 0 to 9.
        for (int i = 0; i < KEY_IDS.length; i++) {
            final String digit = String.valueOf(i);
            findChildView(KEY_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input(digit);
                }
            });
        }
        findChildView(R.id.btn_pwd_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete on an empty PIN does nothing.
                if (password.length() > 0) {
                    password.deleteCharAt(password.length() - 1);
                    refresh();
                }
            }
        });
    }

    private void input(String digit) {
        // Once six digits are in, further keys are ignored until delete or clear.
        if (password.length() >= LENGTH) {
            return;
        }
        password.append(digit);
        refresh();
        // The listener fires once, on the sixth digit; the PIN stays full, so a retry needs clear.
        // Typing 1, 2, 3, 4, 5, 6 hands "123456".
        if (password.length() == LENGTH && listener != null) {
            listener.onComplete(password.toString());
        }
    }

    private void refresh() {
        for (int i = 0; i < LENGTH; i++) {
            pwdViews[i].setText(i < password.length() ? "●" : "");
        }
    }

    /**
     * Shows the digits in these views instead of the dialog's own.
     */
    public void setPwdViews(CTextView v1, CTextView v2, CTextView v3, CTextView v4, CTextView v5, CTextView v6) {
        // Replaces the views; the old ones keep whatever dots and selected state they had.
        pwdViews = new CTextView[]{v1, v2, v3, v4, v5, v6};
        refresh();
    }

    public View getCloseButton() {
        return closeButton;
    }

    public String getPassword() {
        return password.toString();
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the PIN.
     */
    public void clear() {
        password.setLength(0);
        refresh();
    }

    /**
     * Starts the blink of the next box.
     */
    public void start() {
        // Removing first keeps a second start from running two loops, which would flip blinkOn
        // twice per period.
        handler.removeCallbacks(blink);
        handler.post(blink);
    }

    /**
     * Stops the blink.
     */
    public void stop() {
        handler.removeCallbacks(blink);
        // blinkOn keeps its last value, so the next start resumes flipping from it.
        for (CTextView view : pwdViews) {
            view.setSelected(false);
        }
    }

    public interface PasswordListener {
        void onComplete(String password);
    }
}
