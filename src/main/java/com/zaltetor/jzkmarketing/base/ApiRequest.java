/*
 * Sends an API call through HttpRequestTask, with defaults for the short constructors of POST,
 * UTF-8, a 10000 ms timeout and the shared gzip and sign flags, both false. Each connection is
 * configured by ConnectSetting.applyHeaders with the method string and params. The response text
 * is parsed by ConnectSetting.parseResponse using this request's entity type and data class, and
 * the result handed to processResult then goes through ConnectSetting.handleCommonResult for
 * logout, config and message handling.
 */
package com.zaltetor.jzkmarketing.base;

import http.HttpRequest;

import java.net.URLConnection;
import java.util.Map;

import net.HttpRequestTask;
import net.HttpResponse;
import net.NetParams;

/**
 * Api接口请求类，封装请求。需要配置的Header请写在ConnectSetting中
 */

public class ApiRequest extends HttpRequestTask {

    /**
     * 是否压缩和验签，默认不使用
     */
    private static boolean gzipEnabled = false;
    private static boolean signEnabled = false;

    /**
     * 是否已开始请求
     */
    private boolean started = false;

    /**
     * 设置entity类型，用于Json解析
     */
    private ConnectSetting.EntityType entityType;

    /**
     * 使用Entity时，在"data"做泛型解析时使用的class
     */
    private Class dataClass;

    public ApiRequest(Class dataClass, ConnectSetting.EntityType entityType, String methodName,
                      String method, HttpRequest.RequestCallback callback, Map<String, String> params) {

        // Only the parse settings, header method and params vary here; the other arguments are the
        // defaults listed above.
        this(dataClass, entityType, gzipEnabled, signEnabled, "utf-8", methodName, method, NetParams.HttpMethod.Post, callback, 10000, params);
    }


    /**
     * 使用json解析类构造方法
     *
     * @param dataClass  data类
     * @param entityType "data"具体类型，
     * @param gzip       是否使用gzip
     * @param sign       是否使用sign验证
     * @param charset    编码格式
     * @param methodName 方法名
     * @param method     设置Header时使用的参数
     * @param httpMethod 请求方式 Post,Get
     * @param callback   回调，返回类型统一为HttpResponse的payload为JsonObject
     * @param timeOut    超时
     * @param params     请求参数
     */
    public ApiRequest(final Class dataClass, ConnectSetting.EntityType entityType,
                      boolean gzip, boolean sign, String charset, String methodName,
                      final String method, NetParams.HttpMethod httpMethod,
                      HttpRequest.RequestCallback callback, int timeOut, final Map<String, String> params) {

        // The configurer is an anonymous class that captures method and params, which is why both
        // are declared final.
        super(gzip, sign, charset, methodName, httpMethod, new HttpRequest.ConnectionConfigurer() {
            @Override
            public void configure(URLConnection connection) {
                ConnectSetting.applyHeaders(connection, method, params);
            }
        }, callback, timeOut, params);

        this.entityType = entityType;
        this.dataClass = dataClass;
    }

    /**
     * 简化构造方法
     * 默认 Post,UTF-8编码，10000ms超时
     */
    public ApiRequest(String methodName, HttpRequest.RequestCallback callback, Map<String, String> params) {
        // With no data class and EntityType.None, parsing stops after body is filled, so callers
        // read the raw "data" text from body and never get an entity.
        this(null, ConnectSetting.EntityType.None, methodName, "", callback, params);
    }

    @Override
    protected void beforeRequest(Map<String, String> params) {

    }

    @Override
    protected HttpResponse parseResponse(String result) {
        // Runs per request with the type and class set in the constructor, so two requests can
        // parse the same JSON shape differently.
        return ConnectSetting.parseResponse(result, entityType, dataClass);
    }

    @Override
    protected void processResult(HttpResponse httpResult) {
        // 处理全局返回，如登录等提醒
        ConnectSetting.handleCommonResult(httpResult);
    }

}
