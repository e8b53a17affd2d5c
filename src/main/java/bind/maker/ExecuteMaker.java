/*
 * Builds JSON for a free-form call whose action is chosen through setExecuteType. toJson picks the
 * attrs unique key that matches that type and falls back to executeUnique. It prefers the
 * post-style JSON and adds order and paging to its param object. Otherwise it sends the table name
 * "execute" through buildJson and then points attrs.resultJson at params.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import org.json.JSONObject;

import utils.Logger;

public class ExecuteMaker extends BaseMaker {


    public ActionType executeType=ActionType.post;
    public StringBuilder orderClause=new StringBuilder();

    public ExecuteMaker() {
        this(null);
    }

    public ExecuteMaker(BindAttrs attrs) {
        super(ActionType.post,attrs);
    }

    public ExecuteMaker setExecuteType(ActionType executeType) {
        this.executeType = executeType;
        this.action=executeType;

        return this;
    }
    public ExecuteMaker setPostKey(String uniqueKey){
        this.attrs.postUnique=uniqueKey;
        return this;
    }

    @Override
    public JSONObject toJson() {
        try{

            if(this.executeType==null){
                throw new Exception("no execute type");
            }
            // The key is filled only when empty, so a key set by an earlier toJson call is reused.
            // The none type has no case and falls back to executeUnique below.
            if(TextUtils.isEmpty(uniqueKey)){
                switch (executeType){
                    case select:
                        uniqueKey=this.attrs.selectUnique;
                        break;
                    case update:
                        uniqueKey=this.attrs.updateUnique;
                        break;
                    case insert:
                        uniqueKey=this.attrs.insertUnique;
                        break;
                    case delete:
                        uniqueKey=this.attrs.deleteUnique;
                        break;
                    case execute:
                        uniqueKey=this.attrs.executeUnique;
                        break;
                    case post:
                        uniqueKey=this.attrs.postUnique;
                        break;
                }
            }
            uniqueKey=TextUtils.isEmpty(uniqueKey)?this.attrs.executeUnique:uniqueKey;
            JSONObject postJson=buildPostJson();

            if(postJson!=null){
                JSONObject json=postJson.optJSONObject("param");

                if(orderClause.length()>0){
                    json.put("orderby",orderClause.toString());
                }

                // Non-positive paging values are left out here, rather than sent as empty strings
                // as SelectMaker does.
                if(attrs.pageSize>0)  json.put("ps",attrs.pageSize);
                if(attrs.pageIndex>0)   json.put("p",attrs.pageIndex);
                return postJson;
            }
            String primaryKey=this.attrs.getPrimaryKey();

            // A primary-key value passed as a parameter is copied into attrs before the JSON is
            // built.
            if(this.params.has(primaryKey)){
                this.attrs.setPrimaryValue(this.params.optString(primaryKey));
            }

            this.tableName="execute";



            JSONObject json=super.toJson();
            this.attrs.resultJson=this.params;

            return json;
        }catch (Exception e){
            Logger.logException(ExecuteMaker.class,e);
            // Errors are logged and rethrown wrapped, whereas DeleteMaker and UpdateMaker return
            // an empty object.
            throw new RuntimeException(e);

        }
    }
}
