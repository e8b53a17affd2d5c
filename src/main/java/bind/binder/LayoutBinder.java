/*
 * Binds one layout to a queried row. The constructor captures the default column, where, order and
 * group-by values from bindAttrs, builds the SelectMaker and binds any cached row. select sends
 * the query and binds the response into the views, and buildSelectMaker first restores empty
 * clauses from the captured defaults and resets the reused maker. ObjectCache notifications rebind
 * the row on update, mark it on delete and add inflated child views to containers that watch
 * inserts.
 */
package bind.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bind.callback.ComplexSubmitter;
import bind.callback.DefaultBindListener;
import bind.maker.BaseMaker;
import bind.maker.SelectMaker;
import bind.obj.BindAttrs;

import data.ObjectCache;
import data.Storage;

import net.HttpResponse;

import obj.CApplication;

import orm.AttrsHost;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ViewUtil;

public class LayoutBinder<T> extends BaseBinder<T> {

    public SelectMaker selectMaker;

    private String defaultColumn;
    private String defaultGroupBy;
    private String defaultOrderBy;
    private String defaultWhere;

    public LayoutBinder(int viewId) {
        // The inflated layout root must implement BindAttrsHolder, or the cast fails.
        this((AttrsHost.BindAttrsHolder) ViewUtil.inflate(viewId, null));
    }

    public LayoutBinder(AttrsHost.BindAttrsHolder view) {
        super(view);
        selectMaker = new SelectMaker(bindAttrs);
        // Captured before anything edits bindAttrs, so later empty values can fall back to the
        // layout's own.
        defaultColumn = bindAttrs.columnName;
        defaultGroupBy = bindAttrs.groupBy;
        defaultOrderBy = bindAttrs.orderBy;
        defaultWhere = bindAttrs.whereClause;
        // View maps are built before loadCache, which binds data into them. loadCache can be
        // overridden, and a subclass's version runs here before that subclass's own fields are
        // initialized.
        bindAttrs.initViewMaps();
        loadCache();
    }

    public LayoutBinder addWhere(String column, String symbol, String value, Object... objects) {
        // The first value goes ahead of the extra ones, so addWhere("age", "between", "1", "9")
        // passes {"1","9"}.
        Object[] values = new Object[objects.length + 1];
        values[0] = value;
        System.arraycopy(objects, 0, values, 1, objects.length);
        selectMaker.conditions.addConditionArray(null, column, symbol, values).toConditionString(bindAttrs);
        return this;
    }

    public SelectMaker buildSelectMaker() {
        // fall back to the values captured at construction time
        bindAttrs.columnName = TextUtils.isEmpty(bindAttrs.columnName) ? defaultColumn : bindAttrs.columnName;
        bindAttrs.whereClause = TextUtils.isEmpty(bindAttrs.whereClause) ? defaultWhere : bindAttrs.whereClause;
        bindAttrs.orderBy = TextUtils.isEmpty(bindAttrs.orderBy) ? defaultOrderBy : bindAttrs.orderBy;
        bindAttrs.groupBy = TextUtils.isEmpty(bindAttrs.groupBy) ? defaultGroupBy : bindAttrs.groupBy;

        // The same SelectMaker object is reused, so the alias, order, paging and conditions left
        // by the last request are cleared and the action is set back to post each time.
        selectMaker.clearColumnAlias().clearOrder().clearPagingBy().resetConditions();
        selectMaker.action = BaseMaker.ActionType.post;
        return selectMaker;
    }

    public LayoutBinder clearWhere() {
        selectMaker.resetConditions();
        return this;
    }

    @Override
    public boolean doNotify(String id) {
        // Accepts only notifications for the row this layout shows, matched by primary value.
        return bindAttrs.getPrimaryValue().equals(id);
    }

    public LayoutBinder fill(JSONObject target) {
        bindAttrs.bindData(target);
        return this;
    }

    public void load() {
        select();
    }

    public void loadCache() {
        try {
            if (!TextUtils.isEmpty(bindAttrs.cacheTag)) {
                Storage storage = Storage.loadStorage(bindAttrs.cacheTag);
                if (storage != null) {
                    JSONArray ja = new JSONArray(storage.data);
                    ObjectCache.instance.storeArray(getMonitorObj(), ja);
                    // Only the first cached row is bound. An empty array throws here, and the
                    // error is printed while the views stay as they were.
                    bindAttrs.bindData(ja.getJSONObject(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDelete(JSONObject jo) {
        bindAttrs.updateDeleteState(jo);
    }

    @Override
    public void onInsert(String baseName, JSONObject jo) {
        // For each container watching baseName that holds bind attributes, the container's
        // insertViewId layout is inflated and appended, and the new row is bound through the
        // container's attributes.
        for (View view : bindAttrs.getInsertMonitorViews().get(baseName)) {
            if (AttrsHost.BindAttrsHolder.class.isAssignableFrom(view.getClass())) {
                BindAttrs attrs = ((AttrsHost.BindAttrsHolder) view).getBindAttrs();
                View insertedView = LayoutInflater.from(CApplication.context).inflate(attrs.insertViewId, null);
                ((ViewGroup) view).addView(insertedView);
                attrs.bindData(jo);
            }
        }
    }

    @Override
    public void onUpdate(JSONObject jo) {
        bindAttrs.bindData(jo);
    }

    protected ComplexSubmitter select(ComplexSubmitter submitter, final DefaultBindListener callback) {
        this.selectMaker = buildSelectMaker();
        selectMaker.setTarget(entityClazz);
        selectMaker.setEntityType(entityType);
        makerIntercept.beforeSelect(selectMaker);
        submitter = null == submitter ? new ComplexSubmitter() : submitter;

        // The listener is attached after makerIntercept runs, so the intercept cannot replace it.
        selectMaker.setListener(new DefaultBindListener() {
            @Override
            public void afterNotify(BaseMaker.ActionType type, JSONObject resultJo) {
                super.afterNotify(type, resultJo);
                callback.afterNotify(type, resultJo);
            }

            @Override
            public void beforeNotify(BaseMaker.ActionType type, JSONObject resultJo) {
                super.beforeNotify(type, resultJo);
                callback.beforeNotify(type, resultJo);
            }

            @Override
            public void onFail(HttpResponse response) {
                super.onFail(response);
                callback.onFail(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                callback.onStart();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                super.onSuccess(response);
                // Unlike post, the caller's onSuccess runs before the body is cached and the
                // response bound, so the caller sees the views as they were before this response.
                callback.onSuccess(response);
                if (!TextUtils.isEmpty(bindAttrs.cacheTag)) {
                    Storage.saveStorage(bindAttrs.cacheTag, response.body);
                }
                bindAttrs.bindData(response.json);
            }
        });
        return submitter.addMaker(selectMaker);
    }

    public void select() {
        ComplexSubmitter submitter = this.select(null, callback);
        // beforeConnect sees the queued maker before the request starts.
        callback.beforeConnect(submitter);
        submitter.execute();
    }

    @Override
    public ComplexSubmitter toComplexMaker(ComplexSubmitter submitter, String type) {
        switch (type) {
            case ComplexLoad:
                return select(submitter, callback);
            default:
                return super.toComplexMaker(submitter, type);
        }
    }
}
