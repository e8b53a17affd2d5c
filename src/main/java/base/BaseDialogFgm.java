/*
 * Dialog fragment base whose view is inflated once from getLayoutId and then reused for every
 * onCreateView. onStart makes the window full width, content height, transparent and lightly
 * dimmed, then lets the subclass adjust it through configureWindow.
 */
package base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

import utils.ViewUtil;

public abstract class BaseDialogFgm extends DialogFragment {

    String tag = getClass().getName();

    public abstract int getLayoutId();

    /**
     * This runs during construction, before subclass fields are initialised, so getLayoutId must
     * not depend on them.
     */
    public View rootView = ViewUtil.inflate(getLayoutId(), null);

    public View findView(int id){
        return rootView.findViewById(id);
    }

    public void showDialog(FragmentManager fg){
        // The class name serves as the fragment tag.
        show(fg, tag);
    }
    public abstract void configureWindow(@NotNull Window window);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // A dimAmount of 0.1 darkens what lies behind the dialog by ten percent.
        params.dimAmount = 0.1f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Called last, so a subclass can override the size and dim set above.
        configureWindow(window);
    }

}
