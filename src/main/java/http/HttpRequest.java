package http;

import java.net.URLConnection;

import net.HttpResponse;

/**
 * The callbacks of an HTTP request.
 */
public final class HttpRequest {
    /**
     * Private, so the class only groups its interfaces and is never instantiated.
     */
    private HttpRequest() {
    }

    public interface RequestCallback {
        void onStart();

        void onSuccess(HttpResponse response);

        void onFail(HttpResponse response);

        void onFinish();
    }

    /** Sets up a connection (headers, for example) before the request is sent. */
    public interface ConnectionConfigurer {
        void configure(URLConnection connection);
    }
}
