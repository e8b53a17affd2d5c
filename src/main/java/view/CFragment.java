package view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import annotations.ViewAnnotation;

import base.FragmentActivity;

import bind.binder.BaseBinder;

import data.ValidRule;

import entities.NotifyUpdateEntity;

import com.belmero.java.exception.ValueValidException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import notify.NotifyCenter;
import notify.NotifyListener;

import org.json.JSONException;

import orm.AttrsHost;

import utils.Logger;
import utils.ToastUtils;

/**
 * Base of every screen. The layout set with {@link #setContentLayout(int)} before super.onCreate
 * is inflated in onCreate, so the views exist when super.onCreate returns: annotated fields are
 * injected, click ids are wired to {@link #clickListener}, then {@link #initViews()} and
 * {@link #loadData()} run, and "notify_create" is sent to this fragment through NotifyCenter.
 */
public abstract class CFragment extends Fragment implements NotifyListener {

    /**
     * Tags the requests made by checkPermissions. Results carrying any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x7f;

    private int contentLayout;
    private View contentView;
    private BaseBinder binder;
    private NotifyListener notifyListener;
    private NotifyUpdateListener notifyUpdateListener;
    private ActivityResultListener activityResultListener;
    private DestroyListener destroyListener;
    private PermissionCallback permissionCallback;

    /**
     * Wired to every click id of the annotations; passes the click to {@link #onViewClick(View)}.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    public void setContentLayout(int layoutId) {
        this.contentLayout = layoutId;
    }

    public View getContentView() {
        return contentView;
    }

    public View findView(int id) {
        return contentView.findViewById(id);
    }

    public void setBinder(BaseBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early return, so a fragment without a layout still gets
        // notifications. onDestroy unregisters it.
        NotifyCenter.register(this);
        // Without a layout no view is built and onCreateView returns null. initViews, loadData and
        // notify_create are skipped as well.
        if (contentLayout == 0) {
            return;
        }
        // Inflated with no parent, so the root's own layout_* attributes are not applied.
        contentView = LayoutInflater.from(getActivity()).inflate(contentLayout, null);
        // Fields are injected first so initViews can use them.
        injectViews();
        try {
            initViews();
        } catch (JSONException e) {
            // A JSON failure is only logged. loadData and the create notice still run.
            Logger.logException(getClass(), e);
        }
        loadData();
        NotifyCenter.sendTo(this, new NotifyUpdateEntity(getClass(), "notify_create", null), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view made in onCreate is handed over once; a later call (back stack) detaches it first.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    /**
     * Sets every field marked with FindAnnotation to its view and wires the click ids of the
     * ClickAnnotation methods and of the click=true fields to clickListener.
     */
    private void injectViews() {
        // Walks from the concrete class up to, but not including, CFragment. Fields and methods of
        // intermediate subclasses are covered, private ones too.
        for (Class<?> cls = getClass(); cls != CFragment.class && cls != null; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewAnnotation.FindAnnotation find = field.getAnnotation(ViewAnnotation.FindAnnotation.class);
                if (find == null) {
                    continue;
                }
                // An id not found leaves the field null, and then no click is wired.
                View view = findView(find.id());
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (Exception e) {
                    // A field whose type does not fit the view is logged and left unset.
                    Logger.logException(getClass(), e);
                }
                if (find.click() && view != null) {
                    view.setOnClickListener(clickListener);
                }
            }
            for (Method method : cls.getDeclaredMethods()) {
                ViewAnnotation.ClickAnnotation click = method.getAnnotation(ViewAnnotation.ClickAnnotation.class);
                if (click == null) {
                    continue;
                }
                // The annotated method itself is never called; the click reaches onViewClick
                // through clickListener.
                for (int id : click.id()) {
                    View view = findView(id);
                    if (view != null) {
                        view.setOnClickListener(clickListener);
                    }
                }
            }
        }
    }

    /**
     * Runs once the views exist; subclasses find their views and set them up here.
     */
    protected void initViews() throws JSONException {
    }

    /**
     * Runs after initViews, on the same thread.
     */
    protected void loadData() {
    }

    /**
     * The click hook of clickListener.
     */
    protected void onViewClick(View v) {
    }

    @Override
    public void onNotify(NotifyUpdateEntity notifyUpdateEntity) {
        onNotifyUpdate(notifyUpdateEntity);
    }

    public void onNotifyUpdate(NotifyUpdateEntity notifyUpdateEntity) {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onNotifyUpdate(notifyUpdateEntity);
        }
    }

    /**
     * Sends a message to this fragment after delay milliseconds.
     */
    public void sendNotify(String tag, Object value, long delay) {
        NotifyCenter.sendTo(this, new NotifyUpdateEntity(getClass(), tag, value), delay);
    }

    /**
     * Sends tag and value to the target set with setNotifyListener, if any.
     */
    public void setResult(String tag, Object value) {
        if (notifyListener != null) {
            // The entity names the target's class, not this fragment's.
            NotifyCenter.sendTo(notifyListener, new NotifyUpdateEntity(notifyListener.getClass(), tag, value), 0);
        }
    }

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public void setNotifyUpdateListener(NotifyUpdateListener notifyUpdateListener) {
        this.notifyUpdateListener = notifyUpdateListener;
    }

    public void setActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    public void setDestroyListener(DestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Calls onGranted at once when every permission is held, otherwise asks for the missing ones
     * and answers in onRequestPermissionsResult.
     */
    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        // Before Android M permissions are granted at install, so nothing counts as missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Needs the fragment attached, as getActivity is null otherwise.
                if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // An empty permissions array also reaches onGranted at once.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // Only one callback is held. A second call before the answer replaces the first, which
        // then never hears back.
        permissionCallback = callback;
        requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        // Cleared before the call, so the callback may start a new check from inside itself.
        permissionCallback = null;
        List<String> denied = new ArrayList<>();
        // Empty result arrays leave denied empty, so onGranted is called.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(denied);
        }
    }

    /**
     * Checks the valid_* rules of the content view's inputs and of the annotated public fields;
     * the first failure's message is shown as an error toast.
     */
    public boolean isInputValid() {
        return isInputValid(false);
    }

    /**
     * @param silent true to check without showing the failure
     */
    public boolean isInputValid(boolean silent) {
        // A fresh list on every call, so rules from earlier checks do not pile up.
        final List<ValidRule> rules = new ArrayList<>();
        AttrsHost.ValidArrAware collector = new AttrsHost.ValidArrAware() {
            @Override
            public List<ValidRule> getValidArr() {
                return rules;
            }

            @Override
            public void accept(ValidRule rule) {
                rules.add(rule);
            }
        };
        // View inputs are collected only when there is a content view. Annotated fields are
        // scanned either way.
        if (contentView instanceof ViewGroup) {
            ValidRule.validateChildren((ViewGroup) contentView, collector);
        }
        ValidRule.scanAnnotations(this, collector);
        try {
            // View rules run before field rules. The first ValueValidException ends the check.
            for (ValidRule rule : rules) {
                ValidRule.validate(contentView, rule);
            }
        } catch (ValueValidException e) {
            if (!silent) {
                ToastUtils.showError(e.getMessage());
            }
            return false;
        }
        return true;
    }

    public void hideKeyboard() {
        Activity activity = getActivity();
        // Does nothing when detached or without a layout.
        if (activity == null || contentView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    public void runOnUiThread(Runnable runnable) {
        // Requires the fragment to be attached.
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Opens fragment as the root of a new activity, through the host's addFragment.
     */
    public void startFragment(Fragment fragment) {
        ((FragmentActivity) getActivity()).addFragment(fragment);
    }

    /**
     * Opens fragment, then closes this screen.
     */
    public void switchFragment(Fragment fragment) {
        startFragment(fragment);
        // Started before finishing, while the host activity can still add the fragment.
        close();
    }

    /**
     * Closes this screen by finishing its activity.
     */
    public void close() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Unregistered before the destroy listener and the platform's teardown run.
        NotifyCenter.unregister(this);
        if (destroyListener != null) {
            destroyListener.onDestroy();
        }
        super.onDestroy();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied(List<String> deniedPermissions);
    }

    /**
     * Abstract with empty bodies, so a listener overrides only what it needs.
     */
    public static abstract class NotifyUpdateListener {
        public void onNotifyUpdate(NotifyUpdateEntity notifyUpdateEntity) {
        }
    }

    public static abstract class ActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    public static abstract class DestroyListener {
        public void onDestroy() {
        }
    }

    /**
     * Hooks a view can keep to follow its fragment's life.
     */
    public static abstract class LifecycleCallback {
        public void onConfigurationChanged(Configuration newConfig) {
        }

        public void onPause() {
        }

        public void onResume() {
        }

        public void onDestroy() {
        }
    }
}
