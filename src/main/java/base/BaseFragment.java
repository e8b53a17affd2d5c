/*
 * Base fragment that adds toast helpers, load-guard flags and access to the hosting BaseActivity.
 * The toast helpers resolve string resources and forward to ToastUtils. setBackInterceptor,
 * setExitToBackground and close cast getActivity to BaseActivity, so they need such a host.
 * onPause clears the activity's interceptor and marks the fragment paused, onResume clears the
 * mark, and isLoadBlocked combines that flag with skipLoad and loadedOnce.
 */
package base;

import android.os.Bundle;
import androidx.annotation.CallSuper;

import utils.Logger;
import utils.ToastUtils;

import view.CFragment;

public abstract class BaseFragment extends CFragment {

    protected boolean skipLoad = false;
    protected boolean loadedOnce = false;
    protected boolean paused = false;

    public void showToastRes(int res) {
        showToast(getString(res));
    }

      /**
   * 设置返回拦截
   *
   * @param backInterceptor 返回拦截器
   */
  public void setBackInterceptor(BaseActivity.BackInterceptor backInterceptor) {
    ((BaseActivity) getActivity()).setBackInterceptor(backInterceptor);
  }

    public void showToast(String text) {
        // Plain toasts use the success style.
        ToastUtils.showSuccess(text);
    }


  public void setExitToBackground(boolean exitToBackground) {
    ((BaseActivity) getActivity()).setExitToBackground(exitToBackground);
  }

    /**
     * True if any of the three flags is set, so a fragment that has loaded once stays blocked even
     * after it resumes. Subclasses can override each getter.
     */
    public boolean isLoadBlocked() {
        return isSkipLoad() || isLoadedOnce() || isPaused();
  }

  protected boolean isPaused() {
        return paused;
  }

    public void showErrorRes(int res) {
        showError(getString(res));
    }

    public synchronized void setLoading(boolean loading) {
    }

    protected boolean isSkipLoad() {
        return skipLoad;
    }

    public void showWarningRes(int res) {
        showWarning(getString(res));
    }

    public void showError(String text) {
        ToastUtils.showError(text);
    }

    public void showWarning(String text) {
        ToastUtils.showWarning(text);
    }

  protected boolean isLoadedOnce() {
    return loadedOnce;
  }

    /**
     * The activity's back interceptor is cleared before CFragment closes the fragment.
     */
    @Override
    public void close() {
        ((BaseActivity) getActivity()).setBackInterceptor(null);
        super.close();
    }

  public void finishActivity() {
    getActivity().finish();
  }

  public void finishAllActivities(){
      // Only a BaseActivity keeps the activity list; with any other host this does nothing.
      if(getActivity() instanceof  BaseActivity){
          BaseActivity baseActivity = (BaseActivity) getActivity();
          baseActivity.finishAll();
      }
  }
    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logTagMessages("current fragment is ", getClass().getSimpleName());
  }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        // Clearing it here means an interceptor set while this fragment was visible no longer
        // blocks back presses after the fragment pauses.
        setBackInterceptor(null);
        paused = true;
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }
}
