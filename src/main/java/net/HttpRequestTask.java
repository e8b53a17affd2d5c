/*
 * Runs one HTTP or HTTPS request on an AsyncTask and hands the parsed reply to a subclass and an
 * optional callback. Callers set the task up through the constructors and fluent setters, then
 * execute it. onPreExecute checks the SSL flag and fires onStart. doInBackground calls
 * requestInBackground, which lets the subclass edit params, sends them through sendRequest or
 * sendSecureRequest and passes the raw text to parseResponse. onPostExecute hands that
 * HttpResponse to dispatchResult, which calls processResult before any toast or callback. The two
 * static senders share no state and can also be called directly with explicit settings.
 */
package net;

import android.os.AsyncTask;
import android.text.TextUtils;

import http.HttpRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import utils.Logger;
import utils.ToastUtils;

public abstract class HttpRequestTask extends AsyncTask {
    /**
     * Chooses sendSecureRequest over sendRequest in requestInBackground, and makes onPreExecute
     * require isSslInitialized.
     */
    private boolean useSsl = false;
    private boolean encodeParams = true;
    /**
     * Used three ways: to URL-encode parameter values, to write a POST body and to decode the
     * response.
     */
    private String charset = "utf-8";
    private String url;
    private NetParams.HttpMethod method = NetParams.HttpMethod.Post;
    private HttpRequest.RequestCallback callback;
    private HttpRequest.ConnectionConfigurer connectionConfigurer;
    /**
     * Milliseconds, applied as both connect and read timeout; zero or below leaves the
     * connection's own defaults in place.
     */
    private int timeout = 10 * 1000;
    /**
     * Sent as the query string or form body; the same map object is passed to beforeRequest first,
     * so edits made there are what gets sent.
     */
    private Map<String, String> params = new HashMap<>(10);
    /**
     * Static, so it is shared by every task; onPreExecute refuses SSL tasks while it is false.
     */
    private static boolean sslInitialized = false;

    /**
     * Builds key=value pairs joined by &, skipping null values; only values are encoded, keys go
     * as given. For example {a=1, b=null, c=x y} with encode on gives a=1&c=x+y, in HashMap order.
     * Any failure is turned into the text of NetParams.errorJsonArray rather than thrown, so
     * parseResponse must accept that shape as well as a normal reply.
     */
    public static String sendRequest(boolean encode, String charset, String url, NetParams.HttpMethod method,
                                     HttpRequest.ConnectionConfigurer connectionConfigurer,
                                     int timeout, Map<String, String> params) {
        HttpURLConnection con = null;
        try {
            StringBuilder builder = new StringBuilder();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) continue;
                    builder.append("&").append(entry.getKey()).append("=")
                            .append((encode ? URLEncoder.encode(entry.getValue(), charset) : entry.getValue()));
                }
                // Drops the leading & added before the first pair; the length check keeps a map of
                // only null values from failing here.
                if (builder.length() > 0) builder.deleteCharAt(0);
            }
            switch (method) {
                case Post:
                    con = (HttpURLConnection) new URL(url).openConnection();
                    if (timeout > 0) {
                        con.setConnectTimeout(timeout);
                        con.setReadTimeout(timeout);
                    }
                    // Runs after the timeouts, so a configurer can override them, and before the
                    // body is opened, while request headers can still be set.
                    if (connectionConfigurer != null) connectionConfigurer.configure(con);
                    con.setDoOutput(true);
                    BufferedWriter bw = new BufferedWriter(
                            new OutputStreamWriter(con.getOutputStream(), charset));
                    bw.write(builder.toString());
                    bw.flush();
                    break;
                case Get:
                    // With no parameters this still appends ?, giving a URL that ends in a bare
                    // question mark.
                    StringBuilder newUrl = new StringBuilder().append(url).append("?").append(builder.toString());
                    con = (HttpURLConnection) new URL(newUrl.toString()).openConnection();
                    if (timeout > 0) {
                        con.setConnectTimeout(timeout);
                        con.setReadTimeout(timeout);
                    }
                    if (connectionConfigurer != null) connectionConfigurer.configure(con);
                    break;
            }
            // Reading the input stream is what actually sends a GET; readLine strips line breaks,
            // so a multi-line reply comes back joined into one line.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), charset));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            Logger.logMessages(HttpRequestTask.class, sb.toString());
            return sb.toString();
        } catch (SocketTimeoutException e) {
            return NetParams.errorJsonArray().toString();
        } catch (Exception ex) {
            Logger.logException(HttpRequestTask.class, ex);
            return NetParams.errorJsonArray().toString();
        } finally {
            // Runs on every path, including the error returns.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public static boolean isSslInitialized() {
        return sslInitialized;
    }

    /**
     * Same query building and GET/POST handling as sendRequest, but on an HttpsURLConnection, and
     * every failure is rethrown instead of turned into error text; requestInBackground catches it
     * and falls back to an empty HttpResponse. A plain http URL fails the cast to
     * HttpsURLConnection and is rethrown the same way.
     */
    public static String sendSecureRequest(boolean encode, String charset, String url, NetParams.HttpMethod method,
                                           HttpRequest.ConnectionConfigurer connectionConfigurer,
                                           int timeout, Map<String, String> params) throws IOException {
        HttpsURLConnection con = null;
        try {
            StringBuilder builder = new StringBuilder();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) continue;
                    builder.append("&").append(entry.getKey()).append("=")
                            .append((encode ? URLEncoder.encode(entry.getValue(), charset) : entry.getValue()));
                }
                if (builder.length() > 0) builder.deleteCharAt(0);
            }
            switch (method) {
                case Post:
                    con = (HttpsURLConnection) new URL(url).openConnection();
                    if (timeout > 0) {
                        con.setConnectTimeout(timeout);
                        con.setReadTimeout(timeout);
                    }
                    if (connectionConfigurer != null) connectionConfigurer.configure(con);
                    con.setDoOutput(true);
                    BufferedWriter bw = new BufferedWriter(
                            new OutputStreamWriter(con.getOutputStream(), charset));
                    bw.write(builder.toString());
                    bw.flush();
                    break;
                case Get:
                    StringBuilder newUrl = new StringBuilder().append(url).append("?").append(builder.toString());
                    con = (HttpsURLConnection) new URL(newUrl.toString()).openConnection();
                    if (timeout > 0) {
                        con.setConnectTimeout(timeout);
                        con.setReadTimeout(timeout);
                    }
                    if (connectionConfigurer != null) connectionConfigurer.configure(con);
                    break;
            }
            // Logs the URL with the built query for both methods, before the reply is read.
            Logger.logMessages(HttpRequestTask.class,
                    new StringBuilder().append(url).append("?").append(builder.toString()).toString());
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), charset));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            return sb.toString();
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Keeps the defaults: POST, UTF-8, encoded values, no SSL and a ten-second timeout.
     */
    public HttpRequestTask(String url) {
        this.url = url;
    }

    /**
     * The given map replaces the default and is used as is, so later addParam calls and
     * beforeRequest edits go into the caller's map.
     */
    public HttpRequestTask(boolean useSsl, boolean encodeParams, String charset, String url,
                           NetParams.HttpMethod method, HttpRequest.ConnectionConfigurer connectionConfigurer,
                           HttpRequest.RequestCallback callback,
                           int timeout, Map<String, String> params) {
        this.useSsl = useSsl;
        this.encodeParams = encodeParams;
        this.charset = charset;
        this.url = url;
        this.method = method;
        this.connectionConfigurer = connectionConfigurer;
        this.callback = callback;
        this.timeout = timeout;
        this.params = params;
    }

    public HttpRequestTask setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpRequestTask setCallback(HttpRequest.RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequestTask setConnectionConfigurer(HttpRequest.ConnectionConfigurer configurer) {
        connectionConfigurer = configurer;
        return this;
    }

    /**
     * Stores value.toString(), so a null value throws here rather than being skipped like null map
     * values in the senders; a repeated name replaces the earlier value.
     */
    public HttpRequestTask addParam(String name, Object value) {
        params.put(name, value.toString());
        return this;
    }

    public HttpRequestTask setEncodeParams(boolean value) {
        encodeParams = value;
        return this;
    }

    /**
     * Called on the background thread just before sending, with the live parameter map.
     */
    protected abstract void beforeRequest(Map<String, String> params);

    /**
     * Receives either the server's reply or, from sendRequest, the error array text; its result is
     * what dispatchResult later receives.
     */
    protected abstract HttpResponse parseResponse(String originString);

    protected abstract void processResult(HttpResponse result);

    /**
     * Runs on the main thread: processResult first, then a toast when status is connect_fail and
     * toastMessage is non-empty, then the callback. Only operate_success reaches onSuccess; any
     * other status, including the default connect_fail of a fresh HttpResponse, goes to onFail.
     * onFinish follows either one, but is skipped along with both when no callback is set.
     */
    protected void dispatchResult(HttpResponse result) {
        processResult(result);
        if (result.status.equals("connect_fail") && !TextUtils.isEmpty(result.toastMessage)) {
            ToastUtils.showError(result.toastMessage);
        }
        if (callback == null) {
            return;
        }
        switch (result.status) {
            case "operate_success":
                callback.onSuccess(result);
                break;
            default:
                callback.onFail(result);
                break;
        }
        callback.onFinish();
    }

    /**
     * The varargs are ignored and settings come from the fields. Any exception, including one from
     * beforeRequest or parseResponse, is logged and replaced by a new HttpResponse, whose
     * connect_fail status makes dispatchResult report a failure.
     */
    protected HttpResponse requestInBackground(Object... params) {
        try {
            beforeRequest(this.params);
            if (useSsl) {
            return parseResponse(HttpRequestTask.sendSecureRequest(encodeParams, charset, url, method, connectionConfigurer, timeout, this.params));
            } else {
                return parseResponse(HttpRequestTask.sendRequest(encodeParams, charset, url, method, connectionConfigurer, timeout, this.params));
            }
        } catch (Exception e) {
            Logger.logException(HttpRequestTask.class, e);
            return new HttpResponse();
        }
    }

    // override AsyncTask
    protected Object doInBackground(Object[] params) {
        return requestInBackground(params);
    }

    protected void onPostExecute(Object o) {
        // The cast holds because doInBackground only returns what requestInBackground gives.
        HttpResponse response = (HttpResponse) o;
        dispatchResult(response);
    }

    // override AsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
        // Throws on the main thread before any background work, so onStart is not called for an
        // SSL task while the shared flag is false.
        if (useSsl && !isSslInitialized()) {
            throw new RuntimeException("SSL has not init");
        }
        if (callback != null) {
            callback.onStart();
        }
    }
}
