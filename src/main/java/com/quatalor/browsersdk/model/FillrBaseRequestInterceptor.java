package com.quatalor.browsersdk.model;

import android.net.TrafficStats;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.FillrContentType;
import com.quatalor.browsersdk.utilities.FillrUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * class that acts as a base class for webviews that intercept native network requests
 */
public class FillrBaseRequestInterceptor {
    /**
     * Milliseconds, applied separately to connect and read, so a single request can take about 20
     * seconds.
     */
    protected static final int TIMEOUT = 10_000;

    protected String detectedMimeType;

    /**
     * loads the specified url into a string
     *
     * @param request a {@link WebResourceRequest } object holding the properties of the request
     * @return the resource at the url encoded as a string, or null if it was not intercepted or could not be loaded
     */
    public String intercept(WebResourceRequest request) {
        // Returns the body of a GET fetched natively. Returns null when the request is not
        // intercepted, the URL is not HTTP, the status is not 200, or anything fails. Never
        // throws.
        if (!shouldIntercept(request)) {
            return null;
        }
        String url = request.getUrl().toString();
        String result = null;
        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            // Tags sockets opened by this thread with the thread id for network statistics.
            TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
            URL obj = new URL(url);
            URLConnection urlConnection;
            if (shouldBypassProxy()) {
                urlConnection = obj.openConnection(Proxy.NO_PROXY);
                BrowserSDKLogger.Companion.d("fillr.proxy", "No Proxy " + url);
            } else {
                urlConnection = obj.openConnection();
                BrowserSDKLogger.Companion.d("fillr.proxy", "Using Proxy " + url);
            }
            // Other URL schemes are opened but never read.
            if (urlConnection instanceof HttpURLConnection) {
                connection = (HttpURLConnection) urlConnection;
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                configure(connection, request);

                // Only 200 is read. Any other status, including unfollowed redirects, returns
                // null.
                if (connection.getResponseCode() == 200) {
                    is = connection.getInputStream();
                    result = FillrUtils.streamToString(is);
                    // An instance field shared across calls, so the last successful request
                    // decides its value.
                    detectedMimeType = getMimeFromHeaders(connection, request, result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BrowserSDKLogger.Companion.d(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    BrowserSDKLogger.Companion.d(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Wraps a string of data into a {@link WebResourceResponse} that can be fed into a webview
     *
     * @param data         the data the response will contain
     * @param detectedMime is the mime type {@link String} detected on intercept
     * @return a formatted {@link WebResourceResponse} object
     */
    public WebResourceResponse wrapResponse(String data, String detectedMime) {
        // Falls back to the last detected mime type. Null data gives null whatever the mime type.
        String mime = detectedMime;
        if(mime == null || mime.isEmpty()) {
            mime = getDetectedMimeType();
        }
        if (data == null) {
            return null;
        }
        // The body is always declared and re-encoded as UTF-8, since the charset parameter is
        // dropped from the header.
        return new WebResourceResponse(
                mime,
                StandardCharsets.UTF_8.name(),
                new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8))
        );
    }

    /**
     * determines if the native network handler should intercept a request
     * <br/>
     * Subclasses should override this to bring their own intercept logic
     *
     * @param request the native request to intercept
     * @return true if the request has a url and uses the GET method, false otherwise
     */
    protected boolean shouldIntercept(WebResourceRequest request) {
        // Only GET is intercepted, because WebResourceRequest does not expose a request body.
        return request != null
                && request.getUrl() != null
                && "GET".equalsIgnoreCase(request.getMethod());
    }

    /**
     * sets up some properties for the connection passed in
     * <br/>
     * Webviews may use this to set things such as cookies they must send in order to get the correct data
     *
     * @param conn    the connection we will use to get proper data
     * @param request the request to use for extra state fields
     * @throws ProtocolException if the request method is not known to be a suitable method
     */
    protected void configure(HttpURLConnection conn, WebResourceRequest request) throws ProtocolException {
        // Copies the method and every header from the webview request, including any cookies it
        // carries.
        conn.setRequestMethod(request.getMethod());
        if (request.getRequestHeaders() != null) {
            for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                conn.setRequestProperty(
                        header.getKey(),
                        header.getValue()
                );
            }
        }
    }

    /**
     * attempts to determine the mime type of the page from the content-type header of the
     * response, falling back to the HTML mime type when no header is present.
     * <p>
     * Subclasses can override this if they have a better way
     *
     * @param conn    the connection used to get the page
     * @param request the request to load a page
     * @param data    is the resulting data from the request
     * @return the mime type of the page
     */
    protected String getMimeFromHeaders(HttpURLConnection conn, WebResourceRequest request, String data) {
        String mime = conn == null ? null : conn.getHeaderField("content-type");
        if (mime != null) {
            // "text/html; charset=utf-8" becomes "text/html".
            mime = mime.split(";")[0].trim();
        }
        return mime == null ? FillrContentType.HTML_CONTENT.getMime() : mime;
    }

    /**
     * Retrieves the type that was detected when reading the response
     *
     * @return the detected mime type
     */
    protected String getDetectedMimeType() {
        return detectedMimeType;
    }

    /**
     * a method that can determine if the request should be sent through a proxy, false by default
     *
     * @return if we will not pass this request through any proxy's
     */
    protected boolean shouldBypassProxy() {
        // Subclasses return true to open connections with Proxy.NO_PROXY.
        BrowserSDKLogger.Companion.d("fillr.proxy", "By passing proxy false");
        return false;
    }
}
