/*
 * Base for views bound to remote data. Each binder wraps its view's BindAttrs and turns them into
 * insert, update, delete and execute makers that a ComplexSubmitter sends. Every operation builds
 * a maker from bindAttrs, attaches a listener, passes the maker through makerIntercept and adds it
 * to the given submitter or to a new one. The no-argument forms then execute at once, while
 * toComplexMaker lets several binders queue makers on one shared submitter. monitor registers the
 * binder with ObjectCache so that it receives insert, update and delete notifications for its data
 * source.
 */
package bind.binder;

import android.text.TextUtils;

import bind.callback.ComplexSubmitter;
import bind.callback.DefaultBindListener;
import bind.maker.BaseMaker;
import bind.maker.DeleteMaker;
import bind.maker.ExecuteMaker;
import bind.maker.InsertMaker;
import bind.maker.UpdateMaker;
import bind.obj.BindAttrs;

import data.ObjectCache;
import data.Storage;
import data.listener.BindListener;

import net.HttpResponse;
import net.NetParams;

import org.json.JSONArray;
import org.json.JSONObject;

import orm.AttrsHost;

import utils.Logger;

import view.CFragment;

public abstract class BaseBinder<T> implements BindListener {

    public BindAttrs bindAttrs;

    protected NetParams.EntityType entityType;

    /**
     * Listener used by most no-argument operations and by toComplexMaker. It is replaced through
     * setConnectCallback.
     */
    protected DefaultBindListener callback = new DefaultBindListener();

    /**
     * Called with each maker just before the maker is queued, so it can adjust the request. It is
     * replaced through setMakerIntercept.
     */
    protected bind.listener.BindListener makerIntercept = new bind.listener.BindListener();

    /**
     * Set by toEntity. Only post here, and select in LayoutBinder, copy it and entityType onto
     * their maker.
     */
    protected Class entityClazz;

    private BaseBinder() {

    }

    public BaseBinder(AttrsHost.BindAttrsHolder view) {
        bindAttrs = view.getBindAttrs();
    }

    public DeleteMaker buildDeleteMaker() {
        return new DeleteMaker(bindAttrs);
    }

    public ExecuteMaker buildExecuteMaker() {
        return new ExecuteMaker(bindAttrs);
    }

    public InsertMaker buildInsertMaker() {
        return new InsertMaker(bindAttrs);
    }

    public UpdateMaker buildUpdateMaker() {
        return new UpdateMaker(bindAttrs);
    }

    /**
     * Only queues the execute maker and tells the callback, so the caller must still execute the
     * submitter. beforeConnect sees the submitter with the maker already added.
     */
    public void complexPost(ComplexSubmitter submitter) {
        post(submitter, callback);
        callback.beforeConnect(submitter);
    }

    protected void connect(BaseMaker maker) {
        new ComplexSubmitter().addMaker(maker).execute();
    }

    protected ComplexSubmitter delete(ComplexSubmitter submitter, final DefaultBindListener callback) {
        DeleteMaker maker = buildDeleteMaker();
        // The listener is attached before makerIntercept runs, so the intercept can still replace
        // it. A null submitter starts a new one.
        maker.setListener(callback);
        makerIntercept.beforeDelete(maker);
        submitter = null == submitter ? new ComplexSubmitter() : submitter;
        return submitter.addMaker(maker);
    }

    public void delete() {
        // Uses a fresh listener rather than the binder's callback, so setConnectCallback does not
        // reach a plain delete.
        delete(new DefaultBindListener());
    }

    public void delete(DefaultBindListener callback) {
        ComplexSubmitter submitter = this.delete(null, callback);
        submitter.execute();
    }

    /**
     * Runs at once on a submitter of its own, with the binder's callback as listener and no
     * beforeConnect.
     */
    public void execute(BaseMaker.ActionType executeType) {
        ExecuteMaker maker = buildExecuteMaker().setExecuteType(executeType);
        maker.setListener(callback);
        makerIntercept.beforeExecute(maker);
        connect(maker);
    }

    public BaseBinder fill(JSONObject obj) {
        bindAttrs.bindData(obj);
        return this;
    }

    public JSONObject getBindData() {
        return bindAttrs.queryJson;
    }

    @Override
    public Object getMonitorObj() {
        return bindAttrs.dataSource;
    }

    protected ComplexSubmitter insert(ComplexSubmitter submitter, final DefaultBindListener callback) {
        InsertMaker maker = buildInsertMaker();
        maker.setListener(callback);
        makerIntercept.beforeInsert(maker);
        submitter = null == submitter ? new ComplexSubmitter() : submitter;
        return submitter.addMaker(maker);
    }

    public void insert() {
        ComplexSubmitter submitter = this.insert(null, callback);
        // beforeConnect sees the submitter after the insert maker is queued but before the request
        // starts.
        callback.beforeConnect(submitter);
        submitter.execute();
    }

    /**
     * Only the listed keys are kept from each row; a key missing from a row
     * throws, and the whole call ends in the log.
     */
    public void insertWith(String[] keepKeys, DefaultBindListener callback) {
        try {
            InsertMaker maker = buildInsertMaker();
            JSONArray values = new JSONArray();
            int count = maker.values.length();
            // Rows keep their order, and each keeps only the listed keys: with keepKeys {"name"},
            // the row {"name":"a","age":3} is sent as {"name":"a"}.
            for (int i = 0; i < count; i++) {
                JSONObject value = maker.values.getJSONObject(i);
                JSONObject newValue = new JSONObject();
                for (String key : keepKeys) {
                    newValue.put(key, value.get(key));
                }
                values.put(newValue);
            }
            // This maker, with the filtered values and the given callback, is the one sent.
            maker.values = values;
            maker.setListener(callback);
            makerIntercept.beforeInsert(maker);
            connect(maker);
        } catch (Exception e) {
            Logger.logException(BaseBinder.class, e);
        }
    }

    /**
     * Registers this binder as an ObjectCache observer. The second argument is true only when
     * bindAttrs has views that watch inserts, and a CFragment data source is also handed this
     * binder.
     */
    public BaseBinder monitor(Object obj) {
        bindAttrs.setDataSource(obj);
        ObjectCache.instance.addObserver(this, bindAttrs.getInsertMonitorViews().size() > 0);
        if (obj instanceof CFragment) {
            ((CFragment) obj).setBinder(this);
        }
        return this;
    }

    protected ComplexSubmitter post(ComplexSubmitter submitter, final DefaultBindListener callback) {
        ExecuteMaker maker = buildExecuteMaker();
        // Target and entity type are set before makerIntercept runs, so the intercept sees them
        // and may change them. The listener is attached afterward, so the intercept cannot replace
        // it.
        maker.setTarget(entityClazz);
        maker.setEntityType(entityType);
        makerIntercept.beforeExecute(maker);

        submitter = null == submitter ? new ComplexSubmitter() : submitter;

        // Each event goes to the base DefaultBindListener first and then to the caller's callback.
        maker.setListener(new DefaultBindListener() {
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
                // On success, the body is cached under cacheTag when one is set, and the response
                // is bound into the views before the caller's callback runs, so the callback sees
                // the filled views.
                if (!TextUtils.isEmpty(bindAttrs.cacheTag)) {
                    Storage.saveStorage(bindAttrs.cacheTag, response.body);
                }
                bindAttrs.bindData(response.json);
                callback.onSuccess(response);
            }
        });
        return submitter.addMaker(maker);
    }

    public void post() {
        ComplexSubmitter submitter = this.post(null, callback);
        callback.beforeConnect(submitter);
        submitter.execute();
    }

    public BaseBinder refill() {
        bindAttrs.refresh();
        return this;
    }

    public BaseBinder setConnectCallback(DefaultBindListener callback) {
        this.callback = callback;
        return this;
    }

    public BaseBinder setMakerIntercept(bind.listener.BindListener listener) {
        makerIntercept = listener;
        return this;
    }

    public BaseBinder setPrimaryVal(String primaryValue) {
        bindAttrs.setPrimaryValue(primaryValue);
        return this;
    }

    public void setUnique(String unique) {
        bindAttrs.postUnique = unique;
    }

    /**
     * Adds a maker for ComplexInsert, ComplexUpdate or ComplexDelete to the given submitter and
     * returns that same submitter. Any other type, ComplexLoad included at this level, adds
     * nothing, and subclasses handle ComplexLoad.
     */
    public ComplexSubmitter toComplexMaker(ComplexSubmitter submitter, String type) {
        switch (type) {
            case ComplexInsert:
                insert(submitter, callback);
                break;
            case ComplexDelete:
                delete(submitter, callback);
                break;
            case ComplexUpdate:
                update(submitter, callback);
                break;
        }
        return submitter;
    }

    public BaseBinder toEntity(Class target) {
        entityClazz = target;
        return this;
    }

    public BaseBinder toEntityType(NetParams.EntityType entityType) {
        this.entityType = entityType;
        return this;
    }

    protected ComplexSubmitter update(ComplexSubmitter submitter, final DefaultBindListener callback) {
        UpdateMaker maker = buildUpdateMaker();
        maker.setListener(callback);
        makerIntercept.beforeUpdate(maker);
        submitter = null == submitter ? new ComplexSubmitter() : submitter;
        return submitter.addMaker(maker);
    }

    public void update() {
        // Unlike insert and post, this sends no beforeConnect before executing.
        ComplexSubmitter submitter = this.update(null, callback);
        submitter.execute();
    }

    public void updateWith(String[] keepKeys) {
        try {
            UpdateMaker maker = buildUpdateMaker();
            JSONObject values = new JSONObject();
            for (String key : keepKeys) {
                // JSONObject.get throws for a key that valueMap lacks, and the method then ends in
                // the log without calling update().
                values.put(key, maker.valueMap.get(key));
            }
            maker.valueMap = values;
            update();
        } catch (Exception e) {
            Logger.logException(BaseBinder.class, e);
        }
    }

    /**
     * Type names accepted by toComplexMaker when binders share one submitter.
     */
    public static final String ComplexInsert = "ComplexInsert";
    public static final String ComplexUpdate = "ComplexUpdate";
    public static final String ComplexLoad = "ComplexLoad";
    public static final String ComplexDelete = "ComplexDelete";

    /**
     * Attribute key names, kept as string constants.
     */
    public class Constant {
        public static final String primary_type = "primary_type";

        public static final String primary_val = "primary_val";

        public static final String name = "name";

        public static final String update_name = "update_name";

        public static final String select_name = "select_name";

        public static final String txt = "txt";

        public static final String where = "where";

        public static final String none = "none";

        public static final String ord = "ord";

        public static final String column = "column";

        public static final String groupby = "groupby";

        public static final String orderby = "orderby";

        public static final String ps = "ps";

        public static final String primary = "primary";

        public static final String insert_unique = "insert_unique";

        public static final String update_unique = "update_unique";

        public static final String select_unique = "select_unique";

        public static final String delete_unique = "delete_unique";

        public static final String update_or_insert = "update_or_insert";

        public static final String soft_delete = "soft_delete";

        public static final String display_delete = "display_delete";

    }
}
