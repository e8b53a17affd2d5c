/*
 * Caches findViewById lookups under a row's root view by id, and builds the row's BindAttrs from
 * the same root.
 */
package obj;

import android.util.SparseArray;
import android.view.View;

import bind.obj.BindAttrs;

import java.util.HashMap;

public class ViewHolderHelper {
    private SparseArray<View> views;
    public View rootView;
    public BindAttrs attrs;
    private HashMap<String, SparseArray<View>> attrCache = new HashMap<>(3, 3);

    public ViewHolderHelper(View rootView) {
        this.rootView = rootView;
        views = new SparseArray<>();
        attrs = new BindAttrs(rootView);
    }

    public View findView(int viewId) {
        View view = views.get(viewId);
        // A missing view is stored as null, and get returns null for it again, so the lookup is
        // repeated on each call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
