/*
 * Drives an image carousel from a list of JSON rows. The rows come from the copy cached under
 * cacheTag at construction and from a select request made through load. fillData reads each row
 * back through ObjectCache, takes its image field (imgKey) and passes the non-empty values to the
 * AutoSlideView. Insert, update and delete notifications from ObjectCache edit dataList and refill
 * the images the same way, and doNotify accepts every one of them.
 */
package bind.binder;

import android.text.TextUtils;

import bind.callback.ComplexSubmitter;
import bind.callback.DefaultBindListener;

import data.ObjectCache;
import data.Storage;

import java.util.ArrayList;
import java.util.List;

import net.HttpResponse;

import obj.CApplication;

import orm.AttrsHost;

import org.json.JSONArray;
import org.json.JSONObject;

import uicontrols.AutoSlideView;

public class AutoSlideBinder<T> extends LayoutBinder<T> {

    private AutoSlideView autoSlideView;

    public List<JSONObject> dataList = new ArrayList<>();

    private String imgKey = "img";

    public AutoSlideBinder(AttrsHost.BindAttrsHolder view) {
        super(view);
        autoSlideView = (AutoSlideView) view;
        // LayoutBinder's constructor already ran this override before dataList existed and skipped
        // the load, so this second call is the one that reads the cached rows.
        loadCache();
    }

    /**
     * Rows whose image field is missing or empty are skipped, so three rows with one empty image
     * give two slides. If no image remains, the view keeps its previous slides rather than being
     * emptied.
     */
    private void fillData() {
        List<String> list = new ArrayList<>();
        for (JSONObject jo : dataList) {
            JSONObject cache = ObjectCache.instance.getByPath(null, jo);
            String img = cache.optString(imgKey);
            if (!TextUtils.isEmpty(img)) {
                list.add(img);
            }
        }
        if (list.size() > 0) {
            autoSlideView.setImages(CApplication.context, list);
        }

    }

    @Override
    public void load() {
        this.load(null);
    }

    public void load(DefaultBindListener callback) {
        ComplexSubmitter submitter = loadComplex(null, callback);
        submitter.execute();
    }

    @Override
    public void loadCache() {
        try {
            // dataList is still null while the super constructor runs
            if (!TextUtils.isEmpty(bindAttrs.cacheTag) && dataList != null) {
                Storage storage = Storage.loadStorage(bindAttrs.cacheTag);
                if (storage != null) {
                    JSONArray ja = new JSONArray(storage.data);
                    ObjectCache.instance.storeArray(getMonitorObj(), ja);
                    for (int i = 0, c = ja.length(); i < c; i++) {
                        // Each stored row is looked up again in ObjectCache under the monitored
                        // object before it is added to the list.
                        dataList.add(ObjectCache.instance.getByPath(getMonitorObj(), ja.optJSONObject(i)));
                    }
                    fillData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected ComplexSubmitter loadComplex(ComplexSubmitter submitter, final DefaultBindListener callback) {
        return select(submitter, new DefaultBindListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                // The server's rows replace the whole list. The caller's callback hears of success
                // only after the images are rebuilt, and the body is stored under cacheTag last.
                dataList = response.items;
                fillData();
                if (null != callback) {
                    callback.onSuccess(response);
                }
                Storage.saveStorage(bindAttrs.cacheTag, response.body);
            }
        });
    }

    /**
     * Every slide's change concerns this binder, not only the row its own attributes hold.
     */
    @Override
    public boolean doNotify(String id) {
        return true;
    }

    @Override
    public void onInsert(String baseName, JSONObject jo) {
        dataList.add(jo);
        fillData();
    }

    @Override
    public void onUpdate(JSONObject jo) {
        // The row itself is not stored here, because fillData reads every entry again through
        // ObjectCache.getByPath.
        fillData();
    }

    @Override
    public void onDelete(JSONObject jo) {
        // Walks backward so that a removal does not shift entries still to be checked. Every row
        // sharing the deleted id is removed, duplicates included.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            if (ObjectCache.getObjectId(jo).equals(ObjectCache.getObjectId(dataList.get(i)))) dataList.remove(i);
        }
        fillData();
    }

    /**
     * A new key takes effect at the next fillData, so images already set from the constructor's
     * cache load are not redone.
     */
    public AutoSlideBinder setImgKey(String imgKey) {
        this.imgKey = imgKey;
        return this;
    }

    public void setOnItemClickListener(AutoSlideView.OnItemClickListener listener) {
        autoSlideView.setOnItemClickListener(listener);
    }

    @Override
    public ComplexSubmitter toComplexMaker(ComplexSubmitter submitter, String type) {
        // ComplexLoad queues this binder's own load on the shared submitter, and other types go
        // through LayoutBinder and then BaseBinder.
        switch (type) {
            case ComplexLoad:
                return loadComplex(submitter, callback);
            default:
                return super.toComplexMaker(submitter, type);
        }
    }
}
