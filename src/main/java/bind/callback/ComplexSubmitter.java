/*
 * Batches several maker operations into one request to "/complex" and then routes each part of the
 * reply back to the maker that sent it. addMaker stores each maker twice: in an ordered list that
 * decides where its JSON sits in the request, and in a SparseArray keyed by its stamp that reply
 * routing uses. ComplexTask.parseResponse splits the reply into child responses, and parseMessage
 * fills each child and may store its rows in ObjectCache. onSuccess then passes every child to
 * handleMakerResponse, which updates ObjectCache around the maker listener's beforeNotify and
 * afterNotify calls. Start, fail and finish go to every maker listener first and then to the
 * submitter-wide listener.
 */
package bind.callback;

import android.text.TextUtils;
import android.util.SparseArray;

import bind.maker.BaseMaker;
import bind.maker.BaseMaker.ActionType;
import bind.maker.DeleteMaker;
import bind.maker.ExecuteMaker;
import bind.maker.InsertMaker;
import bind.maker.UpdateMaker;
import bind.obj.BindAttrs;
import bind.obj.BindAttrs.RequestMode;

import http.HttpRequest.ConnectionConfigurer;
import http.HttpRequest.RequestCallback;

import data.ObjectCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.HttpRequestTask;
import net.HttpResponse;

import obj.CApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AesUtil;
import utils.JsonMapper;
import utils.Logger;
import utils.ToastUtils;

@SuppressWarnings("unused")
public class ComplexSubmitter {
    /**
     * Static and shared by every submitter; each ComplexTask gets it through
     * setConnectionConfigurer.
     */
    private static ConnectionConfigurer globalHandler;
    /**
     * Static prefix joined directly with the path, so an empty value sends the request to the path
     * alone.
     */
    public static String baseUrl = "";
    public static String cacheKey;
    /** The AES key of the request body; empty sends it in plain text. */
    public static String EncryptCode = "";
    /**
     * Sent as the "transaction" field, 1 when true and 0 when false.
     */
    boolean transaction = false;
    /**
     * Only handleMakerResponse checks this; the toasts raised in onFail ignore it.
     */
    public boolean silent = false;
    boolean print = false;
    /**
     * Sent as a nested object under "param", unlike the makers, which go in as a string.
     */
    JSONObject param = new JSONObject();
    List<BaseMaker> makers = new ArrayList<>();
    /**
     * Keyed by maker stamp; a second maker with the same stamp replaces the first here but stays
     * in makers, so both are sent and only the later one gets replies.
     */
    SparseArray<BaseMaker> makerArray = new SparseArray<>();

    /**
     * submit checks this value: empty means the body goes unencrypted.
     */
    public static String getKey() {
        return EncryptCode;
    }

    public static void setGlobalHandler(ConnectionConfigurer handler) {
        globalHandler = handler;
    }

    /**
     * Must run after makers are added, because the request body and the reply routing both read
     * the maker collections at this point.
     */
    private void submit(String path, DefaultBindListener listener) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonParam, jsonObj;
            // Serializes the makers in the order they were added, not in stamp order.
            for (BaseMaker maker : makers) {
                jsonParam = maker.toJson();
                jsonArray.put(jsonParam);
            }
            // The maker array is stored as its JSON string, so "complex" is a string field holding
            // JSON, for example "[{...},{...}]".
            jsonObj = new JSONObject().put("complex", jsonArray.toString()).put("transaction", transaction ? 1 : 0).put("print", print ? 1 : 0).put("param", param);
            // The whole body becomes the single "d" parameter, encrypted with AES when getKey is
            // non-empty and plain JSON otherwise.
            String d = TextUtils.isEmpty(getKey()) ? jsonObj.toString() : AesUtil.encryptAes(getKey(), jsonObj.toString());
            // Logs the JSON as it was before encryption, whatever the key.
            Logger.logMessages(ComplexSubmitter.class, baseUrl + path + "?d=" + jsonObj.toString());
            // Timeout is 20000 ms, that is 20 seconds; setMakers passes the same SparseArray the
            // submitter routes with.
            new ComplexTask(baseUrl + path).setMakers(makerArray).setEncodeParams(true).addParam("d", d).setConnectionConfigurer(globalHandler).setTimeout(20000).setCallback(new RequestCallback() {
                @Override
                public void onStart() {
                    // Each maker's listener is started before the overall listener, in stamp order
                    // as the SparseArray keeps it.
                    int nMaker = makerArray.size();
                    for (int i = 0; i < nMaker; i++) {
                        DefaultBindListener makerListener = makerArray.valueAt(i).listener;
                        if(makerListener != null)
                            makerListener.onStart();
                    }
                    if (listener != null)
                        listener.onStart();
                }

                @Override
                public void onSuccess(HttpResponse resp) {
                    // Each child response is routed by its stamp; the overall listener is told
                    // only after every child has been handled.
                    Arrays.stream(resp.children).forEach(ComplexSubmitter.this::handleMakerResponse);
                    if (listener != null)
                        listener.onSuccess(resp);
                }

                @Override
                public void onFail(HttpResponse resp) {
                    // Every maker listener gets the same whole response, since it is not split
                    // into children here.
                    int nMaker = makerArray.size();
                    for (int i = 0; i < nMaker; i++) {
                        DefaultBindListener makerListener = makerArray.valueAt(i).listener;
                        if(makerListener != null)
                            makerListener.onFail(resp);
                        // The check sits inside the loop, so with three makers and state -1 the
                        // error toast is shown three times.
                        if(resp.state == -1)
                            ToastUtils.showError(resp.toastMessage);
                    }
                    if(listener != null)
                        listener.onFail(resp);
                }

                @Override
                public void onFinish() {
                    int nMaker = makerArray.size();
                    for (int i = 0; i < nMaker; i++) {
                        DefaultBindListener makerListener = makerArray.valueAt(i).listener;
                        if(makerListener != null)
                            makerListener.onFinish();
                    }
                    if(listener != null)
                        listener.onFinish();
                }
            }).execute();
        } catch (Exception ex) {
            Logger.logException(DeleteMaker.class, ex);
            // On a build or send exception only the overall listener is told, with onFinish before
            // onFail and an empty HttpResponse; maker listeners get nothing.
            if (listener != null) {
                listener.onFinish();
                listener.onFail(new HttpResponse());
            }
        }
    }

    // With a single maker, every response belongs to it regardless of stamp
    private BaseMaker getMaker(int i) {
        // If the stamp is not a key in makerArray, this returns null, and handleMakerResponse then
        // skips that child.
        return makerArray.size() == 1 ? makerArray.get(makerArray.keyAt(0)) : makerArray.get(i);
    }

    /**
     * Runs once per child response; any exception is caught below, so one bad child does not stop
     * the rest in onSuccess.
     */
    private void handleMakerResponse(HttpResponse resp) {
        try {
            BaseMaker maker = getMaker(resp.stamp);
            if (maker == null)
                return;
            // parseMessage sets this status only for state 1; every other child goes to the
            // failure branch below.
            if (resp.status.equals("operate_success")) {
                if (maker.listener != null)
                    maker.listener.onSuccess(resp);
                BindAttrs attr = maker.attrs;
                // An ExecuteMaker is dispatched on its own executeType, while any other maker is
                // dispatched on the "action" value in the reply.
                if (maker instanceof ExecuteMaker) {
                    ExecuteMaker execute = (ExecuteMaker) maker;
                    switch (execute.executeType) {
                        case select:
                            // Binds only when the reply carried no parsed data but rows exist; the
                            // first row is resolved through ObjectCache and bound to attrs.
                            // afterNotify runs either way.
                            if (resp.data == null && resp.items.size() > 0) {
                                resp.data = ObjectCache.instance.getByPath(null, resp.items.get(0));
                                maker.listener.beforeNotify(ActionType.select, resp.data);
                                attr.bindData(resp.data);
                            }
                            maker.listener.afterNotify(ActionType.select, resp.data);
                            break;
                        case insert:
                            // Without reply data, the record is built from attrs.resultJson
                            // itself, so these puts change that object. With primary key "id" and
                            // body "42", it gains "pk":"id" and "id":"42".
                            if (resp.data == null) {
                                String pkKey = attr.getPrimaryKey();
                                resp.data = attr.resultJson;
                                resp.data.put("pk", pkKey);
                                resp.data.put(pkKey, resp.body);
                            }
                            maker.listener.beforeNotify(ActionType.insert, resp.data);
                            // insertAndNotify's return value replaces resp.data, so afterNotify
                            // sees the record as the cache stored it.
                            resp.data = ObjectCache.instance.insertAndNotify(execute.attrs.dataSource, attr.insertName, resp.data);
                            maker.listener.afterNotify(ActionType.insert, resp.data);
                            break;
                        case update:
                            if (resp.data == null) {
                                // In Post mode the first returned row is used. Otherwise the key
                                // value is the first condition value for the key column if one
                                // exists, else attrs.getPrimaryValue().
                                if (maker.attrs.requestMode == RequestMode.Post) {
                                    resp.data = ObjectCache.instance.getByPath(null, resp.json);
                                } else {
                                    String pkKey = attr.getPrimaryKey();
                                    resp.data = attr.resultJson;
                                    resp.data.put("pk", pkKey);
                                    resp.data.put(pkKey, maker.conditions.columnValues.containsKey(pkKey) ? maker.conditions.columnValues.get(pkKey)[0].toString() : maker.attrs.getPrimaryValue());
                                }
                            }
                            maker.listener.beforeNotify(ActionType.update, resp.data);
                            resp.data = ObjectCache.instance.update(execute.attrs.dataSource, resp.data);
                            maker.listener.afterNotify(ActionType.update, resp.data);
                            break;
                        case delete:
                            String pkKey = attr.getPrimaryKey();
                            maker.listener.beforeNotify(ActionType.delete, resp.data);
                            // The id is chosen the same way as for update; removal takes only the
                            // id, without the data source.
                            ObjectCache.instance.removeById(maker.conditions.columnValues.containsKey(pkKey) ? maker.conditions.columnValues.get(pkKey)[0].toString() : maker.attrs.getPrimaryValue());
                            maker.listener.afterNotify(ActionType.delete, resp.data);
                            break;
                    }
                } else {
                    switch (resp.actionType) {
                        case select:
                            if (resp.data == null && resp.items.size() > 0) {
                                resp.data = ObjectCache.instance.getByPath(null, resp.items.get(0));
                                maker.listener.beforeNotify(ActionType.select, resp.data);
                                attr.bindData(resp.data);
                            }
                            maker.listener.afterNotify(ActionType.select, resp.data);
                            break;
                        case insert:
                            if (resp.data == null) {
                                String pkKey = attr.getPrimaryKey();
                                // Any maker that is neither an InsertMaker nor an UpdateMaker
                                // fails this cast, and the exception is only logged. An
                                // InsertMaker's first value row is changed in place.
                                resp.data = maker instanceof InsertMaker ? ((InsertMaker) maker).values.getJSONObject(0) : ((UpdateMaker) maker).whereMap;
                                resp.data.put("pk", pkKey);
                                resp.data.put(pkKey, resp.body);
                                // Stores the new key on attrs so that later updates or deletes
                                // through the same attrs can fall back to it.
                                maker.attrs.setPrimaryValue(resp.body);
                            }
                            maker.listener.beforeNotify(ActionType.insert, resp.data);
                            resp.data = ObjectCache.instance.insertAndNotify(maker.attrs.dataSource, maker.attrs.insertName, resp.data);
                            // 新插入的数据, 更新相关数据
                            if (maker instanceof UpdateMaker) {
                                ObjectCache.instance.update(maker.attrs.dataSource, resp.data);
                            }
                            maker.listener.afterNotify(ActionType.insert, resp.data);
                            break;
                        case update:
                            if (resp.data == null) {
                                String pkKey = attr.getPrimaryKey();
                                // The UpdateMaker's valueMap is changed in place, gaining the "pk"
                                // entry and the key value.
                                resp.data = ((UpdateMaker) maker).valueMap;
                                resp.data.put("pk", pkKey);
                                resp.data.put(pkKey, maker.conditions.columnValues.containsKey(pkKey) ? maker.conditions.columnValues.get(pkKey)[0].toString() : maker.attrs.getPrimaryValue());
                            }
                            maker.listener.beforeNotify(ActionType.update, resp.data);
                            resp.data = ObjectCache.instance.update(maker.attrs.dataSource, resp.data);
                            maker.listener.afterNotify(ActionType.update, resp.data);
                            break;
                        case delete:
                            String pkKey = attr.getPrimaryKey();
                            maker.listener.beforeNotify(ActionType.delete, resp.data);
                            ObjectCache.instance.removeById(maker.conditions.columnValues.containsKey(pkKey) ? maker.conditions.columnValues.get(pkKey)[0].toString() : maker.attrs.getPrimaryValue());
                            maker.listener.afterNotify(ActionType.delete, resp.data);
                            break;
                    }
                }
            } else {
                // The maker listener is always told about the failure; a toast follows only when
                // not silent, when the reply set show, and when msg is non-empty.
                maker.listener.onFail(resp);
                if(!silent && resp.show && !TextUtils.isEmpty(resp.toastMessage))
                    ToastUtils.showError(resp.toastMessage);
            }
        } catch (Exception ex) {
            Logger.logException(ComplexSubmitter.class, ex);
        }
    }

    /**
     * Returns this so calls can be chained before handleResult or execute.
     */
    public ComplexSubmitter addMaker(BaseMaker maker) {
        makers.add(maker);
        makerArray.append(maker.stamp, maker);
        return this;
    }

    public ComplexSubmitter setTransaction(boolean b) {
        transaction = b;
        return this;
    }

    /**
     * Sends to baseUrl + "/complex"; the listener is informed after all maker listeners for each
     * event.
     */
    public void handleResult(DefaultBindListener listener) {
        submit("/complex", listener);
    }

    /**
     * No overall listener, but each maker's own listener is still notified.
     */
    public void execute() {
        handleResult(null);
    }

    /**
     * An inner class, so parseMessage's getMaker reads the enclosing submitter's makerArray rather
     * than this class's makers field.
     */
    public class ComplexTask extends HttpRequestTask {
        SparseArray<BaseMaker> makers = new SparseArray<>();

        public ComplexTask(String url) {
            super(url);
        }

        public ComplexTask setMakers(SparseArray<BaseMaker> value) {
            makers = value;
            return this;
        }

        @Override
        protected HttpResponse parseResponse(String text) {
            HttpResponse resp = new HttpResponse();
            resp.text = text;
            try {
                JSONArray jsonArray;
                if (resp.text.startsWith("[") && resp.text.endsWith("]"))
                    jsonArray = new JSONArray(resp.text);
                else {
                    jsonArray = new JSONArray();
                    if (text.startsWith("{") && text.endsWith("}"))
                        jsonArray.put(new JSONObject(resp.text));
                    else
                        jsonArray.put(resp.text);
                }
                if (jsonArray.length() > 0) {
                    resp.status = "operate_success";
                    resp.children = new HttpResponse[jsonArray.length()];
                    for (int i = 0, l = resp.children.length; i < l; i++) {
                        HttpResponse child = new HttpResponse();
                        // Each element is parsed again as its own message, so every child fills
                        // its fields from its own JSON text.
                        child.text = jsonArray.getString(i);
                        parseMessage(child);
                        resp.children[i] = child;
                    }
                } else
                    resp.status = "operate_fail";
            } catch (Exception ex) {
                Logger.logException(ComplexSubmitter.class, ex);
            }
            return resp;
        }

        /**
         * Adds no query parameters beyond those set in submit.
         */
        @Override
        protected void beforeRequest(Map<String, String> queryMap) {

        }

        @Override
        protected void processResult(HttpResponse resp) {

        }

        /**
         * Maps reply fields onto the HttpResponse fields of the same names: stamp, state, total
         * and show.
         */
        public void parseMessage(HttpResponse resp) {
            try {
                JSONObject jsonObj = new JSONObject(resp.text);
                // The reply's "msg" becomes the toast text that the failure paths show.
                resp.toastMessage = jsonObj.optString("msg");
                resp.show = jsonObj.optBoolean("show");
                resp.stamp = jsonObj.optInt("stamp");
                resp.state = jsonObj.optInt("state");
                resp.total = jsonObj.optInt("total");
                // 1 means success, and -1 becomes "connect_fail". 100 and 300 go to the
                // application's invalid-state handler and 500 to its state-message handler,
                // neither setting status; any other value is "operate_fail".
                switch (resp.state) {
                    case 1:
                        resp.status = "operate_success";
                        BaseMaker maker = getMaker(resp.stamp);
                        // An unknown or missing "action" makes valueOf throw. The exception is
                        // logged, leaving status "operate_success" but no actionType.
                        resp.actionType = ActionType.valueOf(jsonObj.optString("action"));
                        if (jsonObj.has("data") && !jsonObj.isNull("data")) {
                            // body starts as the raw "data" text. For an insert it becomes the
                            // first element, so data [17] gives body "17", which
                            // handleMakerResponse stores as the new key.
                            resp.body = jsonObj.optString("data");
                            JSONArray jsonArray = jsonObj.optJSONArray("data");
                            switch (resp.actionType) {
                                case insert:
                                    resp.body = jsonArray.getString(0);
                                    break;
                                default:
                                    // Rows are cached under the maker's data source; the first row
                                    // becomes json and all rows go into items.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        ObjectCache.instance.storeArray(maker.attrs.dataSource, jsonArray);
                                        resp.json = jsonArray.getJSONObject(0);
                                        for (int i = 0, l = jsonArray.length(); i < l; i++)
                                            resp.items.add(jsonArray.getJSONObject(i));
                                        // With a target class, the rows are also turned into
                                        // resp.entity according to the maker's entityType, for
                                        // example a list of target objects for List.
                                        if (maker.target != null) {
                                            Object tag = null;
                                            switch (maker.entityType) {
                                                case Object:
                                                    tag = JsonMapper.fromJson(jsonArray.getJSONObject(0), maker.target);
                                                    break;
                                                case List:
                                                    tag = JsonMapper.constructListFromJson(jsonArray, maker.target);
                                                    break;
                                                case Map:
                                                    tag = JsonMapper.mapFromJson(jsonArray, maker.target);
                                                    break;
                                                case JSONArray:
                                                    tag = jsonArray;
                                                    break;
                                                case JSONObject:
                                                    tag = jsonArray.getJSONObject(0);
                                                    break;
                                            }
                                            resp.entity = tag;
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                    case -1:
                        resp.status = "connect_fail";
                        break;
                    case 100:
                    case 300:
                        ((CApplication) CApplication.instance).handleInvalidState();
                        break;
                    case 500:
                        JSONArray jsonArray = jsonObj.optJSONArray("data");
                        ((CApplication) CApplication.instance).handleStateMessage(jsonArray.get(0).toString());
                        break;
                    default:
                        resp.status = "operate_fail";
                        break;
                }
            } catch (Exception ex) {
                Logger.logException(ComplexSubmitter.class, ex);
            }
        }
    }
}
