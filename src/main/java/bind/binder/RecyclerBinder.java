/*
 * Binds paged server results to a CRecyclerView and keeps three row views in step: the adapter's
 * JSON stubs, keyPosition (cache id to row index) and entityList of typed entities, all in adapter
 * order. load(boolean) sets the paging values on bindAttrs and calls post. Its listener resets
 * everything on a refresh, appends each page, advances pageIndex through togglePullLoad, and
 * switches the parent SmoothRefreshLayout's load-more and the empty/loading view. Cache
 * notifications arrive through onInsert, onDelete and onUpdate, which edit the adapter and
 * re-index keyPosition. Row methods that skip the null check need initAdapter to have run, since
 * it creates the adapter, map and list together.
 */
package bind.binder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import bind.callback.ComplexSubmitter;
import bind.callback.DefaultBindListener;
import bind.maker.BaseMaker;
import bind.maker.DeleteMaker;

import com.galrolor.clibrary.R;

import data.ObjectCache;
import data.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.extra.footer.ClassicFooter;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;

import net.HttpResponse;

import obj.CApplication;
import obj.HeaderFooterAdapter;
import obj.TypeToken;
import obj.ViewHolderHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonMapper;
import utils.Logger;
import utils.ViewUtil;

import view.CRecyclerView;
import view.CSmoothRefreshLayout;
import view.CTextView;

/** 分页绑定器 */
public class RecyclerBinder<T> extends LayoutBinder<T>{

    /**
     * Null until initAdapter runs, which happens on the first refresh success, on a stored page in
     * loadCache, or in fill; the methods that check for null do nothing before then.
     */
    private HeaderFooterAdapter<JSONObject> adapter;
    /**
     * Supplies pageSize, maxLimit, convertViewId, maxViewCount and the refresh flags read
     * throughout.
     */
    public CRecyclerView mList;
    /**
     * messageView and the views below are created only when the list has a parent and
     * messageViewId is not -1. messageView and loadingView come from findViewById, so each is null
     * if the inflated layout lacks that id.
     */
    private CTextView messageView;
    private View loadingView, emptyView;
    /**
     * Maps each row's cache id to an index. onDelete relies on this map to find the row to
     * remove: the list holds the rows' stubs, and the cache hands over the full object.
     */
    private Map<String, Integer> keyPosition;
    /**
     * Set only when the list's direct parent is a SmoothRefreshLayout; toggleMaxLoad and
     * togglePullLoad return early while it is null.
     */
    private SmoothRefreshLayout refreshLayout;
    private RecyclerConnectCallback recyclerConnectCallback;
    /**
     * Defaults come from string resources; the constructor replaces emptyMessage with
     * mList.emptyText when that is non-empty.
     */
    public String loadingMessage = CApplication.appContext.getString(R.string.str_net_loading), errorMessage = CApplication.appContext.getString(R.string.str_net_error),
            emptyMessage = CApplication.appContext.getString(R.string.str_net_empty);
    /**
     * Set in onStart and cleared in onFinish; load(boolean) ignores calls while it is set, so two
     * loads started through that method never overlap.
     */
    private boolean isLoading = false;
    /**
     * One-based. It is reset to 1 on refresh and incremented by togglePullLoad only after a full
     * page, so the next load-more asks for the following page.
     */
    private int pageIndex = 1;
    private List<T> entityList;
    private OnSetDataListener onSetDataListener;

    public RecyclerBinder(CRecyclerView list) {
        super(list);
        onSetDataListener = new OnSetDataListener<>();
        recyclerConnectCallback = new RecyclerConnectCallback();
        mList = list;
        // Resolved before loadCache, which builds entityList from this class.
        entityClazz = new TypeToken<T>().getEntityClass();
        loadCache();
        ViewParent parent = mList.getParent();
        // Without a parent, emptyView, messageView and refreshLayout stay null, and every later
        // use of them is skipped.
        if(parent == null) return;
        // The message layout is added as a sibling of the list in the same parent; onStart and
        // onFinish switch visibility between the two.
        if(mList.messageViewId != -1){
            emptyView = ViewUtil.inflate(mList.messageViewId, null);
            messageView = emptyView.findViewById(R.id.tv_message);
            loadingView = emptyView.findViewById(R.id.pb_loading);
            ((ViewGroup)parent).addView(emptyView);
        }
        if(parent instanceof SmoothRefreshLayout){
            refreshLayout = (SmoothRefreshLayout)mList.getParent();
            // The flags are copied from the list and then read back below, so a header is set only
            // when refresh is enabled and a footer only when load-more is enabled.
            refreshLayout.setDisableRefresh(mList.disableRefresh);
            refreshLayout.setDisableLoadMore(mList.disableMore);
            if(!refreshLayout.isDisabledRefresh()){
                refreshLayout.setHeaderView(new ClassicHeader<>(CApplication.appContext));
            }
            if(!refreshLayout.isDisabledLoadMore()){
                refreshLayout.setEnableAutoLoadMore(mList.autoMore);
                // With auto load-more on, no footer view is set; the classic footer is added only
                // for manual load-more.
                if(!mList.autoMore){
                    refreshLayout.setFooterView(new ClassicFooter<>(CApplication.appContext));
                }
            }
            if(!TextUtils.isEmpty(mList.emptyText)){
                emptyMessage = mList.emptyText;
            }
            refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
                @Override
                public void onRefreshBegin(boolean b) {
                    // The listener's flag is passed straight through as the refresh argument.
                    load(b);
                }
            });
        }
    }

    /**
     * The id is passed to HeaderFooterAdapter when initAdapter builds it, so it applies to
     * adapters created afterward.
     */
    public void setConvertViewId(int convertViewId){
        if(mList == null) return;
        mList.convertViewId = convertViewId;
    }

    public RecyclerBinder(CRecyclerView list, int convertViewId) {
        this(list);
        mList.convertViewId = convertViewId;
    }

    /**
     * Returns the submitter without executing it; load(boolean) and toComplexMaker decide when it
     * runs.
     */
    private ComplexSubmitter load(ComplexSubmitter submitter, final boolean refresh){
        if(refresh){
            pageIndex = 1;
            if(refreshLayout != null) {
                // Load-more stays disabled during a refresh until togglePullLoad re-enables it on
                // a full first page.
                refreshLayout.setDisableLoadMore(true);
            }
        }
        bindAttrs.pageIndex = pageIndex;
        bindAttrs.pageSize = mList.pageSize;
        return post(submitter, new DefaultBindListener() {
            @Override
            public void afterNotify(BaseMaker.ActionType type, JSONObject object) {
                recyclerConnectCallback.afterNotify(type, object);
            }

            @Override
            public void onFail(HttpResponse response) {
                recyclerConnectCallback.onFail(response);
                // If onFinish later finds no rows and no header, it replaces this text with
                // emptyMessage.
                if(messageView != null){
                    messageView.setText(errorMessage);
                }
            }

            @Override
            public void onFinish() {
                isLoading = false;
                // The empty view is shown only when the adapter has neither rows nor header rows,
                // and the list is hidden in its place.
                if(emptyView != null && isEmpty() && isEmptyHead()){
                    emptyView.setVisibility(View.VISIBLE);
                    mList.setVisibility(View.GONE);
                    if(messageView != null){
                        // The text is compared first, so setText is not called again with the same
                        // text.
                        if(!messageView.getText().toString().equals(emptyMessage)) {
                            messageView.setText(emptyMessage);
                        }
                    }
                    if(loadingView != null) loadingView.setVisibility(View.GONE);
                }
                if(refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
                recyclerConnectCallback.onFinish();
            }

            @Override
            public void onStart() {
                isLoading = true;
                // emptyView is non-null whenever messageView is, since messageView is found inside
                // it. A spinner is preferred, and loadingMessage is the fallback when the layout
                // has none.
                if(messageView != null && isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
                    else messageView.setText(loadingMessage);
                }
                recyclerConnectCallback.onStart(refresh);
            }

            @Override
            public void onSuccess(HttpResponse hr) {
                if(refresh) {
                    // A new adapter, map and entity list discard all earlier pages before this
                    // first page is added.
                    initAdapter();
                }
                // Runs before this page is added, so the maxLimit check sees the previous count.
                // Example: pageSize 20 and 20 items advance pageIndex, while 12 items set
                // no-more-data.
                togglePullLoad(hr.items.size());
                recyclerConnectCallback.beforeAdapter(refresh, hr);
                int size = hr.items.size();
                // Example: after two pages of 20, offset is 40 and this page's rows get indices 40
                // to 59.
                int offset = adapter.size();
                for(int i = 0; i < size; i++){
                    // The indices stored here continue after the rows of the earlier pages.
                    keyPosition.put(ObjectCache.getObjectId(hr.items.get(i)), offset + i);
                }
                // hr.entity, when present, holds the entities that match hr.items. They are appended
                // so entityList follows adapter order.
                if(hr.entity != null) entityList.addAll((List<T>)hr.entity);
                adapter.add(hr.items);
                toggleMaxLoad();
                recyclerConnectCallback.afterAdapter(refresh, hr);
                // The inserted range starts at the size after adding minus the page size, which
                // equals offset; in the example that is 20 rows from 40.
                if(refresh) adapter.notifyDataSetChanged();
                else adapter.notifyItemRangeInserted(adapter.size() - hr.items.size(), hr.items.size());
                // cache mode 1 keeps the first page in storage
                if(bindAttrs.cacheMode == 1 && refresh) Storage.saveStorage(bindAttrs.cacheTag, hr.body);
                recyclerConnectCallback.onSuccess(hr);
            }
        });
    }

    /**
     * Checked after each page is appended and stops load-more once the adapter count reaches
     * maxLimit.
     */
    public void toggleMaxLoad(){
        if(refreshLayout == null) return;
        if(mList.getAdapter().getItemCount() >= mList.maxLimit){
            refreshLayout.setDisableLoadMore(true);
        }
    }

    public void togglePullLoad(int count){
        if(refreshLayout == null) return;
        // A disabled load-more, a short page or a reached limit each set no-more-data. That branch
        // does not re-enable load-more, so after a refresh it stays disabled.
        if(mList.disableMore || count < mList.pageSize || mList.getAdapter().getItemCount() >= mList.maxLimit){
            refreshLayout.setEnableNoMoreData(true);
        } else {
            pageIndex++;
            refreshLayout.setDisableLoadMore(false);
        }
    }

    /**
     * The callback's beforeConnect(submitter, refresh) gets the submitter before it executes.
     */
    public void load(boolean refresh){
        if(isLoading) return;
        ComplexSubmitter submitter = load(null, refresh);
        recyclerConnectCallback.beforeConnect(submitter, refresh);
        submitter.execute();
    }

    /**
     * Either branch ends in a refresh load.
     */
    public void loadNew(){
        // For a CSmoothRefreshLayout, autoRefresh runs the refresh animation, which calls
        // load(true) through the refresh listener.
        if(refreshLayout instanceof CSmoothRefreshLayout){
            refreshLayout.autoRefresh();
        } else {
            load(true);
        }
    }

    public void notifyDataSetChanged(){
        if(adapter != null) adapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position){
        if(adapter != null) adapter.notifyItemChanged(position);
    }

    public void notifyItemChanged(JSONObject object){
        if(adapter != null) adapter.notifyItemChanged(object);
    }

    /**
     * The position comes from indexOf on the adapter's list, so the object must equal a stored
     * stub; indexOf gives -1 when it is absent.
     */
    public void notifyItemRemoved(JSONObject object){
        if(adapter != null) {
            int position = adapter.getList().indexOf(object);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public RecyclerBinder refill(){
        if(adapter != null) adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * Resolves the adapter's stub at index into the full cached object and needs an existing
     * adapter.
     */
    public JSONObject getItem(int index){
        return ObjectCache.instance.getByPath(null, adapter.getItem(index));
    }

    public void remove(JSONObject object){
        if(adapter != null) adapter.remove(object);
    }

    /**
     * Bounds are checked separately for the adapter and entityList; keyPosition is not changed
     * here.
     */
    public void remove(int index){
        if(adapter != null && adapter.size() > index) adapter.remove(index);
        if(entityList != null && entityList.size() > index) entityList.remove(index);
    }

    @Override
    public void onDelete(JSONObject row){
        // The row's id must be present in keyPosition, because a missing entry unboxes null and
        // throws. The rows below it move up one place.
        int position = keyPosition.remove(ObjectCache.getObjectId(row));
        // Example: rows with indices 0 to 4, deleting index 2, remove that entry, and the entries
        // at 3 and 4 become 2 and 3.
        remove(position);
        for(Map.Entry<String, Integer> entry : keyPosition.entrySet()){
            if(entry.getValue() > position) entry.setValue(entry.getValue() - 1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInsert(String path, JSONObject row){
        // The entity goes to the front so that it matches addItem(0, row).
        if(entityClazz != null) entityList.add(0, (T) JsonMapper.constructFromJson(row, entityClazz));
        addItem(0, row);
    }

    @Override
    public void onUpdate(JSONObject row){
        // setData resolves every row through ObjectCache again, so a full rebind shows the updated
        // values.
        adapter.notifyDataSetChanged();
    }

    public HeaderFooterAdapter<JSONObject> getAdapter() {
        return adapter;
    }

    /**
     * Builds a new list of full objects in adapter order; changing it does not alter the adapter.
     */
    public List<JSONObject> getJsonList(){
        List<JSONObject> temp = new ArrayList<>();
        for(JSONObject object : adapter.getList()){
            temp.add(ObjectCache.instance.getByPath(null, object));
        }
        return temp;
    }

    /**
     * onInitAdapter runs before the adapter is built, and the map and entity list are reset with
     * it so all three start empty together.
     */
    public void initAdapter(){
        mList.setVisibility(View.VISIBLE);
        if(emptyView != null) emptyView.setVisibility(View.GONE);
        recyclerConnectCallback.onInitAdapter();
        keyPosition = new HashMap<>();
        entityList = new ArrayList<>();
        adapter = new HeaderFooterAdapter<JSONObject>(CApplication.appContext, mList.convertViewId) {
            @Override
            public void setData(final int position, final ViewHolderHelper cell) {
                try{
                    // Every cell's attrs get the monitor object and the list's primary key before
                    // its data is bound.
                    cell.attrs.setDataSource(getMonitorObj());
                    cell.attrs.setPrimaryKey(mList.getBindAttrs().getPrimaryKey());
                    final JSONObject json = getItem(position);
                    // The listener gets the object resolved through ObjectCache as its json
                    // argument and the adapter's stored item as its last argument.
                    onSetDataListener.setData(position, cell, ObjectCache.instance.getByPath(getMonitorObj(), json), json);
                    // cell.attrs.bindData runs on the shared executor, after the setData listener has
                    // run on the calling thread.
                    CApplication.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the executor thread, outside the surrounding try, so
                            // that catch does not see exceptions thrown here.
                            cell.attrs.bindData(json);
                        }
                    });
                } catch (Exception e){
                    Logger.logException(RecyclerBinder.class, e);
                }
            }
        };
        adapter.setMaxViewCount(mList.maxViewCount);
        mList.setAdapter(adapter);
    }

    /**
     * A missing adapter counts as empty, so onStart shows the loading state before the first page.
     */
    public boolean isEmpty(){
        return adapter == null || adapter.isEmpty();
    }

    public boolean isEmptyHead(){
        return adapter == null || adapter.isEmptyHead();
    }

    @Override
    public boolean doNotify(String path) {
        // Returns true for every path, so each cache change reaches this binder.
        return true;
    }

    /**
     * Appends one row through fill, which creates the adapter when needed.
     */
    public void addItem(JSONObject row){
        List<JSONObject> list = new ArrayList<>();
        list.add(row);
        fill(list);
    }

    @Override
    public void loadCache(){
        try{
            // Without a cacheTag, nothing is read and the adapter stays unset.
            if(TextUtils.isEmpty(bindAttrs.cacheTag)) return;
            Storage storage = Storage.loadStorage(bindAttrs.cacheTag);
            if(storage != null) {
                initAdapter();
                JSONArray array = new JSONArray(storage.data);
                ObjectCache.instance.storeArray(getMonitorObj(), array);
                int count = array.length();
                // Replaces the list that initAdapter created, with entities in array order.
                entityList = JsonMapper.constructListFromJson(array, entityClazz);
                for(int i = 0; i < count; i++){
                    // optJSONObject gives null for an element that is not an object.
                    JSONObject object = array.optJSONObject(i);
                    keyPosition.put(ObjectCache.getObjectId(object), i);
                    adapter.add(object);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The whole adapter is re-indexed after the insert. Example: inserting at 0 among three rows
     * gives indices 0 to 3, with the old rows shifted by one.
     */
    public void addItem(int position, JSONObject row){
        adapter.add(position, row);
        int size = adapter.size();
        for(int i = 0; i < size; i++){
            keyPosition.put(ObjectCache.getObjectId(adapter.getItem(i)), i);
        }
        notifyDataSetChanged();
    }

    public void fill(List<JSONObject> datas){
        if(adapter == null) initAdapter();
        // pos is the count after appending. Example: 10 existing and 5 new give pos 15, and
        // datas[0..4] map to 10 to 14.
        int pos = adapter.getItemCount() + datas.size();
        for(int i = adapter.getItemCount(); i < pos; i++){
            keyPosition.put(ObjectCache.getObjectId(datas.get(i - adapter.getItemCount())), i);
        }
        // togglePullLoad receives the total count pos rather than this batch's size.
        togglePullLoad(pos);
        adapter.add(datas);
        adapter.notifyDataSetChanged();
    }

    public void delete(final int position, final DefaultBindListener listener){
        // The key is read from the resolved object at position and matched against the primary key
        // column.
        String key = ObjectCache.getObjectId(getItem(position));
        // deleteName, when set, takes priority over the bind name for the delete.
        DeleteMaker deleteMaker = new DeleteMaker().setTableName(TextUtils.isEmpty(bindAttrs.deleteName) ? bindAttrs.nameAttr : bindAttrs.deleteName).setUniqueKey(bindAttrs.deleteUnique);
        deleteMaker.conditions.addCondition(null, bindAttrs.getPrimaryKey(), "=", key);
        DefaultBindListener callback = new DefaultBindListener() {
            @Override
            public void onSuccess(HttpResponse hr) {
                // The row at position is removed only after the server confirms. Then the caller's own
                // listener is notified.
                remove(position);
                adapter.notifyDataSetChanged();
                if(listener != null) listener.onSuccess(hr);
            }
        };
        // The delete runs in its own submitter with transactions off, apart from any load.
        new ComplexSubmitter().setTransaction(false).addMaker(deleteMaker.setListener(callback)).execute();
    }

    @Override
    public RecyclerBinder setConnectCallback(final DefaultBindListener callback){
        // A RecyclerConnectCallback is used as is. Any other listener is wrapped, so the
        // recycler-only hooks are no-ops and the standard events are forwarded; the refresh flag
        // of onStart is dropped.
        if(callback instanceof RecyclerConnectCallback) recyclerConnectCallback = (RecyclerConnectCallback)callback;
        else recyclerConnectCallback = new RecyclerConnectCallback(){
            @Override
            public void beforeConnect(ComplexSubmitter submitter) {
                callback.beforeConnect(submitter);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onStart(boolean refresh) {
                callback.onStart();
            }

            @Override
            public void onFail(HttpResponse response) {
                callback.onFail(response);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                callback.onSuccess(response);
            }

            @Override
            public void beforeNotify(BaseMaker.ActionType type, JSONObject object) {
                callback.beforeNotify(type, object);
            }

            @Override
            public void afterNotify(BaseMaker.ActionType type, JSONObject object) {
                callback.afterNotify(type, object);
            }
        };
        // The same callback is registered with the parent binder.
        super.setConnectCallback(recyclerConnectCallback);
        return this;
    }

    @Override
    public void setUnique(String unique) {
        if(mList == null) return;
        // Stored on the list's own bind attributes.
        mList.getBindAttrs().postUnique = unique;
    }

    /**
     * In a successful load, beforeAdapter runs after togglePullLoad, afterAdapter before the
     * adapter is notified, and onSuccess(hr) last. onSuccess(refresh, hr) only forwards to
     * onSuccess(hr).
     */
    public static class RecyclerConnectCallback extends DefaultBindListener{
        public void beforeConnect(ComplexSubmitter submitter, boolean refresh){}
        public void beforeAdapter(boolean refresh, HttpResponse hr){}
        public void afterAdapter(boolean refresh, HttpResponse hr){}
        public void onStart(boolean refresh){}
        public void onInitAdapter(){}
        public void onSuccess(boolean refresh, HttpResponse hr){
            onSuccess(hr);
        }
    }

    @Override
    public ComplexSubmitter toComplexMaker(ComplexSubmitter complexMaker, String action){
        switch(action) {
            case ComplexLoad:
                // Adds a refresh load to the caller's submitter without the isLoading check.
                return load(complexMaker, true);
            default:
                return super.toComplexMaker(complexMaker, action);
        }
    }

    public RecyclerBinder setOnSetDataListener(OnSetDataListener onSetDataListener) {
        this.onSetDataListener = onSetDataListener;
        return this;
    }

    public List<T> getEntityList(){
        return entityList;
    }

    /**
     * The index matches adapter positions only while entityList is kept in step with the adapter.
     */
    public T getEntity(int index){
        return entityList.get(index);
    }

    /**
     * Both methods are no-ops by default; setData is called for each cell as it is bound.
     */
    public static class OnSetDataListener<T>{
        public void onFastFling(int position, ViewHolderHelper cell){}
        public void setData(int position, ViewHolderHelper cell, JSONObject json, T entity){}
    }

}
