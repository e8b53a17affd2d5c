/*
 * Binds paged results to an XListView through a ListAdapter. The list's refresh and load-more
 * events call load, which resets to page 1 on a refresh, copies the list's pageIndex and pageSize
 * into bindAttrs and issues select. On success a refresh replaces the adapter, each page is
 * appended, and the binder's callback hears every stage. Cache notifications insert at the top,
 * remove rows with a matching id, or redraw.
 */
package bind.binder;

import android.view.View;
import android.view.ViewGroup;

import bind.callback.ComplexSubmitter;
import bind.callback.DefaultBindListener;

import data.ObjectCache;

import net.HttpResponse;

import obj.CApplication;
import obj.ListAdapter;
import obj.ViewHolderHelper;

import org.json.JSONObject;

import uicontrols.xlist.XListView;

import utils.Logger;

/**
 *
 * 列表数据绑定器
 *
 */

public class XListBinder extends LayoutBinder {

    /**
     * Null until the first successful load; notifyDataSetChanged and the cache handlers call it
     * without a null check.
     */
    private ListAdapter<JSONObject> adapter;
    public ListAdapter.OnSetDataListener onSetDataListener;
    private XListView mList;
    /**
     * Set in onStart and cleared in onFinish, so load(boolean) ignores calls while a request is
     * running.
     */
    private boolean isLoading = false;

    public XListBinder(XListView list) {
        super(list);
        mList = list;
        init();
    }

    private void init(){
        // The view maps are initialised before the list's events can start a load.
        bindAttrs.initViewMaps();
        mList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                load(true);
            }

            @Override
            public void onLoadMore() {
                load(false);
            }
        });
    }

    public XListBinder(XListView list, int convertViewId) {
        this(list);
        mList.convertViewId = convertViewId;
    }

    private void initAdapter(){
        adapter = new ListAdapter<JSONObject>(CApplication.appContext, mList.convertViewId) {
            @Override
            public void initConvertView(View convertView, ViewGroup parent, ViewHolderHelper viewHolderHelper) {

            }

            @Override
            public void setData(int position, final View convertView, ViewGroup listView, final ViewHolderHelper holder) {
                try{
                    final JSONObject object = getItem(position);
                    // The unique field is set before bindData so the row binds against the list's key
                    // column.
                    holder.attrs.setPrimaryKey(mList.getBindAttrs().getPrimaryKey());
                    holder.attrs.bindData(object);
                    if(onSetDataListener != null) onSetDataListener.setData(position, convertView, listView, holder);
                } catch (Exception e){
                    Logger.logException(XListBinder.class, e);
                }
            }
        };
        mList.setAdapter(adapter);
    }

    /**
     * Paging state lives on mList, and this method only resets pageIndex to 1 on a refresh.
     * Pull-load stays off during a refresh.
     */
    protected ComplexSubmitter load(ComplexSubmitter submitter, final boolean refresh){
        if(refresh){
            mList.pageIndex = 1;
            mList.setPullLoadEnable(false);
        }
        bindAttrs.pageIndex = mList.pageIndex;
        bindAttrs.pageSize = mList.pageSize;
        return select(submitter, new DefaultBindListener() {
            @Override
            public void onSuccess(HttpResponse hr) {
                if(refresh) {
                    initAdapter();
                }
                int count = hr.items.size();
                // The total count is set to this page's item count.
                mList.setTotalCount(count);
                adapter.add(hr.items);
                // The callback runs after the rows are added but before the adapter redraws.
                callback.onSuccess(hr);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(HttpResponse response) {
                callback.onFail(response);
            }

            @Override
            public void onFinish() {
                isLoading = false;
                // The list stops its loading indicator on both success and failure.
                mList.stopLoading();
                callback.onFinish();
            }

            @Override
            public void onStart() {
                isLoading = true;
                callback.onStart();
            }
        });
    }

    protected void load(boolean refresh){
        if(isLoading) return;
        load(null, refresh).execute();
    }

    public void loadNew(){
        load(true);
    }

    public void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }

    public ListAdapter<JSONObject> getAdapter() {
        return adapter;
    }

    /**
     * Every row's change concerns this binder, not only the row its own attributes hold.
     */
    @Override
    public boolean doNotify(String id) {
        return true;
    }

    @Override
    public void onDelete(JSONObject row){
        // The list holds the rows' cache stubs, so the deleted row is found by its id.
        for(int i = adapter.getCount() - 1; i >= 0; i--){
            if(ObjectCache.getObjectId(row).equals(ObjectCache.getObjectId(adapter.getItem(i)))) adapter.remove(i);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInsert(String path, JSONObject row){
        // New rows appear at the top.
        adapter.add(0, row);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate(JSONObject row){
        adapter.notifyDataSetChanged();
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

}
