/*
 * Holds the shared state of one request (action, attribute bag, parameters, conditions and a
 * random stamp) and turns it into JSON that a ComplexSubmitter sends. Each subclass's toJson sets
 * uniqueKey and calls buildPostJson first. When that returns null, it sets tableName and falls
 * back to buildJson, which needs both fields. Setters return this so calls can be chained. Both
 * builders copy entries from attrs into the shared params object, so params keeps those keys
 * across calls.
 */
package bind.maker;

import android.text.TextUtils;

import bind.callback.ComplexSubmitter;
import bind.callback.DefaultBindListener;
import bind.obj.BindAttrs;

import java.util.Iterator;

import net.NetParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

public abstract  class BaseMaker {
    public enum ActionType {
        select(),update(),insert(),delete(),execute(),none(),post()
    }
    public Class target;

    protected String uniqueKey;
    protected String tableName;

    public BindAttrs attrs=new BindAttrs();
    public ActionType action=ActionType.post;
    public Object extra="";
    /**
     * Random tag in the range 0 to 99999, written as "stamp" into every built JSON. It is fixed
     * for the life of the object, so a reused maker sends the same stamp each time.
     */
    public int stamp=(int)(Math.random()*100000);
    public NetParams.EntityType entityType= NetParams.EntityType.List;
    public DefaultBindListener listener=new DefaultBindListener();
    public JSONObject  params=new JSONObject();

    /**
     * Holds conditions added by callers; getWhereArray later appends attrs' where entries into
     * this same array.
     */
    public ConditionBuilder conditions=new ConditionBuilder();
    public JSONArray toParams=new JSONArray();

    public BaseMaker() {

    }

    public BaseMaker(ActionType action,BindAttrs attrs) {
        this.action=action;
        // A null attrs is replaced here, so later calls such as attrs.getPrimaryKey() need no null
        // check.
        this.attrs=attrs==null?new BindAttrs():attrs;
    }

    public BaseMaker resetConditions(){
        conditions=new ConditionBuilder();

        return this;
    }

    public BaseMaker setListener(DefaultBindListener listener){
        // A null listener is ignored and the current one is kept.
        if(listener!=null){
            this.listener=listener;
        }
        return this;
    }

    public BaseMaker setTarget(Class target) {
        this.target = target;
        return this;
    }

    public BaseMaker setAttrKey(String key){
        this.attrs.setPrimaryKey(key);
        return this;
    }


    public BaseMaker putParam(String key,Object value){
        try{

            this.params.put(key,value);
        }catch (Exception e){
            Logger.logException(ExecuteMaker.class,e);
        }
        return this;
    }

    public BaseMaker setEntityType(NetParams.EntityType entityType) {
        if(entityType==null)return this;
        this.entityType = entityType;
        return this;
    }


    public void send(boolean silent){
        // Wraps only this maker in a fresh submitter, and sets silent on it before execute runs.
        ComplexSubmitter submitter =new ComplexSubmitter().addMaker(this);

        submitter.silent=silent;
        submitter.execute();
    }

    /**
     * Appends attrs' where entries to conditions.conditionArray and returns that same array, so
     * each call appends them again. Any failure yields a new empty array instead.
     */
    public JSONArray getWhereArray(){
        try{
            JSONArray mapJson=this.attrs.buildWhereJson();
            int len=mapJson.length();
            for(int i=0;i<len;i++){
                conditions.conditionArray.put(mapJson.getJSONObject(i));
            }
            return conditions.conditionArray;
        }catch (Exception e){
            return new JSONArray();
        }
    }

    /**
     * Builds an equality condition on the primary key. An empty value falls back to attrs' primary
     * value, and null is returned when the key or the value is still empty. The relation is passed
     * as null because this path bypasses the and/or normalisation in addConditionArray.
     */
    protected JSONObject buildWhere(String value){
        String  id=this.attrs.getPrimaryKey();

        if(TextUtils.isEmpty(value)){
            value= this.attrs.getPrimaryValue();
        }
        if(TextUtils.isEmpty(id)|| TextUtils.isEmpty(value))return  null;

        return ConditionBuilder.buildCondition(null,id,"=",value);
    }

    public JSONObject toJson(){
        return buildJson();
    }

    /**
     * Produces {unique, name, action, stamp, extra, optional toparam, param}. It throws when
     * uniqueKey or tableName is empty, and any inner exception is rethrown wrapped in a
     * RuntimeException.
     */
    protected JSONObject buildJson(){
        try{
            if(!TextUtils.isEmpty(uniqueKey)){
                if(TextUtils.isEmpty(tableName)) {
                    throw new RuntimeException("表名不能为空");
                }
                JSONObject json=new JSONObject();
                json.put("unique",uniqueKey);
                json.put("name",tableName);
                json.put("action",action);
                json.put("stamp",stamp);
                json.put("extra",extra);

                if(toParams.length()>0){
                    json.put("toparam",toParams);
                }

                // Custom entries from attrs overwrite same-named keys already added through
                // putParam.
                JSONObject params=attrs.buildCustomJson();
                Iterator<String> it=params.keys();
                while(it.hasNext()){
                    String k=it.next();
                    this.params.put(k,params.opt(k));
                }

                json.put("param",this.params);
                return json;
            }else{
                throw new RuntimeException("唯一标识不能为空");
            }
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns null unless attrs is in Post request mode or has a postUnique. In that case
     * uniqueKey is kept if already set, otherwise taken from postUnique, otherwise a
     * RuntimeException is thrown. The result has no name field but carries post=true, and its
     * param merges attrs.buildPostExtraJson into params.
     */
    protected JSONObject buildPostJson(){

        if(attrs.requestMode== BindAttrs.RequestMode.Post|| !TextUtils.isEmpty(attrs.postUnique)){
            if(!TextUtils.isEmpty(uniqueKey)){
            }else if(!TextUtils.isEmpty(attrs.postUnique)){
                uniqueKey=attrs.postUnique;
            }else{
                throw new RuntimeException("唯一标识不能为空");
            }

            try{

                JSONObject json=new JSONObject();
                json.put("unique",uniqueKey);
                json.put("action",action);
                json.put("stamp",stamp);
                json.put("extra",extra);
                json.put("post",true);

                if(toParams.length()>0){
                    json.put("toparam",toParams);
                }

                JSONObject params=attrs.buildPostExtraJson();
                Iterator<String> it=params.keys();
                while(it.hasNext()){
                    String k=it.next();
                    this.params.put(k,params.opt(k));
                }

                json.put("param",this.params);
                return json;
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    public void execute(){
        this.send(false);
    }




}
