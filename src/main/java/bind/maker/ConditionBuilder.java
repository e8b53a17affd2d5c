/*
 * Collects query conditions in conditionArray as JSON objects of the form {relation, column,
 * symbol, v1..vn}, and can flatten them into a string joined with commas and pipes. addCondition
 * and addConditionArray normalise the relation and silently drop entries that lack a column or
 * symbol. The makers also call the static buildCondition directly.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

public class ConditionBuilder {

    /**
     * Holds the latest values for each column; a repeated column overwrites its earlier entry
     * here, while conditionArray keeps both.
     */
    public HashMap<String,Object[]> columnValues=new HashMap<>();

    public JSONArray conditionArray=new JSONArray();

    /**
     * Values are numbered from v1, so ("and","age","between",18,30) gives v1=18 and v2=30. A null
     * values array or a failed put returns null.
     */
    public static JSONObject buildCondition(String relation,String column, String symbol,Object...values){
        try{
            JSONObject json=new JSONObject();
            json.put("relation",relation);
            json.put("column",column);
            json.put("symbol",symbol);
            if(values!=null){
                int i=1;
                for(Object value:values){
                    json.put("v"+(i++),value);
                }
                return json;
            }
        }catch (Exception e){
            Logger.logException(ConditionBuilder.class,e);
        }
        return null;
    }

    public ConditionBuilder addCondition(String relation,String column, String symbol,Object value){
        return addConditionArray(relation,column,symbol,new Object[]{value});
    }

    /**
     * Each condition becomes relation,column,symbol,v1,..., and conditions are joined by a pipe,
     * for example and,age,>,18,|or,name,=,x, once substring(1) removes the leading pipe. With no
     * conditions that call throws, which is logged, null is returned and attrs is left untouched.
     */
    public String toConditionString(BindAttrs attrs){
        String conditionString=null;
        try{
            StringBuilder sb=new StringBuilder();
            for(int i=0,len=conditionArray.length();i<len;i++){
                JSONObject json=conditionArray.getJSONObject(i);
                sb.append("|");
                sb.append(json.getString("relation")+",");
                sb.append(json.getString("column")+",");
                sb.append(json.getString("symbol")+",");
                int j=1;
                while(json.has("v"+j)){
                    sb.append(json.get("v"+j++)+",");
                }
            }
            conditionString=sb.substring(1);

            if(attrs!=null){
                attrs.whereClause=conditionString;
            }
        }catch (Exception e){
            Logger.logException(ConditionBuilder.class,e);
        }
        return conditionString;
    }

    public ConditionBuilder addConditionArray(String relation,String column, String symbol,Object[] values){
        if(TextUtils.isEmpty(column)||TextUtils.isEmpty(symbol)){
            return this;
        }
        // Anything other than exactly "or", including null or an empty string, becomes "and".
        if(relation==null||!relation.equals("or")){
            relation="and";
        }

        try{
            JSONObject json=buildCondition(relation,column,  symbol,values);
            if(json!=null){
                this.conditionArray.put(json);
                this.columnValues.put(column,values);
            }
        }catch (Exception e){
            Logger.logException(ConditionBuilder.class,e);
        }

        return this;
    }
}
