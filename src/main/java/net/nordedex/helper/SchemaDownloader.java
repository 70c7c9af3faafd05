/*
 * Downloads a schema file over HTTP into the app's private storage, and picks the schema language.
 * performDownload first checks connectivity through ConnectionUtil. It skips the proxy when the
 * Fillr SDK reports its global TLS proxy as enabled, and sends the ETag kept in
 * AuthenticationStore so the server can answer 304. It then writes the body to a local file, saves
 * the new ETag and scans the file for a closing schema tag. The caller gets false when that tag is
 * found, on 304 or when offline, and true for other responses and for the exceptions caught here.
 */
package net.nordedex.helper;

import android.content.Context;
import android.content.res.Resources;

import com.quatalor.FillrRuntimeException;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.utilities.ConnectionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import net.nordedex.DLog;
import net.nordedex.preferences.AuthenticationStore;

public class SchemaDownloader
{
    /**
     * Takes the language from the schema_language resource, then falls back to "in" when the
     * default locale's country is IN (compared ignoring case), and finally to "en". For example,
     * with no resource value a locale of en_IN gives "in", while en_US gives "en".
     */
    public static String getLanguage(Context context)
    {
        String language = null;
        Resources resources = context.getResources();
        if (resources != null) {
            language = resources.getString(R.string.schema_language);
        }
        // If no schema language is defined, use the Indian schema for users in India.
        if (language == null && Locale.getDefault() != null && Locale.getDefault().getCountry().equalsIgnoreCase("IN")) {
            language = "in";
        }

        if (language == null) {
            language = "en";
        }

        return language;
    }

    public static boolean performDownload(Context context, AuthenticationStore authentication, String file, String localfile)
    {
        // Uses a 60 * 1000 = 60000 ms timeout, which the overload applies to both connecting and
        // reading.
        return performDownload(context, authentication, file, localfile, 60  * 1000);
    }

    /**
     * True only when an SDK instance exists and reports its global TLS proxy as enabled; a null
     * instance leaves the system proxy settings in use.
     */
    private static boolean shouldBypassProxy()
    {
        Fillr sdk = Fillr.getInstance();
        return (sdk != null) && sdk.isGlobalTlsProxyEnabled();
    }

    public static boolean performDownload(Context context, AuthenticationStore authentication, String file, String localfile, int timeout)
    {
        HttpURLConnection urlConnection = null;
        try {
            // When offline, returns false at once without opening a connection.
            if (ConnectionUtil.isConnected(context)) {
                URL url = new URL(file);
                if (shouldBypassProxy()) {
                    urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                } else {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);

                urlConnection.setRequestMethod("GET");
                // Since redirects are not followed, a 3xx answer reaches the final return true
                // instead of being fetched from its new location.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                // The stored ETag lets the server answer 304 when its schema is unchanged, which
                // is handled below.
                if (authentication.xsdETag() != null) {
                    urlConnection.addRequestProperty("If-None-Match", authentication.xsdETag()); // only download if newer schema is available
                }
                urlConnection.setUseCaches(false);

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == 200) {
                    InputStream in = urlConnection.getInputStream();
                    // Because Accept-Encoding is set explicitly, the body is unwrapped here only
                    // when the server reports gzip; otherwise it is read as sent.
                    String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
                    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                        in = new GZIPInputStream(in);
                    }
                    InputStream bin = new BufferedInputStream(in);

                    // Removes any earlier copy so the file holds only this response.
                    context.deleteFile(localfile);
                    // Both streams are closed when the block ends, also on an exception.
                    try (InputStream input = bin; OutputStream fos = context.openFileOutput(localfile, Context.MODE_PRIVATE)) {
                        int b = 0;
                        byte[] buffer = new byte[1024];
                        while ((b = input.read(buffer)) != -1) {
                            fos.write(buffer, 0, b);
                        }
                        fos.flush();
                    }

                    // The ETag is saved before the closing-tag check, so it is kept whatever that
                    // check finds, and the next request sends this value.
                    authentication.setXsdETag(urlConnection.getHeaderField("ETag"));

                    //end with </xs:schema> for successful download
                    String line = null;
                    boolean endSchemaFound = false;
                    // Reads the saved file back line by line. A line matches only when its trimmed
                    // text equals </xs:schema> ignoring case, so "  </XS:SCHEMA> " matches, but a
                    // tag sharing a line with other text does not.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(localfile)))) {
                        while ((line = reader.readLine()) != null) {
                            if (!line.trim().equalsIgnoreCase("</xs:schema>")) continue;
                            endSchemaFound = true;
                            break;
                        }
                    }
                    // False when the closing tag was found, true when the file ends without it.
                    return !endSchemaFound;
                }

                if (responseCode == 304) {
                    return false;
                }

                // Any status other than 200 and 304, including unfollowed 3xx codes, returns true.
                return true;
            } else {
                return false;
            }
        }
        catch (MalformedURLException e) {
            // Malformed URL and I/O failures are reported and logged, then fall through to the
            // final return true.
            ErrorReportHandler.reportException(e);
            DLog.d(context, e.toString());
        }
        catch (IOException e) {
            ErrorReportHandler.reportException(e);
            DLog.d(context, e.toString());
        }
        catch (FillrRuntimeException e) {
            // An exception was raised parsing the schema. Try and carry on.
            ErrorReportHandler.reportException(e);
            DLog.e(context, "Couldn't parse schema", e);
            return true;
        }
        finally {
            // Runs on every return path, including the returns inside the try, so an opened
            // connection is released in each case.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return true;
    }
}
