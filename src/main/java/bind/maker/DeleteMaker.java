/*
 * Builds delete request JSON. The primary-key condition is added at construction when attrs has
 * both a key and a value. toJson returns either the post-style JSON or a table-based one carrying
 * where and softdel.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import org.json.JSONObject;

import utils.Logger;

public class DeleteMaker extends BaseMaker {

    public DeleteMaker() {
        this(null);
    }

    public DeleteMaker(BindAttrs attrs) {
        super(ActionType.delete,attrs);

        String id=this.attrs.getPrimaryKey();
        if(!TextUtils.isEmpty(id)){
            String primaryValue=this.attrs.getPrimaryValue();
            if(!TextUtils.isEmpty(primaryValue))
            this.conditions.addCondition(null,id,"=",primaryValue);
        }
    }

    public DeleteMaker setUniqueKey(String uniqueKey) {
        this.attrs.deleteUnique=  uniqueKey;
        return this;
    }

    @Override
    public JSONObject toJson() {
        try{
            this.uniqueKey= this.attrs.deleteUnique;

            JSONObject postJson=buildPostJson();
            if(postJson!=null)return postJson;

            tableName=TextUtils.isEmpty(this.attrs.deleteName)? this.attrs.nameAttr: this.attrs.deleteName;

            JSONObject json=super.toJson();
            // This check runs on caller-added conditions before getWhereArray merges attrs' where
            // entries, so attrs' entries alone do not satisfy it. The throw is caught below and an
            // empty JSONObject is returned.
            if(conditions.conditionArray.length()==0){
                throw new RuntimeException("删除条件不能为空");
            }
            json.put("where",this.getWhereArray());
            // softDelete is sent as 1, otherwise 0.
            json.put("softdel",this.attrs.softDelete?1:0);
            return json;
        }catch (Exception e){
            Logger.logException(DeleteMaker.class,e);
            return new JSONObject();
        }
    }

    public DeleteMaker setTableName(String tableName) {
        this.attrs.deleteName=tableName;
        return this;
    }
}
