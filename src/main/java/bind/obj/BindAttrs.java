/*
 * Binds JSON records to a tree of views marked with bind_ layout attributes, and reads the views
 * back into request JSON. parseAttributes fills one BindAttrs per view from its XML. The root
 * view's instance walks its subtree once in initViewMaps, which bindData and the build methods
 * call, and groups the descendant views by expression or column key. bindData resolves each key
 * against the cached object through evaluateExpression, which can also call a static method by
 * reflection, and posts each resulting view change to a main-thread Handler. The build methods
 * work the other way, collecting view values into insert, update, execute, post and where
 * payloads, while updateDeleteState and refresh react to later changes of cached objects.
 */
package bind.obj;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import bind.maker.ConditionBuilder;

import orm.AttrsHost.BindAttrsHolder;
import orm.AttrsHost.CustomAttrsHolder;
import orm.AttrsHost.MappingAware;
import orm.AttrsHost.MappingValue;

import com.galrolor.clibrary.R;

import data.ObjectCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obj.CApplication;
import obj.CHashMap;
import obj.CustomAttrs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;
import utils.TypeConverter;

/**
 * Holds the parsed bind attributes of one view; when that view is a binding root, the same
 * instance also owns the view maps collected from its subtree and the identity of the bound
 * record.
 */
public class BindAttrs {
    /**
     * Chosen in parseAttributesInto from bind_requestMode for ViewGroups only; leaf views keep the
     * Post default.
     */
    public enum RequestMode {
        Sql,
        Post
    }

    /**
     * Passed as the first argument to every ObjectCache lookup and expression evaluation this
     * instance makes.
     */
    public Object dataSource;
    public int pageIndex = 0;
    public int pageSize = 0;
    /**
     * Defaults to 1 when bind_cacheTag is set and 0 otherwise, unless bind_cacheMode gives a value
     * explicitly.
     */
    public int cacheMode;
    public String cacheTag;
    /**
     * Applied to a delete-monitored view once its object is gone; defaults to View.INVISIBLE, and
     * 1, which is not one of View's visibility values (0, 4, 8), removes the view from its parent
     * instead.
     */
    public int deleteMode;
    public String selectName;
    public String updateName;
    public String insertName;
    public String deleteName;
    public String selectUnique;
    public String updateUnique;
    public String insertUnique;
    public String deleteUnique;
    public String executeUnique;
    public String postUnique;
    public String orderBy;
    public String groupBy;
    public String extraParam;
    public RequestMode requestMode = RequestMode.Post;
    public boolean displayDelete = false;
    public boolean updateInsert = false;
    public boolean softDelete = true;
    /**
     * On a nested ViewGroup, makes traverseViews register that group but not descend into its
     * children; the root's own flag has no effect.
     */
    public boolean breakFind = false;
    /**
     * When true, buildPostExtraJson leaves out a view whose mapping value is empty instead of
     * sending an empty string.
     */
    public boolean emptyToNull = true;
    /**
     * The descendant flagged bind_isPrimary; setPrimaryValue writes to it and getPrimaryValue
     * reads from it when no value is stored.
     */
    public View primaryView;
    /**
     * Last $-segment of the primary view's dataColumn, replaced by ObjectCache.getPk whenever
     * bindData gets an object for which that returns a key.
     */
    private String primaryKey = "";
    /**
     * Lets initViewMaps walk the tree only once, so views added to the tree afterwards are not
     * registered.
     */
    private boolean initialized = false;
    /**
     * Id recorded by bindData for this view's delete monitor; it stays empty until the monitored
     * object is found in the cache, so updateDeleteState does not match the view before then.
     */
    public String deleteMonitorId = "";
    public String columnName;
    public String nameAttr;
    /**
     * Filled from bind_operateColumn split on commas, so "a,b" becomes ["a", "b"].
     */
    public String[] operateColumns;
    public String visibleExpr;
    public String enabledExpr;
    public String selectedExpr;
    public String checkedExpr;
    public String postName;
    public String insertMonitor;
    /**
     * View.NO_ID when bind_insertViewId is absent.
     */
    public int insertViewId;
    public String deleteMonitor;
    public String executeParam;
    /**
     * One or more conditions separated by |, each a comma list read by buildWhereJson; the whole
     * string is also the view's key in whereViews.
     */
    public String whereExpression;
    public String whereClause;
    public String dataColumn;
    public String keyColumn;
    public String updateColumn;
    public String insertColumn;
    private boolean isPrimary = false;
    public View rootView;
    /**
     * List maps let several views share one key, and all of them receive the same value during
     * bindData.
     */
    protected CHashMap<String, List<View>> dataColumnViews;
    protected CHashMap<String, List<View>> keyColumnViews;
    /**
     * Single-view maps: a second view registered under the same key replaces the first.
     */
    protected CHashMap<String, View> updateColumnViews;
    protected CHashMap<String, View> insertColumnViews;
    protected CHashMap<String, View> executeViews;
    protected CHashMap<String, View> whereViews;
    protected CHashMap<String, View> postViews;
    protected CHashMap<String, List<View>> selectedViews;
    protected CHashMap<String, List<View>> enabledViews;
    protected CHashMap<String, List<View>> visibleViews;
    protected CHashMap<String, List<View>> checkedViews;
    protected CHashMap<String, List<View>> deleteViews;
    protected CHashMap<String, List<View>> insertMonitorViews;
    /**
     * Set through setPrimaryValue; empty or unset means getPrimaryValue reads the primary view
     * instead.
     */
    private String primaryValue;
    private String primaryType;
    /**
     * Resolved root object from the last bindData; refresh falls back to it when no id was
     * recorded.
     */
    public JSONObject queryJson;
    public JSONObject resultJson;
    /**
     * Id of the object last passed to bindData, used by refresh to fetch the current cached copy.
     */
    private String boundObjectId;

    /**
     * Parses into a new instance rooted at view.
     */
    public static BindAttrs parseAttributes(Context context, AttributeSet attrs, View view) {
        return parseAttributesInto(context, attrs, view, null);
    }

    /**
     * Reuses the given instance when it is not null, so a caller can parse into an existing
     * object; in the layout editor the instance comes back untouched, and on any failure the error
     * is logged and the fields read up to that point are kept.
     */
    public static BindAttrs parseAttributesInto(Context context, AttributeSet attrs, View view, BindAttrs bindAttrs) {
        if (bindAttrs == null)
            bindAttrs = new BindAttrs(view);
        try {
            if (view.isInEditMode())
                return bindAttrs;

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BindAttrs);

            // With the attribute absent, operateColumns keeps its previous value.
            String operateColumn = typedArray.getString(R.styleable.BindAttrs_bind_operateColumn);
            if (operateColumn != null) {
                bindAttrs.operateColumns = operateColumn.split(",");
            }


            bindAttrs.visibleExpr = typedArray.getString(R.styleable.BindAttrs_bind_visible);
            bindAttrs.enabledExpr = typedArray.getString(R.styleable.BindAttrs_bind_enabled);
            bindAttrs.selectedExpr = typedArray.getString(R.styleable.BindAttrs_bind_selected);
            bindAttrs.checkedExpr = typedArray.getString(R.styleable.BindAttrs_bind_checked);
            bindAttrs.postName = typedArray.getString(R.styleable.BindAttrs_bind_post);
            bindAttrs.insertMonitor = typedArray.getString(R.styleable.BindAttrs_bind_insertMonitor);
            bindAttrs.insertViewId = typedArray.getResourceId(R.styleable.BindAttrs_bind_insertViewId, View.NO_ID);
            bindAttrs.deleteMonitor = typedArray.getString(R.styleable.BindAttrs_bind_deleteMonitor);
            bindAttrs.deleteMode = typedArray.getInt(R.styleable.BindAttrs_bind_deleteMode, View.INVISIBLE);
            bindAttrs.executeParam = typedArray.getString(R.styleable.BindAttrs_bind_executeParam);
            bindAttrs.whereExpression = typedArray.getString(R.styleable.BindAttrs_bind_where_expression);
            bindAttrs.dataColumn = typedArray.getString(R.styleable.BindAttrs_bind_dataColumn);
            bindAttrs.keyColumn = typedArray.getString(R.styleable.BindAttrs_bind_keyColumn);
            bindAttrs.updateColumn = typedArray.getString(R.styleable.BindAttrs_bind_updateColumn);
            bindAttrs.insertColumn = typedArray.getString(R.styleable.BindAttrs_bind_insertColumn);
            bindAttrs.isPrimary = typedArray.getBoolean(R.styleable.BindAttrs_bind_isPrimary, false);
            bindAttrs.cacheTag = typedArray.getString(R.styleable.BindAttrs_bind_cacheTag);
            // The default is computed after cacheTag is read, so a tag alone turns caching on: a
            // tag gives 1, no tag gives 0.
            bindAttrs.cacheMode = typedArray.getInteger(R.styleable.BindAttrs_bind_cacheMode, TextUtils.isEmpty(bindAttrs.cacheTag) ? 0 : 1);
            bindAttrs.emptyToNull = typedArray.getBoolean(R.styleable.BindAttrs_bind_emptyToNull, true);

            // Only ViewGroups get the request, naming, where, primary-key and traversal
            // attributes; for leaf views these fields keep their defaults.
            if (view instanceof ViewGroup) {
                // An absent requestMode means Post, and any value other than 2 selects Sql; the
                // cache attributes play no part in it.
                int requestMode = typedArray.getInteger(R.styleable.BindAttrs_bind_requestMode, 2);
                bindAttrs.requestMode = (requestMode == 2 ? RequestMode.Post : RequestMode.Sql);
                bindAttrs.nameAttr = typedArray.getString(R.styleable.BindAttrs_bind_name);
                bindAttrs.selectName = typedArray.getString(R.styleable.BindAttrs_bind_selectName);
                bindAttrs.updateName = typedArray.getString(R.styleable.BindAttrs_bind_updateName);
                bindAttrs.insertName = typedArray.getString(R.styleable.BindAttrs_bind_insertName);
                bindAttrs.deleteName = typedArray.getString(R.styleable.BindAttrs_bind_deleteName);
                bindAttrs.selectUnique = typedArray.getString(R.styleable.BindAttrs_bind_selectUnique);
                bindAttrs.updateUnique = typedArray.getString(R.styleable.BindAttrs_bind_updateUnique);
                bindAttrs.insertUnique = typedArray.getString(R.styleable.BindAttrs_bind_insertUnique);
                bindAttrs.deleteUnique = typedArray.getString(R.styleable.BindAttrs_bind_deleteUnique);
                bindAttrs.executeUnique = typedArray.getString(R.styleable.BindAttrs_bind_executeUnique);
                bindAttrs.postUnique = typedArray.getString(R.styleable.BindAttrs_bind_postUnique);
                bindAttrs.whereClause = typedArray.getString(R.styleable.BindAttrs_bind_where);
                bindAttrs.primaryKey = typedArray.getString(R.styleable.BindAttrs_bind_primary);
                bindAttrs.primaryType = typedArray.getString(R.styleable.BindAttrs_bind_primaryType);
                bindAttrs.columnName = typedArray.getString(R.styleable.BindAttrs_bind_column);
                bindAttrs.breakFind = typedArray.getBoolean(R.styleable.BindAttrs_bind_breakFind, false);
                bindAttrs.updateInsert = typedArray.getBoolean(R.styleable.BindAttrs_bind_updateInsert, false);
                bindAttrs.displayDelete = typedArray.getBoolean(R.styleable.BindAttrs_bind_displayDelete, false);
                bindAttrs.softDelete = typedArray.getBoolean(R.styleable.BindAttrs_bind_softDelete, true);
            }
            // Recycling comes after every read, because the array cannot be used once it is
            // returned.
            typedArray.recycle();
        } catch (Exception err) {
            utils.Logger.logException(CustomAttrs.class, err);
        }
        return bindAttrs;
    }

    /**
     * A resolved static method with two flags: negate inverts a Boolean result, and wrapArgs means
     * the method takes one Object[], so all parameters go in as a single argument.
     */
    private static class InvokeTarget {
        public Method method;
        public boolean negate;
        public boolean wrapArgs;

        public InvokeTarget(boolean negate, Method method) {
            this.negate = negate;
            this.method = method;
        }
    }

    /**
     * Same as evaluateExpressionOr with a null default, so an expression that resolves to nothing
     * returns null.
     */
    public static Object evaluateExpression(Object dataSource, JSONObject currentObj,
                                            String expression) throws ClassNotFoundException, NoSuchMethodException, JSONException {
        return evaluateExpressionOr(dataSource, currentObj, expression, null);
    }

    /**
     * Reflection cache shared by all instances and by both evaluateExpressionOr and getViewValue,
     * keyed by the method string, so each method is looked up once.
     */
    protected static Map<String, InvokeTarget> invokeTargets = new HashMap<>();

    // Expression format: comma-separated params, optionally followed by "|class:method" to invoke on them
    public static Object evaluateExpressionOr(Object dataSource, JSONObject currentObj, String expression, Object defaultValue)
            throws ClassNotFoundException,
            NoSuchMethodException, JSONException {
        // Holds the raw JSON value of the first parameter; it is the result when no method part is
        // given, and it also stays the result if the method call throws.
        Object value = null;
        // Resolves currentObj through the cache with an empty path, and each parameter is then
        // read relative to this object.
        JSONObject objWrapper = ObjectCache.instance.getByPath(dataSource, currentObj, new String[]{});

        String[] args = expression.split("[|]");
        // For "a,b|x:m", params is ["a", "b"]; without a |, args has one element and no method is
        // called.
        String[] params = args[0].split("[,]");
        Object[] paramObjs = new Object[params.length];
        for (int i = 0; i < params.length; ++i) {
            // A parameter such as "order$status" splits into ["order", "status"]; the last segment
            // is the property name, and its slot is nulled before the array is used as the path.
            String[] subParams = params[i].split("\\$");
            String lastProp = subParams[subParams.length - 1];
            subParams[subParams.length - 1] = null;

            JSONObject subObj = objWrapper;
            // A parameter with a single segment is read straight from the root object.
            if (subParams.length > 1)
                subObj = ObjectCache.instance.getByPath(dataSource, objWrapper, subParams);
            if (subObj != null) {
                // The "!" only marks negation for the caller, so it is stripped before the lookup;
                // replace removes every "!" in the name, not just the leading one.
                if (lastProp.startsWith("!"))
                    lastProp = lastProp.replace("!", "");
                // A "*" prefix makes a literal: "*5" passes the string "5" instead of a property
                // value.
                if (lastProp.startsWith("*")) {
                    paramObjs[i] = lastProp.replace("*", "");
                } else {
                    // Method parameters are always strings or null, matching the String parameter
                    // types looked up below.
                    paramObjs[i] = subObj.has(lastProp) ? subObj.get(lastProp).toString() : null;
                }
                // Only the first parameter supplies the plain result; opt gives null for a missing
                // property instead of throwing.
                if (i == 0) {
                    value = subObj.opt(lastProp);
                }
            } else
                Logger.logMessages(BindAttrs.class, "no json " + params[i]);
        }

        if (args.length > 1) {
            String methodPath = args[1];
            InvokeTarget target;
            if (invokeTargets.containsKey(methodPath)) {
                target = invokeTargets.get(methodPath);
            } else {
                // The method part is "class:method", where a class of "@" stands for
                // CApplication.funcClassName, and a leading "!" on the method name asks for a
                // Boolean result to be negated.
                String[] path = methodPath.split(":");
                Class<?> targetClass = Class.forName(path[0].equals("@") ? CApplication.funcClassName : path[0]);
                // First tries a method with one String parameter per expression parameter; for
                // example, two parameters need m(String, String).
                Class[] paramTypes = new Class[paramObjs.length];
                Arrays.fill(paramTypes, String.class);
                try {
                    target = new InvokeTarget(
                            path[1].startsWith("!"),
                            targetClass.getMethod(path[1].replaceFirst("!", ""), paramTypes));
                } catch (Exception ex) {
                    // Falls back to m(Object[]); if that is missing too, the NoSuchMethodException
                    // propagates out of this method.
                    target = new InvokeTarget(
                            path[1].startsWith("!"),
                            targetClass.getMethod(path[1].replaceFirst("!", ""), Object[].class));
                    target.wrapArgs = true;
                }
                // The cache key is the method string alone, so a later expression with the same
                // method part reuses this lookup whatever its parameter count.
                invokeTargets.put(methodPath, target);
            }

            try {
                // Invoked with a null receiver, so the target must be static; the wrapped form
                // passes the whole array as one argument.
                value = target.method.invoke(null, target.wrapArgs?new Object[]{paramObjs}:paramObjs);
                // Negation applies only to Boolean results; other return types pass through
                // unchanged.
                if (value instanceof Boolean) {
                    if (target.negate)
                        value = !(boolean) value;
                }
            } catch (Exception ex) {
                Logger.logMessages(BindAttrs.class, String.format("error func is %s. msg:%s ", methodPath, ex.toString()));
            }
        }
        // A null from the property or from the method falls back to defaultValue.
        return value == null ? defaultValue : value;
    }

    /**
     * Reads a view's value for a request. A CompoundButton gives a Boolean converted from its
     * mapping value, a non-empty methodStr "class:method" calls a static m(View) to read the view,
     * and any other view gives its raw mapping value; the first and last paths need the view to
     * implement MappingValue.
     */
    public static Object getViewValue(String methodStr, View view) throws
            ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object value;
        if (CompoundButton.class.isAssignableFrom(view.getClass()))
            value = TypeConverter.toBoolean(((MappingValue) view).getMappingValue());
        else if (!TextUtils.isEmpty(methodStr)) {
            InvokeTarget target;
            if (invokeTargets.containsKey(methodStr)) {
                target = invokeTargets.get(methodStr);
            } else {
                String[] path = methodStr.split(":");
                Class<?> targetClass = Class.forName(path[0].equals("@") ? CApplication.funcClassName : path[0]);
                // Unlike in expressions, the reader takes the View itself, and a "!" prefix is not
                // stripped from the method name here.
                target = new InvokeTarget(false, targetClass.getMethod(path[1], View.class));
                invokeTargets.put(methodStr, target);
            }
            value = target.method.invoke(null, view);
        } else
            value = ((MappingValue) view).getMappingValue();


        return value;
    }

    /**
     * The view given here is where the tree walk starts; the no-argument form leaves rootView
     * null, so initViewMaps then registers no views.
     */
    public BindAttrs(View view){
        rootView=view;
    }
    public BindAttrs(){

    }

    /**
     * Queues message 1, so the visibility change runs on the main thread whatever thread calls
     * this.
     */
    private void sendVisibility(View view, int visibility) {
        Message message = new Message();
        message.what = 1;
        MessageData data = new MessageData();
        data.view = view;
        data.visibility = visibility;
        message.obj = data;
        uiHandler.sendMessage(message);
    }

    /**
     * Registers one view under every key its attributes name, so a single view can land in several
     * maps.
     */
    private void collectViews(BindAttrs bindAttrs, View v) {
        if (!TextUtils.isEmpty(bindAttrs.selectedExpr)) {
            addViewToMap(selectedViews, bindAttrs.selectedExpr, v);
        }
        if (!TextUtils.isEmpty(bindAttrs.visibleExpr)) {
            addViewToMap(visibleViews, bindAttrs.visibleExpr, v);
        }
        if (!TextUtils.isEmpty(bindAttrs.enabledExpr)) {
            addViewToMap(enabledViews, bindAttrs.enabledExpr, v);
        }
        if (!TextUtils.isEmpty(bindAttrs.checkedExpr)) {
            addViewToMap(checkedViews, bindAttrs.checkedExpr, v);
        }
        if (!TextUtils.isEmpty(bindAttrs.deleteMonitor)) {
            addViewToMap(deleteViews, bindAttrs.deleteMonitor, v);
        }

        if (!TextUtils.isEmpty(bindAttrs.insertMonitor)) {
            addViewToMap(insertMonitorViews, bindAttrs.insertMonitor, v);


        }


        // Plain put: when two views share a where, update, insert, execute or post key, only the
        // one traversed last is kept.
        if (!TextUtils.isEmpty(bindAttrs.whereExpression)) {
            whereViews.put(bindAttrs.whereExpression, v);
        }
        if (!TextUtils.isEmpty(bindAttrs.updateColumn)) {
            updateColumnViews.put(bindAttrs.updateColumn, v);
        }
        if (!TextUtils.isEmpty(bindAttrs.insertColumn)) {
            insertColumnViews.put(bindAttrs.insertColumn, v);
        }
        if (!TextUtils.isEmpty(bindAttrs.executeParam)) {
            executeViews.put(bindAttrs.executeParam, v);
        }
        if (!TextUtils.isEmpty(bindAttrs.postName)) {
            postViews.put(bindAttrs.postName, v);
        }
        // The primary view's dataColumn must be set, since its last $-segment becomes the primary
        // key: "order$id" gives "id".
        if (bindAttrs.isPrimary) {
            primaryView = v;
            primaryKey = ((BindAttrsHolder) primaryView).getBindAttrs().dataColumn;
            String[] props = primaryKey.split("\\$");
            primaryKey = props[props.length - 1];
        }

        // Key columns are kept only for views that accept a mapping key, since bindData's code 5
        // casts them to MappingAware.
        if (!TextUtils.isEmpty(bindAttrs.keyColumn)) {
            if (v instanceof MappingAware) {
                addViewToMap(keyColumnViews, bindAttrs.keyColumn, v);
            }
        }
    }

    /**
     * Appends the view to the list for key and creates the list on first use; the same view added
     * twice is kept as two entries.
     */
    private void addViewToMap(CHashMap<String, List<View>> targetMap, String key, View view) {
        List<View> views;
        if (targetMap.containsKey(key)) {
            views = targetMap.get(key);
        } else {
            views = new ArrayList<>();
        }
        views.add(view);
        targetMap.put(key, views);
    }


    /**
     * Registers the view under its dataColumn; a failure is logged here so the tree walk goes on.
     */
    private void collectDataView(BindAttrs bindAttrs, View v) {
        try {
            String dataColumn = bindAttrs.dataColumn;
            if (!TextUtils.isEmpty(dataColumn)) {
                addViewToMap(dataColumnViews, dataColumn, v);
            }
        } catch (Exception err) {
            Logger.logException(BindAttrs.class, err);
        }
    }

    /**
     * Returns this so the call can be chained after construction or parsing.
     */
    public BindAttrs setDataSource(Object dataSource) {
        this.dataSource = dataSource;
        return this;
    }



    /**
     * Must run before any map is read: bindData calls it, and each build method calls it while its
     * map is still null.
     */
    public void initViewMaps() {
        if (initialized)
            return;

        dataColumnViews = new CHashMap<>(10);
        keyColumnViews = new CHashMap<>(10);
        updateColumnViews = new CHashMap<>(10);
        insertColumnViews = new CHashMap<>(10);
        selectedViews = new CHashMap<>(10);
        enabledViews = new CHashMap<>(10);
        visibleViews = new CHashMap<>(10);
        checkedViews = new CHashMap<>(10);
        deleteViews = new CHashMap<>(10);
        insertMonitorViews = new CHashMap<>(10);
        executeViews = new CHashMap<>(10);
        postViews = new CHashMap<>(10);
        whereViews = new CHashMap<>(10);

        // Every map is created before the walk because collectViews writes into all of them.
        traverseViews(rootView);

        initialized = true;
    }

    /**
     * Depth-first walk in child order, so in the single-view maps the view that comes last in
     * layout order wins a shared key.
     */
    protected void traverseViews(View view) {
        if (view == null)
            return;

        if (view instanceof ViewGroup) {
            if (view instanceof BindAttrsHolder) {
                BindAttrs bindAttrs = ((BindAttrsHolder) view).getBindAttrs();
                if (bindAttrs != null) {
                    collectViews(bindAttrs, view);
                    collectDataView(bindAttrs, view);
                    // A nested group with breakFind is registered itself, but its children are
                    // skipped; the root is exempt, so its own flag never stops the walk.
                    if(bindAttrs.breakFind&&!view.equals(rootView)){
                        return;
                    }
                }
            }
            // Groups without bind attributes are still walked through to reach their children.
            ViewGroup vg = ((ViewGroup) view);
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                traverseViews(vg.getChildAt(i));
            }
        } else {
            if (view instanceof BindAttrsHolder) {
                BindAttrs bindAttrs = ((BindAttrsHolder) view).getBindAttrs();
                if (bindAttrs != null) {
                    collectViews(bindAttrs, view);
                    collectDataView(bindAttrs, view);
                }
            }
        }
    }

    public void setPrimaryKey(String key) {
        primaryKey = key;
    }

    /**
     * Pushes currentObj's values into all registered views. View changes go through uiHandler,
     * so this may run off the main thread. A null object changes nothing.
     */
    public void bindData(final JSONObject currentObj) {
        if (currentObj == null)
            return;



        // Builds the maps on first use, so the view tree must be complete before the first bind.
        initViewMaps();


        // All keys are evaluated against this resolved object rather than the raw argument.
        final JSONObject root = ObjectCache.instance.getByPath(dataSource, currentObj, new String[]{});

        // When the cache knows a key name for the object, it replaces the one taken from the
        // primary view, and the object's id goes to the primary view through setPrimaryValue.
        String pk = ObjectCache.getPk(root);

        if (pk != null) {
            this.primaryKey = pk;
            setPrimaryValue(ObjectCache.getObjectId(root));
        }

        queryJson = root;
        // Stored so refresh can fetch this object again by id.
        boundObjectId = ObjectCache.getObjectId(root);
        visibleViews.loop(new CHashMap.LoopCallback() {
            @Override
            public void onEach(int i, Object key, Object values) {
                try {
                    boolean negate = false;
                    // A key such as "!done" hides its views when done is true: negate and visible
                    // are both true, so they are equal and the view's hide mode is applied; with
                    // done false they differ and the views become VISIBLE.
                    if (key.toString().startsWith("!")) {
                        negate = true;
                        key = key.toString().replace("!", "");
                    }
                    Boolean visible = TypeConverter.toBoolean(evaluateExpression(dataSource, root, key.toString()), null);
                    // A value that cannot be read as a Boolean leaves visibility as it is.
                    if (visible == null)
                        return;
                    List<View> views = (List<View>) values;
                    for (View v : views) {
                        if (negate == visible) {
                            // The hidden state comes from each view's own CustomAttrs, so views in
                            // this map must implement CustomAttrsHolder.
                            sendVisibility(v, ((CustomAttrsHolder) v).getCustomAttrs().getHideMode());

                        } else {
                            sendVisibility(v, View.VISIBLE);
                        }
                    }

                } catch (Exception err) {
                    Logger.logException(BindAttrs.class, err);
                }
            }
        });

        dataColumnViews.loop(new CHashMap.LoopCallback() {
            @Override
            public void onEach(int i, Object key, Object values) {
                try {
                    Object value = evaluateExpression(dataSource, root, key.toString());
                    List<View> views = (List<View>) values;
                    // A missing value clears the views with an empty string instead of leaving
                    // their old text.
                    if (value == null) value = "";
                    for (View v : views) {
                        Message message = new Message();
                        message.what = 0;
                        MessageData data = new MessageData();
                        data.view = v;
                        data.text = value.toString();
                        message.obj = data;
                        uiHandler.sendMessage(message);
                    }
                } catch (Exception err) {
                    Logger.logException(BindAttrs.class, err);
                }

            }
        });

        keyColumnViews.loop(new CHashMap.LoopCallback() {
            @Override
            public void onEach(int i, Object key, Object values) {
                try {
                    Object value = evaluateExpression(dataSource, root, key.toString());
                    List<View> views = (List<View>) values;
                    // A missing value leaves the views' current mapping key in place.
                    if (value == null) return;
                    for (View v : views) {
                        Message message = new Message();
                        message.what = 5;
                        MessageData data = new MessageData();
                        data.view = v;
                        data.text = value.toString();
                        message.obj = data;
                        // Each entry is delayed by its loop index times 10 ms, so the entry at
                        // index 3 is applied 30 ms later, and all views of one entry share the
                        // same delay.
                        uiHandler.sendMessageDelayed(message, i * 10);
                    }
                } catch (Exception err) {
                    Logger.logException(BindAttrs.class, err);
                }

            }
        });
        selectedViews.loop(new CHashMap.LoopCallback() {
            @Override
            public void onEach(int i, Object key, Object values) {
                try {
                    Object value = evaluateExpression(dataSource, root, key.toString());
                    // An unreadable value counts as false, so it deselects the views, or selects
                    // them when the key starts with "!".
                    Boolean bolValue = TypeConverter.toBoolean(value, false);
                    if (key.toString().startsWith("!"))
                        bolValue = !bolValue;
                    if (bolValue == null) return;
                    List<View> views = (List<View>) values;
                    for (View v : views) {
                        Message message = new Message();
                        message.what = 2;
                        MessageData data = new MessageData();
                        data.view = v;
                        data.checked = bolValue;
                        message.obj = data;
                        uiHandler.sendMessage(message);
                    }
                } catch (Exception err) {
                    Logger.logException(BindAttrs.class, err);
                }

            }
        });
        enabledViews.loop(new CHashMap.LoopCallback() {
            @Override
            public void onEach(int i, Object key, Object values) {
                try {
                    // Unlike selection, an unreadable value leaves the enabled state unchanged.
                    Boolean bolValue = TypeConverter.toBoolean(evaluateExpression(dataSource, root, key.toString()), null);
                    if (bolValue == null) return;
                    if (key.toString().startsWith("!"))
                        bolValue = !bolValue;
                    List<View> views = (List<View>) values;
                    for (View v : views) {
                        Message message = new Message();
                        message.what = 3;
                        MessageData data = new MessageData();
                        data.view = v;
                        data.checked = bolValue;
                        message.obj = data;
                        uiHandler.sendMessage(message);
                    }
                } catch (Exception err) {
                    Logger.logException(BindAttrs.class, err);
                }

            }
        });
        checkedViews.loop(new CHashMap.LoopCallback() {
            @Override
            public void onEach(int i, Object key, Object values) {
                try {
                    Boolean bolValue = TypeConverter.toBoolean(evaluateExpression(dataSource, root, key.toString()), null);
                    if (bolValue == null) return;
                    if (key.toString().startsWith("!"))
                        bolValue = !bolValue;
                    List<View> views = (List<View>) values;
                    for (View v : views) {
                        // Only CompoundButtons have a checked state to set, so other views in the
                        // list are skipped.
                        if (CompoundButton.class.isAssignableFrom(v.getClass())) {
                            Message message = new Message();
                            message.what = 4;
                            MessageData data = new MessageData();
                            data.view = v;
                            data.checked = bolValue;
                            message.obj = data;
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (Exception err) {
                    Logger.logException(BindAttrs.class, err);
                }

            }
        });

        deleteViews.loop(new CHashMap.LoopCallback() {
            @Override
            public void onEach(int i, Object key, Object values) {
                try {
                    // The monitor expression yields the id of the object to watch.
                    Object value = evaluateExpression(dataSource, root, key.toString());
                    if (value == null) return;
                    JSONObject jsonObj = ObjectCache.instance.getObjectById(dataSource,value.toString());
                    List<View> views = (List<View>) values;
                    // No cached object for the id means the object is gone, so each view is hidden
                    // with its deleteMode or removed.
                    if (jsonObj == null) {
                        for (View v : views) {
                            BindAttrs bindAttrs = ((BindAttrsHolder) v).getBindAttrs();
                            // delete mode 1 removes the view from its parent; either change is
                            // made on the main thread
                            if (bindAttrs.deleteMode == 1) {
                                Message message = new Message();
                                message.what = 6;
                                MessageData data = new MessageData();
                                data.view = v;
                                message.obj = data;
                                uiHandler.sendMessage(message);
                            } else
                                sendVisibility(v, bindAttrs.deleteMode);
                        }
                    } else {
                        // The object exists, so its id is stored on each view for
                        // updateDeleteState to match later.
                        String pk = ObjectCache.getObjectId(jsonObj);
                        if (pk == null) return;
                        for (View v : views) {
                            BindAttrs bindAttrs = ((BindAttrsHolder) v).getBindAttrs();
                            bindAttrs.deleteMonitorId = pk;
                        }
                    }
                } catch (Exception err) {
                    Logger.logException(BindAttrs.class, err);
                }
            }
        });
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * An empty value is ignored, so the primary value of the bound object stays.
     */
    public void setPrimaryValue(String value) {
        if (TextUtils.isEmpty(value))
            return;
        primaryValue = value;
        if (primaryView != null) {
            // The primary view, like the others, is changed on the main thread.
            Message message = new Message();
            message.what = 0;
            MessageData data = new MessageData();
            data.view = primaryView;
            data.text = value;
            message.obj = data;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Applies delete handling to views whose recorded deleteMonitorId equals jsonObj's id. Unlike
     * bindData it changes views directly, so it must be called on the main thread; it does nothing
     * before initViewMaps has run or when there are no delete monitors.
     */
    public void updateDeleteState(final JSONObject jsonObj) {
        if (deleteViews == null || deleteViews.size() == 0)
            return;

        final String objectId = ObjectCache.getObjectId(jsonObj);

        if (objectId == null) return;
        deleteViews.loop(new CHashMap.LoopCallback() {
            @Override
            public void onEach(int i, Object key, Object values) {
                List<View> views = (List<View>) values;
                for (View v : views) {
                    BindAttrs bindAttrs = ((BindAttrsHolder) v).getBindAttrs();
                    if (bindAttrs.deleteMonitorId.equals(objectId)) {
                        if (bindAttrs.deleteMode == 1) {
                            // A view already removed has no parent and stays out.
                            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
                        } else
                            v.setVisibility(bindAttrs.deleteMode);
                    }
                }

            }
        });
    }

    public String getPrimaryType() {
        // Falls back to "uniqueidentifier" when bind_primaryType is unset.
        return TextUtils.isEmpty(primaryType) ? "uniqueidentifier" : primaryType;
    }

    /**
     * Prefers the value set through setPrimaryValue and falls back to what the primary view
     * currently holds; with neither, the stored empty or null value is returned.
     */
    public String getPrimaryValue() {
        String value = this.primaryValue;
        if (TextUtils.isEmpty(value) && primaryView != null)
            value = ((MappingValue) primaryView).getMappingValue();
        return value;
    }

    /**
     * Rebinds from the cached copy of the last bound object, so later cache changes reach the
     * views; with no recorded id it rebinds the stored queryJson, and before any bind it does
     * nothing. If the id is no longer cached, bindData gets null and nothing changes.
     */
    public void refresh(){
        JSONObject data =null;
        if(!TextUtils.isEmpty(boundObjectId)){
            data = ObjectCache.instance.getObjectById(dataSource, boundObjectId);
        } else if(queryJson!=null){
            data =queryJson;
        }else
            return;
        bindData(data);
    }



    /**
     * Builds a one-element array holding a single insert record with one property per
     * insert-column view; a column whose value cannot be read is logged and left out.
     */
    public JSONArray buildPostJson() {
        final JSONArray jsonArray = new JSONArray();
        try {
            if (insertColumnViews == null)
                initViewMaps();
            final JSONObject dataJson  = new JSONObject();

            insertColumnViews.loop(new CHashMap.LoopCallback() {
                @Override
                public void onEach(int i, Object key, Object value) {
                    try {
                        // The key "amount|@:readAmount" stores, under "amount", the value returned
                        // by readAmount(View) on the function class; without a |, the view's own
                        // value is used.
                        String[] strArr = key.toString().split("\\|");
                        dataJson.put(strArr[0], getViewValue(strArr.length > 1 ? strArr[1] : null, (View) value));
                    } catch (Exception err) {
                        Logger.logException(BindAttrs.class, err);
                    }
                }
            });
            jsonArray.put(dataJson);
        } catch (Exception err) {
            Logger.logException(BindAttrs.class, err);
        }
        return jsonArray;
    }

    public CHashMap<String, List<View>> getInsertMonitorViews(){
        return insertMonitorViews;
    }


    /**
     * Uses the same key format and reading as buildPostJson, but returns the record as a plain
     * object.
     */
    public JSONObject buildUpdateJson() {
        final JSONObject json = new JSONObject();
        try {
            if (updateColumnViews == null)
                initViewMaps();
            updateColumnViews.loop(new CHashMap.LoopCallback() {
                @Override
                public void onEach(int i, Object key, Object value) {
                    try {
                        String[] strArr = key.toString().split("\\|");
                        json.put(strArr[0], getViewValue(strArr.length > 1 ? strArr[1] : null, (View) value));
                    } catch (Exception err) {
                        Logger.logException(BindAttrs.class, err);
                    }

                }
            });
        } catch (Exception err) {
            Logger.logException(BindAttrs.class, err);
        }
        return json;
    }


    /**
     * Maps each executeParam key to the raw mapping value of its view, with no reader method and
     * no Boolean conversion.
     */
    public JSONObject buildCustomJson() {
        final JSONObject json = new JSONObject();
        try {
            if (executeViews == null)
                initViewMaps();
            executeViews.loop(new CHashMap.LoopCallback() {
                @Override
                public void onEach(int i, Object key, Object value) {
                    try {
                        json.put(key.toString(), ((MappingValue) value).getMappingValue());
                    } catch (Exception err) {
                        Logger.logException(BindAttrs.class, err);
                    }

                }
            });
        } catch (Exception err) {
            Logger.logException(BindAttrs.class, err);
        }
        return json;
    }

    /**
     * Maps each bind_post name to its view's mapping value, subject to the emptyToNull filter
     * below.
     */
    public JSONObject buildPostExtraJson() {
        final JSONObject json = new JSONObject();
        try {
            if (postViews == null)
                initViewMaps();
            postViews.loop(new CHashMap.LoopCallback() {
                @Override
                public void onEach(int i, Object key, Object value) {
                    try {
                        // A view is included when its emptyToNull is off or its value is
                        // non-empty; with the default of true, an empty field is left out of the
                        // JSON rather than sent as "".
                        if (!((BindAttrsHolder) value).getBindAttrs().emptyToNull
                                || !TextUtils.isEmpty(((MappingValue) value).getMappingValue()))
                            json.put(key.toString(), ((MappingValue) value).getMappingValue());
                    } catch (Exception err) {
                        Logger.logException(BindAttrs.class, err);
                    }

                }
            });
        } catch (Exception err) {
            Logger.logException(BindAttrs.class, err);
        }
        return json;
    }

    /**
     * Turns every where view into one or more condition objects from ConditionBuilder and appends
     * them to one array in map order.
     */
    public JSONArray buildWhereJson() {
        final JSONArray jsonArray = new JSONArray();
        try {
            if (whereViews == null)
                initViewMaps();
            whereViews.loop(new CHashMap.LoopCallback() {
                @Override
                public void onEach(int i, Object key, Object value) {
                    try {
                        // Each view can carry several conditions separated by |, and each one
                        // becomes its own array element.
                        String[] conditions = ((BindAttrsHolder) value).getBindAttrs().whereExpression.split("\\|");
                        for (String condition : conditions) {
                            String[] columnParams = condition.split(",");
                            Object[] values;
                            // Fields after the third are literal values: "a,b,c,5:int,x" gives
                            // values converted from ("5", "int") and ("x", "string"), and the
                            // view's own value is then ignored. With exactly three fields, the
                            // view's current mapping value is the only value.
                            if (columnParams.length > 3) {
                                values = new Object[columnParams.length - 3];
                                for (int ix = 0; ix < values.length; ++ix) {
                                    String[] arr = columnParams[ix + 3].split(":");
                                    values[ix] = TypeConverter.convert(arr[0], arr.length>1?arr[1]:"string");
                                }
                            } else
                                values = new Object[]{((MappingValue) value).getMappingValue()};

                            // The first three fields are passed to buildCondition as they are.
                            JSONObject conditionJson = ConditionBuilder.buildCondition(columnParams[0], columnParams[1], columnParams[2], values);
                            jsonArray.put(conditionJson);
                        }

                    } catch (Exception err) {
                        Logger.logException(BindAttrs.class, err);
                    }

                }
            });
        } catch (Exception err) {
            Logger.logException(BindAttrs.class, err);
        }
        return jsonArray;
    }

    // Applies queued view updates on the main thread
    Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // what selects the action: 0 sets the mapping value, 1 the visibility, 2 the selected
            // state, 3 the enabled state, 4 the checked state, 5 the mapping key, and 6 removes
            // the view from its parent; other codes are ignored.
            MessageData data = (MessageData) message.obj;
            switch (message.what) {
                case 0:
                    ((MappingValue) data.view).setMappingValue(data.text);
                    break;
                case 1:
                    data.view.setVisibility(data.visibility);
                    break;
                case 2:
                    data.view.setSelected(data.checked);
                    break;
                case 3:
                    data.view.setEnabled(data.checked);
                    break;
                case 4:
                    ((CompoundButton)data.view).setChecked(data.checked);
                    break;
                case 5:
                    ((MappingAware)data.view).setMappingKey(data.text);
                    break;
                case 6:
                    // The check is needed because the view may already be detached when the
                    // message runs.
                    if (data.view.getParent() != null)
                        ((ViewGroup) data.view.getParent()).removeView(data.view);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, and that does nothing for a
            // plain Handler.
            return false;
        }
    });

    /**
     * Payload of one queued update: view is always set, text serves codes 0 and 5, visibility
     * serves code 1, and checked serves codes 2 to 4.
     */
    class MessageData {
        View view;
        String text;
        Boolean checked;
        int visibility;
    }

}
