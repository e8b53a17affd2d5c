/*
 * Shows a dialog as a view laid over the activity's content frame, not as a separate window. The
 * constructor inflates the layout and makes a tap on the root view call onBackgroundClick. show
 * adds the view to the content frame and, in a BaseActivity, installs a back interceptor, which
 * dismiss removes again.
 */
package base;

import android.app.Activity;
import androidx.annotation.IdRes;
import android.view.View;
import android.widget.FrameLayout;

import com.galrolor.clibrary.R;

/**
 * 显示方法为{@link #show()}
 * <p>
 * 如果想改变其layout再建一个构造器即可
 */

public abstract class BaseDialog {

    @SuppressWarnings("unused")
    public View rootView;
  public View contentView;
  protected FrameLayout parentLayout;
  protected Activity activity;
    private boolean cancelable = true;

  protected BaseDialog(Activity activity, int layoutResId) {
      rootView = View.inflate(activity, layoutResId, null);
      // The layout is expected to contain lyo_dialog_content; otherwise contentView is null.
      contentView = rootView.findViewById(R.id.lyo_dialog_content);
      // backgroundClickListener is declared below, but field initialisers run before this
      // constructor body, so it is already set here.
      rootView.setOnClickListener(backgroundClickListener);
        this.activity = activity;
  }

  protected View.OnClickListener backgroundClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onBackgroundClick();
    }
  };

  @SuppressWarnings("unused")
    public final View findChildView(@IdRes int resId) {
      return rootView.findViewById(resId);
  }

  public void show() {
    if (parentLayout == null) {
      parentLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }
    // Removing first lets show be called repeatedly, because adding a view that already has a
    // parent would throw.
    parentLayout.removeView(rootView);
    parentLayout.addView(rootView);
      if (activity instanceof BaseActivity) {
          ((BaseActivity) activity).setBackInterceptor(new BaseActivity.BackInterceptor() {
              @Override
              public boolean allowBack() {
                  // With cancel disabled, the back press goes ahead as usual. Otherwise it is
                  // consumed and handled like a background tap.
                  if (!cancelable) {
                      return true;
                  } else {
                      onBackgroundClick();
                  }
                  return false;
              }
          });
      }
    }

  public void onBackgroundClick() {
  }

  public void dismiss() {
    parentLayout.removeView(rootView);
      if (activity instanceof BaseActivity) {
          ((BaseActivity) activity).setBackInterceptor(null);
      }
  }


    public void disableCancel() {
        cancelable = false;
        // Removing the listener means taps outside the content no longer reach onBackgroundClick.
        rootView.setOnClickListener(null);
  }
}
