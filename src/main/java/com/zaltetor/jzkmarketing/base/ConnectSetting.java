/*
 * Holds the app-wide request settings and the two steps ApiRequest delegates to: parseResponse
 * turns response text into an HttpResponse with status, body and a typed entity, and
 * handleCommonResult reacts to the shared "state" code. The status is chosen from "state" (1 means
 * success), and "data" is only parsed on success. Errors inside either method are caught and
 * logged, so neither throws to the caller.
 */
package com.zaltetor.jzkmarketing.base;

import android.text.TextUtils;

import com.galrolor.baselibrary.entity.ConfigEntity;
import com.zaltetor.jzkmarketing.YApp;

import java.net.URLConnection;
import java.util.Map;

import net.HttpResponse;

import org.json.JSONObject;

import utils.JsonMapper;
import utils.Logger;
import utils.ToastUtils;

/**
 * 网络请求的程序设置
 */
public class ConnectSetting {

    // api请求类型：请求网络（Net）或是请求本地Java（Java）
    public final static ApiType apiType = ApiType.Java;

    public enum ApiType {
        Net,            // 使用网络请求
        Java,           // 使用本地java
    }

    /**
     * 设置用于响应的参与编码的entity类型,
     * 根据不同的类型，解析JSONObject
     */
    public enum EntityType {
        Object,             // JSONObject type解析成实体类后
        List,               // 返回的是数组，且解析成数组实体类后
        Map,                // 返回的是Map,且解析成MapJson
        JSONObject,         // 返回的是JSONObject
        JSONArray,          // 返回的是JSONArray
        None,               // 不解析
    }


    /**
     * 解析网络返回文本数据，从中获取json对象，并解析成对应的实体json
     *
     * @param result      网络请求的返回文本
     * @param entityType  entity解析类型
     * @param objectType  解析对象类型, 如果是String给null，不需要object
     * @return 响应类
     */
    public static HttpResponse parseResponse(String result, ConnectSetting.EntityType entityType, Class objectType) {
        // 响应类
        HttpResponse httpResponse = new HttpResponse();
        // Set before parsing so the raw text is kept even when it is not valid JSON.
        httpResponse.text = result;

        JSONObject json;
        // A non-JSON result or a missing or non-numeric "state" throws here, leaving payload null
        // and ending in the response_error branch.
        try {
            json = new JSONObject(result);
            httpResponse.payload = json;

            // 接口处理情况
            if (json.getInt("state") != 1) {
                // Any state other than 1, such as 0 or 500, skips data parsing entirely, so body
                // and entity stay unset.
                httpResponse.status = "operate_fail";
            } else {
                httpResponse.status = "operate_success";

                // 判断是否有data 属性，并且值不能为null
                if (json.has("data") && !json.isNull("data")) {

                    // body was filled from getString("data") just before the switch, so for an
                    // object or array it holds that value's JSON text.
                    Object parsedData;

                    // String类型直接原样输出
                    httpResponse.body = json.getString("data");

                    // A null entityType makes this switch throw NullPointerException, which is
                    // caught below as response_error.
                    switch (entityType) {
                        // Returns before entity is set, so only body holds the raw "data" text.
                        case None:
                            // 直接返回body内容不解析为json
                            return httpResponse;

                        case Object:
                            // 返回json对象解析后的指定解析对象
                            parsedData = JsonMapper.fromJson(json.getJSONObject("data"), objectType);
                            break;

                        case List:
                            // 返回json队列解析后的指定Object列表
                            parsedData = JsonMapper.listFromJsonArray(json.getJSONArray("data"), objectType);
                            break;

                        // Map reads "data" as a JSONArray, so a "data" object here throws and ends
                        // as response_error.
                        case Map:
                            // 返回MapJson类型
                            parsedData = JsonMapper.mapFromJson(json.getJSONArray("data"), objectType);
                            break;


                        case JSONObject:
                            // 返回json对象
                            parsedData = json.getJSONObject("data");
                            break;

                        case JSONArray:
                            // 返回json对象
                            parsedData = json.getJSONArray("data");
                            break;

                        default:
                            return httpResponse;
                    }
                    // 设置解析结果
                    httpResponse.entity = parsedData;
                }
            }
        } catch (Exception e) {
            // Type mismatches, such as EntityType.Object with an array in "data", land here;
            // payload and body may already be set when status becomes response_error.
            Logger.logException(ApiRequest.class, e);
            httpResponse.status = "response_error";
        } catch (Throwable e) {
            // 其他错误忽略，原样返回
        }

        // Returned on every path, so callers check status rather than catching exceptions.
        return httpResponse;
    }

    /**
     * 在请求前设置Header的信息
     *
     * @param connection 请求连接
     * @param signature  签名
     * @param params     请求参数
     */
    public static void applyHeaders(URLConnection connection, String signature, Map<String, String> params) {

    }

    /**
     * 请求结果的公共处理
     *
     * @param httpResponse  响应类
     */
    public static void handleCommonResult(HttpResponse httpResponse) {

        // Payload is null when the text never parsed as JSON, so nothing is checked for such
        // responses.
        if (httpResponse.payload == null) {
            return;
        }

        try {

            // parseResponse stores a JSONObject here; any other payload type throws
            // ClassCastException, which is caught and logged below.
            JSONObject json = (JSONObject)httpResponse.payload;

            // 获取接口状态码
            int code = json.optInt("state");

            /**
             * 登陆业务逻辑
             */
            switch (code) {
                // Logging out returns early, so states 100 and 300 never show the "msg" toast.
                case 100:
                case 300: { // 如果是100或300则退出登陆，并跳转到登录界面
                    ((YApp) YApp.instance).logout();
                    return;
                }
                // For 500, the "data" string becomes the new config (optString gives an empty
                // string if absent), then the code falls on to the message check.
                case 500: {
                    // 如果是500，则获取config信息
                    ConfigEntity.setConfigEntity(json.optString("data"));
                }
                break;

                default:
                    break;
            }

            // 获取接口提示消息
            boolean show = json.optBoolean("show");

            // optBoolean gives false when "show" is missing, so a message is shown only when the
            // server sets show to true and msg is non-empty.
            if (!TextUtils.isEmpty(json.optString("msg")) && show) {
                ToastUtils.showError(json.optString("msg"));
            }

        } catch (Exception e) {
            // Only the message is logged; the failure is not passed back to the request.
            Logger.logMessages(ConnectSetting.class, e.getMessage());
        }
    }

}
