/*
 * Fills an OptionView with one TreeNode per loaded row. Each node's key and label come from
 * evaluating keyColumn and dataColumn on the row, and the row itself is kept as the node's tag.
 * keyMap finds a node by that key and optionMap finds it by the row's object id. A successful load
 * clears the view and both maps and rebuilds them, and ObjectCache notifications edit all three
 * together, while isLoading stops a second load(callback) from starting during one in flight.
 */
package bind.binder;

import bind.callback.ComplexSubmitter;
import bind.callback.DefaultBindListener;
import bind.maker.BaseMaker;
import bind.obj.BindAttrs;

import data.ObjectCache;

import java.util.HashMap;
import java.util.Map;

import net.HttpResponse;

import obj.HeaderFooterAdapter;
import obj.TreeNode;
import obj.ViewHolderHelper;

import org.json.JSONObject;

import uicontrols.OptionView;

import utils.Logger;

public class OptionBinder<T> extends LayoutBinder<T> {

    /**
     * Told after a successful load has rebuilt the options.
     */
    public interface BindCallback {
        void onOptionLoaded(OptionBinder binder);
    }

    public Map<String, TreeNode> keyMap = new HashMap<>();

    private OptionView mList;

    private boolean isLoading = false;

    public BindCallback bindCallback;

    public OptionBinder(OptionView view) {
        super(view);
        mList = view;
    }

    public OptionBinder(OptionView view, int layoutRes) {
        this(view);
        // Only this constructor sets a row layout and installs the content listener; the
        // one-argument form does neither.
        mList.layoutRes = layoutRes;
        init();
    }

    private void addOption(JSONObject jo) {
        try {
            String id = ObjectCache.getObjectId(jo);
            // If evaluation or toString fails, the exception is logged and this row gets no node.
            // A repeated key or id leaves the map pointing at the newest node, while both nodes
            // stay in the view.
            String key = BindAttrs.evaluateExpression(bindAttrs.dataSource, jo, bindAttrs.keyColumn).toString();
            TreeNode node = new TreeNode(key, BindAttrs.evaluateExpression(bindAttrs.dataSource, jo, bindAttrs.dataColumn).toString());
            node.setTag(jo);
            mList.addNode(node);
            keyMap.put(key, node);
            optionMap.put(id, node);
        } catch (Exception e) {
            Logger.logException(OptionBinder.class, e);
        }
    }

    /**
     * Either argument may be null, and each event is passed on only when a listener is set. Inside
     * LayoutBinder.select's wrapper, this onSuccess runs before the wrapper caches the body and
     * binds the response.
     */
    public ComplexSubmitter load(ComplexSubmitter submitter, DefaultBindListener listener) {
        return this.select(submitter, new DefaultBindListener() {
            @Override
            public void afterNotify(BaseMaker.ActionType type, JSONObject resultJo) {
                if (listener != null) {
                    listener.afterNotify(type, resultJo);
                }
            }

            @Override
            public void onFail(HttpResponse response) {
                if (listener != null) {
                    listener.onFail(response);
                }
            }

            @Override
            public void onFinish() {
                // Clears the flag raised by load(callback) so that the next load can start.
                isLoading = false;
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onStart() {
                isLoading = true;
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                    // A reload replaces the options rather than adding them again.
                    if (mList.getAdapter() != null) ((HeaderFooterAdapter) mList.getAdapter()).clear();
                    keyMap.clear();
                    optionMap.clear();
                    for (JSONObject jo : response.items) {
                        addOption(jo);
                    }
                    // Called only after the maps are rebuilt; an exception while rebuilding is
                    // logged and skips this call.
                    if (bindCallback != null) bindCallback.onOptionLoaded(OptionBinder.this);
                } catch (Exception e) {
                    Logger.logException(OptionBinder.class, e);
                }
            }
        });
    }

    public void load(DefaultBindListener callback) {
        // A call during a running load returns without doing anything. The flag is raised here,
        // before execute, so an immediate second call is refused too.
        if (isLoading) return;
        isLoading = true;
        this.load(null, callback).execute();
    }

    private void init() {
        mList.setContentViewListener(new OptionView.ContentViewListener() {

            @Override
            public void setData(int position, ViewHolderHelper holderHelper, TreeNode node) {
                JSONObject jo = (JSONObject) node.getTag();
                // Each row is bound through its holder's attributes from the JSON row stored as
                // the node's tag.
                holderHelper.attrs.bindData(jo);
            }
        });

    }

    /**
     * Every option's change concerns this binder, not only the row its own attributes hold.
     */
    @Override
    public boolean doNotify(String id) {
        return true;
    }

    @Override
    public void onDelete(JSONObject jo) {
        String id = ObjectCache.getObjectId(jo);
        // The node is found by object id, and removing it from keyMap's values drops its key entry
        // as well.
        mList.removeNode(optionMap.get(id));
        keyMap.values().remove(optionMap.get(id));
        optionMap.remove(id);
    }

    @Override
    public void onInsert(String baseName, JSONObject jo) {
        this.addOption(jo);
    }

    private Map<String, TreeNode> optionMap = new HashMap<>();

    @Override
    public void onUpdate(JSONObject jo) {
        try {
            String id = ObjectCache.getObjectId(jo);
            TreeNode treeNode = optionMap.get(id);
            // The old key entry is removed first so that keyMap does not keep a stale key for the
            // re-keyed node. A row with no node throws and ends in the log.
            keyMap.values().remove(treeNode);
            treeNode.setKey(BindAttrs.evaluateExpression(bindAttrs.dataSource, jo, bindAttrs.keyColumn).toString());
            keyMap.put(treeNode.getKey(), treeNode);
            treeNode.setValue(BindAttrs.evaluateExpression(bindAttrs.dataSource, jo, bindAttrs.dataColumn).toString());
            mList.refreshView();
        } catch (Exception e) {
            Logger.logException(OptionBinder.class, e);
        }
    }

    @Override
    public ComplexSubmitter toComplexMaker(ComplexSubmitter submitter, String type) {
        switch (type) {
            case ComplexLoad:
                // ComplexLoad queues the option load without the isLoading check that
                // load(callback) makes.
                return load(submitter, callback);
            default:
                return super.toComplexMaker(submitter, type);
        }
    }
}
