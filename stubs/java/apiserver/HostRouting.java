package apiserver;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the network the app reaches by https: routes the app's outside hosts
 * (api.service.example, storage.example, ccdcapi.alipay.com, the OSS hosts *.aliyuncs.com) to the
 * ApiServer stand-in at
 * http://127.0.0.1:${apiserver.port}/<host><path?query>, and refuses any other https host (there is
 * no network here). Plain http keeps the JDK's own handler.
 */
public final class HostRouting {
    static final List<String> HOSTS = Arrays.asList("api.service.example", "storage.example", "ccdcapi.alipay.com");

    private HostRouting() {
    }

    /**
     * Installs the URL handler factory once per JVM. A factory set earlier (for example by an earlier
     * Robolectric sandbox, which loads this class anew) stays and keeps working, since it reads the
     * port from the system property on every connection.
     */
    public static synchronized void install() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        } catch (Error alreadySet) {
            // a factory is already in place
        }
    }

    static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            if (!HOSTS.contains(u.getHost()) && !u.getHost().endsWith(".aliyuncs.com")) throw new IOException("no network here: host " + u.getHost() + " is not routed");
            String port = System.getProperty("apiserver.port");
            if (port == null) throw new IOException("host " + u.getHost() + ": the apiserver stand-in is not running");
            return new URL("http://127.0.0.1:" + port + "/" + u.getHost() + u.getFile()).openConnection();
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
