/*
 * Builds select request JSON covering the column list, where conditions, order, grouping and
 * paging from attrs. addOrder accumulates the order in orderClause. The post-style branch only
 * adds orderby, ps and p to its param object.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import org.json.JSONObject;

import utils.Logger;

public class SelectMaker extends BaseMaker {

    public enum  OrderBy{
        desc,asc
    }


    /**
     * Sent as response 1 when true and 0 when false.
     */
    public boolean responseList=true;
    public String columnAlias="";
    public String pagingBy="";
    public StringBuilder orderClause=new StringBuilder();

    public SelectMaker() {
        this(null);
    }

    public SelectMaker(BindAttrs attrs) {
        super(ActionType.select,attrs);
    }





    /**
     * Entries are joined with commas, so addOrder("id",desc) followed by addOrder("name",asc)
     * gives "id desc,name asc".
     */
    public SelectMaker addOrder(String column,OrderBy orderBy){
        if(this.orderClause.length()>0){
            this.orderClause.append(",");
        }
        this.orderClause.append(column+" "+orderBy.toString());
        return this;
    }

    public SelectMaker clearColumnAlias() {
        this.columnAlias = "";
        return this;
    }

    @Override
    public JSONObject toJson() {
        try{
            this.uniqueKey= this.attrs.selectUnique;
            JSONObject postJson=buildPostJson();

            if(postJson!=null){
                JSONObject json=postJson.optJSONObject("param");

                if(orderClause.length()>0){
                    json.put("orderby",orderClause.toString());
                }

                // A non-positive page size or index is sent as an empty string.
                json.put("ps",attrs.pageSize>0?attrs.pageSize:"");
                json.put("p",attrs.pageIndex>0?attrs.pageIndex:"");
                return postJson;
            }

            tableName=TextUtils.isEmpty(this.attrs.selectName)? this.attrs.nameAttr: this.attrs.selectName;

            JSONObject jsonObject=super.toJson();
            if(TextUtils.isEmpty(attrs.columnName)){
                throw new  RuntimeException("列名不能为空");
            }
            else if(attrs.pageSize>0&&attrs.pageIndex>0&&orderClause.length()==0){
                String id=attrs.getPrimaryKey();
                if(TextUtils.isEmpty(id)){
                    throw new RuntimeException("在分页的情况下需要有orderby条件");
                }
                this.addOrder(id, OrderBy.desc);
            }
            jsonObject.put("column", attrs.columnName);
            // Unless displayDelete is set, an isdel = false condition is added on every call, and
            // its empty relation becomes "and".
            if(!attrs.displayDelete)this.conditions.addCondition("","isdel","=",false);
            jsonObject.put("where",this.getWhereArray());
            if(orderClause.length()>0){
                jsonObject.put("orderby",orderClause.toString());
            }
            if(!TextUtils.isEmpty(attrs.groupBy)){
                jsonObject.put("groupby",attrs.groupBy);
            }
            if(!TextUtils.isEmpty(pagingBy)){
                jsonObject.put("pagingBy",pagingBy);
            }
            jsonObject.put("ps",attrs.pageSize>0?attrs.pageSize:"");
            jsonObject.put("p",attrs.pageIndex>0?attrs.pageIndex:"");
            jsonObject.put("response",responseList ?1:0);

            if(toParams.length()>0){
                jsonObject.put("toparam",toParams);
            }

            return jsonObject;
        }catch (Exception e){
            Logger.logException(SelectMaker.class,e);
            // Errors are logged and rethrown wrapped rather than swallowed.
            throw new RuntimeException(e);
        }
    }

    public SelectMaker clearPagingBy() {
        this.pagingBy = "";
        return this;
    }

    public SelectMaker clearOrder() {
        this.orderClause = new StringBuilder();
        return this;
    }
}
