/*
 * Hosts a single root fragment in a CFrameLayout content view and routes back presses, permission
 * results and layout listening through the activity. onCreate inflates the root layout and gives
 * it the container id. On a fresh start only, it also adds the fragment returned by
 * createRootFragment. Each created activity stays in a static list until onDestroy, so finishAll
 * can close them together. onBackPressed first asks the optional BackInterceptor. With an empty
 * back stack and exitToBackground set, it moves the task to the background instead of going back.
 */
package base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.galrolor.clibrary.R;

import java.util.ArrayList;
import java.util.List;

import utils.ClipboardUtils;
import utils.Logger;
import utils.ViewUtil;

import view.CFrameLayout;

/**
 * 一般不要继承该类，核心逻辑都在{@link BaseFragment}中，继承它
 * 继承该类必须初始化首fragment {@link #createRootFragment()}
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Root layout of the most recently resumed activity, set in onResume.
     */
    public static View currentView;
    /**
     * Every activity between its onCreate and onDestroy, emptied by finishAll.
     */
    private static List<Activity> activityStack = new ArrayList<>();
    protected CFrameLayout rootLayout;//首fragment root
    protected BackInterceptor backInterceptor;//返回拦截器
    protected boolean exitToBackground = false;//是否退出到后台
    public Fragment fragment;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;//全局布局监听器
    private PermissionListener permissionListener;
    private boolean fullscreen = false;
    private boolean stopped = false;
    private boolean paused = false;
    private boolean canRotate = true;

    private void addRootFragment(Fragment fragment) {
        if (getFragmentManager() == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.rl_fgm_root, fragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved when
        // this runs.
        transaction.commitAllowingStateLoss();
    }

    @SuppressLint("ResourceType")
    private void initRootView() {
        rootLayout = (CFrameLayout) LayoutInflater.from(this).inflate(R.layout.lyo_fgm_root, null);
        // The id must be set before addRootFragment, which adds the root fragment into this container.
        rootLayout.setId(R.id.rl_fgm_root);
        setContentView(rootLayout);
        initLayoutListener();

        // FLAG_TRANSLUCENT_STATUS lets the content draw under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void setBackInterceptor(BackInterceptor backInterceptor) {
        this.backInterceptor = backInterceptor;
    }

    protected abstract Fragment createRootFragment();

    public void setExitToBackground(boolean exitToBackground) {
        this.exitToBackground = exitToBackground;
    }

    @Override
    public void onBackPressed() {
        // An interceptor that returns false consumes the press entirely, so neither the back stack
        // nor the task is touched.
        if (backInterceptor != null && !backInterceptor.allowBack()) {
            return;
        }

        if (getFragmentManager().getBackStackEntryCount() == 0 && exitToBackground) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logTagMessages("current activity is ", getClass().getName());

        initRootView();

        // Skipped when restoring, because the fragment manager re-creates the saved root fragment
        // itself; adding it here as well would stack a second copy.
        if (savedInstanceState == null) {
            addRootFragment(createRootFragment());
        }
        activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionListener != null) {
            permissionListener.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkNetwork();

        paused = false;
        stopped = false;
        currentView = rootLayout;
    }

    public interface BackInterceptor {
        boolean allowBack();
    }

    public interface PermissionListener {
        //授权结果
        void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    //注册布局监听器
    public void registerLayoutListener() {
        try {
            // Needs the listener created by initLayoutListener, which onCreate calls. Any
            // exception while adding it is ignored.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } catch (Exception ignore) {
        }

    }

    protected void initLayoutListener() {
        try {
            layoutListener = ViewUtil.createLayoutListener(this, rootLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishAll() {
        // finish only schedules destruction, so the onDestroy removals come after this loop, by
        // which time the list has already been cleared.
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 检测网络连接
     *
     * @return
     *         <p>
     *         false：没有网络或者网络不可用
     *         <p>
     *         true：网络可用
     */
    protected boolean checkNetwork() {
        boolean networkAvailable = ClipboardUtils.isNetworkAvailable(this);
        if (!networkAvailable) {
            return false;
        }
        return true;
    }
}
