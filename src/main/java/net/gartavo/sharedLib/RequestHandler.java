/*
 * Sends blocking HTTP requests with the Apache HttpClient: a multipart POST or a GET whose query
 * string is built from name-value pairs. Each call checks its inputs, builds a fresh HTTP/1.1
 * client with connect and read timeouts taken from Constants.DOWNLOAD_TIMEOUT_VALUE, and returns
 * the response body as a string. It returns null when the URL is empty, the payload or parameter
 * list is null, or any exception occurs. The client's connection manager is shut down in finally,
 * so no connection outlives a call.
 */
package net.gartavo.sharedLib;

import android.text.TextUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends HTTP requests to a server
 *
 */
public class RequestHandler {
    private static final String UTF_8_ENCODING = "utf-8";

    public static String performHttpPostRequest(String url, MultipartEntity multipartEntity) {
        if (TextUtils.isEmpty(url)) {
            Logger.w("Request URL is empty..., aborting…");
            return null;
        }

        if (multipartEntity == null) {
            Logger.w("multipartEntity == null…, aborting…");
            return null;
        }

        Logger.v("Request starts to: " + url);
        HttpClient httpClient = null;
        try {
            final HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // The constant is in seconds and HttpConnectionParams expects milliseconds, so a value
            // of 30 would give 30000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.DOWNLOAD_TIMEOUT_VALUE * 1000);
            // The socket timeout bounds each wait for incoming data, not the total duration of the
            // request.
            HttpConnectionParams.setSoTimeout(httpParameters, Constants.DOWNLOAD_TIMEOUT_VALUE * 1000);
            httpClient = new DefaultHttpClient(httpParameters);
            final HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(multipartEntity);
            final HttpResponse response = httpClient.execute(httpPost);
            // The whole body is read into memory, and UTF-8 is used only when the response
            // declares no charset. The status code isn't inspected, so an error page body comes
            // back the same way as a success.
            final String responseBody = EntityUtils.toString(response.getEntity(), UTF_8_ENCODING);
            Logger.v("Response received: " + responseBody);
            return responseBody;
        } catch (Exception e) {
            // Timeouts, I/O errors and malformed URLs all end here, and the caller sees the same
            // null as for invalid input.
            Logger.e(e, "Request failed: ");
            return null;
        } finally {
            // The body is read by now, so the client's connections can be released.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
    }

    public static String performHttpGetRequest(String url, List<NameValuePair> params) {

        if (TextUtils.isEmpty(url)) {
            Logger.w("Request URL is empty…, aborting…");
            return null;
        }

        if (params == null) {
            Logger.w("params == null…, aborting…");
            return null;
        }

        HttpClient httpClient = null;
        try {
            final HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.DOWNLOAD_TIMEOUT_VALUE * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, Constants.DOWNLOAD_TIMEOUT_VALUE * 1000);
            httpClient = new DefaultHttpClient(httpParameters);
            // The parameters are form-encoded and appended after "?". For example, q="a b" and n=1
            // give url?q=a+b&n=1, and an empty list leaves the URL ending in "?".
            String requestUrl = url + "?";
            requestUrl += URLEncodedUtils.format(params, UTF_8_ENCODING);
            final HttpGet httpGet = new HttpGet(requestUrl);
            final HttpResponse response = httpClient.execute(httpGet);
            final String responseBody = EntityUtils.toString(response.getEntity(), UTF_8_ENCODING);
            Logger.v("Response received: " + responseBody);
            return responseBody;
        } catch (Exception e) {
            Logger.e(e, "Error on performing GET request");
            return null;
        } finally {
            // Each call owns its client, so shutting down the connection manager here releases all
            // of its connections.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
    }
}
