/*
 * Builds update request JSON. Value rows come from attrs merged with valueMap. The where list
 * comes from the conditions, attrs' where entries and a primary-key equality. With
 * attrs.updateInsert it also sends the primary column and type, plus a second row merged into
 * whereMap from attrs' post JSON. An update with no where entry throws, and toJson turns every
 * failure into an empty JSONObject.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import com.galrolor.clibrary.R;

import java.util.Iterator;

import obj.CApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

public class UpdateMaker extends BaseMaker {
    /**
     * Holds explicit values; mergeValues keeps these over same-named values from attrs.
     */
    public JSONObject valueMap=new JSONObject();
    /**
     * When false, the primary-key condition is left out of the where list.
     */
    public boolean keepEmptyWhere=true;
    public JSONObject whereMap=new JSONObject();

    public UpdateMaker( ) {
        this(null);
    }

    public UpdateMaker(BindAttrs attrs) {
        super(ActionType.update,attrs);
    }

    protected  JSONObject mergeValues(JSONObject json){
        if(this.attrs!=null){
            Iterator<String> it=json.keys();
            while(it.hasNext()){
                try{
                    String k=it.next();
                    // Existing keys win, so a caller-set value is never overwritten by attrs.
                    if(!this.valueMap.has(k)){
                        this.valueMap.put(k,json.get(k));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return valueMap;
    }

    /**
     * Unlike mergeValues, incoming keys here overwrite existing ones.
     */
    public JSONObject mergeWhere(JSONObject whereMap) {
        Iterator<String> it =whereMap.keys();
        while(it.hasNext()){
            String k=it.next();
            try{
                this.whereMap.put(k,whereMap.opt(k));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return this.whereMap;
    }

    @Override
    public JSONObject toJson() {
        try{
            this.uniqueKey= this.attrs.updateUnique;

            JSONObject postJson=buildPostJson();
            if(postJson!=null)return postJson;

            tableName=TextUtils.isEmpty(this.attrs.updateName)? this.attrs.nameAttr: this.attrs.updateName;

            JSONObject json=super.toJson();
            JSONArray values=buildValues( );

            json.put("value",values);

            //添加update where
            JSONArray whereQueue=this.getWhereArray();
            JSONObject primaryWhere=buildWhere(null);

            //如果启动主键跟值的情况下，值不存在时添加新增列
            String id= this.attrs.getPrimaryKey();
            if(this.attrs.updateInsert&&!TextUtils.isEmpty(id)) {
                JSONArray primaryPair=new JSONArray();
                JSONArray primaryPairs=new JSONArray();
                primaryPair.put(id);
                primaryPair.put(attrs.getPrimaryType());
                primaryPairs.put(primaryPair);
                json.put("primary",primaryPairs);
                if(primaryWhere==null){
                    // With no primary value, the condition uses the app's empty_uuid string
                    // resource as the key value.
                    primaryWhere = this.buildWhere( CApplication.context.getString(R.string.empty_uuid));
                }
            }
            if(primaryWhere!=null&&this.keepEmptyWhere){
                whereQueue.put(primaryWhere);
            }

            if(whereQueue.length()==0){
                throw  new RuntimeException("empty where in update is forbidden");
            }

            json.put("where",whereQueue);

            return json;
        }catch (Exception e){
            Logger.logException(UpdateMaker.class,e);
            return new JSONObject();
        }
    }

    /**
     * Returns [valueMap], or under updateInsert [valueMap, whereMap]; an empty valueMap yields an
     * empty array. Both maps live on the maker, so repeated calls keep their earlier keys.
     */
    public JSONArray buildValues( ){
        JSONArray queue=new JSONArray();

        JSONObject json=attrs.buildUpdateJson();
        mergeValues(json);
        if(valueMap.length()>0)
            queue.put(valueMap);

        if(this.attrs.updateInsert){
            JSONArray postRows=attrs.buildPostJson();
            if(queue.length()>0){
                // Only the first row of attrs' post JSON is merged.
                mergeWhere(postRows.optJSONObject(0));
            }
            // the where values are only added after a non-empty value map
            if(queue.length()>0&&whereMap.length()>0)
            queue.put(whereMap);
        }

        return queue;
    }

}
