/*
 * Builds a centred toast whose custom view shows the message beside an icon chosen by Type.
 */
package base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.galrolor.clibrary.R;

import obj.CApplication;

import utils.ViewUtil;

import view.CImageView;
import view.CTextView;

public class BaseToast extends Toast {

    public BaseToast(Context context) {
        super(context);
    }

    public static BaseToast makeToast(String message, int length, Type type){
        // Uses the application context, so a toast can be made without an activity.
        BaseToast toast = new BaseToast(CApplication.context);
        toast.setDuration(length);
        View root = ViewUtil.inflate(R.layout.lyo_toast, null);
        CTextView textView = root.findViewById(R.id.tv_msg);
        CImageView imageView = root.findViewById(R.id.iv_toast);
        // Each of the three types sets its own drawable; Success is the last case, so it needs no
        // break.
        switch (type){
            case Warning:
                imageView.setImageResource(R.drawable.toast_warning);
                break;
            case Error:
                imageView.setImageResource(R.drawable.toast_error);
                break;
            case Success:
                imageView.setImageResource(R.drawable.toast_success);
        }
        textView.setText(message);
        // Measuring with UNSPECIFIED specs lets the view take its natural size before it is shown.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        root.measure(w, h);
        toast.setView(root);
        // Offsets of 0, 0 put the toast at the exact centre of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public enum Type{
        Success, Warning, Error
    }
}
