/*
 * Builds insert request JSON. The rows are taken once, at construction, from attrs.buildPostJson.
 * toJson skips UpdateMaker's value and where logic and calls BaseMaker.buildJson directly. It then
 * adds the rows and, when a primary key is set, a primary field shaped [[key, type]].
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

public class InsertMaker extends UpdateMaker {

    public JSONArray values=new JSONArray();
    public InsertMaker(){
        this(null);
    }

    public InsertMaker(BindAttrs attrs) {
        super(attrs);

        this.action= ActionType.insert;
        this.values=this.attrs.buildPostJson();
    }

    @Override
    public JSONObject toJson() {
        try{
            this.uniqueKey= this.attrs.insertUnique;
            JSONObject postJson=buildPostJson();
            if(postJson!=null)return postJson;

            tableName=TextUtils.isEmpty(this.attrs.insertName)? this.attrs.nameAttr: this.attrs.insertName;

            JSONObject json=buildJson();
            JSONArray values=getValues();
            // An empty row array throws, and the catch below turns that into an empty JSONObject.
            if(values.length()==0){
                throw new RuntimeException("新增值不能为空");
            }
            json.put("value",values);
            String primary=this.attrs.getPrimaryKey();
            if(!TextUtils.isEmpty(primary)){
                JSONArray primaryPair=new JSONArray();
                JSONArray primaryPairs=new JSONArray();
                primaryPair.put(primary);
                primaryPair.put(attrs.getPrimaryType());
                primaryPairs.put(primaryPair);
                json.put("primary",primaryPairs);
            }

            return json;
        }catch (Exception e){
            Logger.logException(InsertMaker.class,e);
            return new JSONObject();
        }
    }

    public JSONArray getValues() {
        return values;
    }
}
