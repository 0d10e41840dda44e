/*
 * Runs HTTP requests on a shared background pool and delivers each result to an AjaxCallBack on
 * the main thread. post and get open an HttpURLConnection with fixed timeouts. For post,
 * AjaxParams writes the body. finish then reads the status and chooses success or fail, and both
 * of those hop to the main looper through handler. postZFG adds a timestamp and signature to a
 * JSON object before posting it to the base URL. An exception anywhere in a request becomes
 * onFailure with errorNo 0.
 */
package net.taldatec.wet.liverdoctor_fat.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求：在后台线程发送，结果回到主线程交给AjaxCallBack
 */
public class FinalHttp {

    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Shared by every instance; cached threads are created on demand and reused, and daemon
     * threads don't keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FinalHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever pool thread finished
     * the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FinalHttp(Context context) {
    }

    /**
     * POST请求：puts的JSON作为请求体，put了字段或文件时以表单上传
     */
    public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // writeTo sets Content-Type before it opens the output stream, since headers
                    // can't change once the body is being written.
                    params.writeTo(conn);
                    finish(conn, callBack);
                } catch (Exception e) {
                    // Covers bad URLs, timeouts, write errors and read errors; errorNo is 0 here
                    // whichever stage failed.
                    fail(e, 0, "网络连接失败", callBack);
                } finally {
                    if (conn != null) {
                        // Runs once the callback has been queued, not after it has run; the
                        // response has already been read into a string.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * GET请求
     */
    public void get(final String url, final AjaxCallBack<String> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // No request method is set, so HttpURLConnection uses its default GET;
                    // getResponseCode in finish triggers the request.
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    finish(conn, callBack);
                } catch (Exception e) {
                    fail(e, 0, "网络连接失败", callBack);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 加上TIMESTAMP和SIGN（与BaseActivity.getSign相同的规则）后POST到CommonData.BASE_URL
     */
    public void postZFG(JSONObject jsonObject, AjaxCallBack<String> callBack) {
        try {
            // TIMESTAMP is added before the pairs are collected so it is signed; SIGN is added
            // afterwards, so it isn't part of its own input.
            jsonObject.put("TIMESTAMP", new BaseBean().TIMESTAMP);
            List<String> pairs = new ArrayList<String>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every key in the object, including the caller's, is signed as key=value using
                // its string form, in the order the JSONObject iterator gives.
                pairs.add(key + "=" + jsonObject.optString(key));
            }
            jsonObject.put("SIGN", BaseActivity.getSign(pairs.toArray(new String[pairs.size()])));
        } catch (JSONException e) {
            // On a JSON error the object is still posted, possibly without SIGN.
            e.printStackTrace();
        }
        AjaxParams params = new AjaxParams();
        params.puts(jsonObject.toString());
        post(CommonData.BASE_URL, params, callBack);
    }

    private void finish(HttpURLConnection conn, AjaxCallBack<String> callBack) throws IOException {
        int code = conn.getResponseCode();
        // Status 400 and above goes to onFailure with the code as errorNo and the error body in
        // the exception message; anything lower is passed to onSuccess.
        if (code >= 400) {
            String body = read(conn.getErrorStream());
            fail(new IOException("HTTP " + code + " " + body), code, "网络请求失败(" + code + ")", callBack);
            return;
        }
        success(read(conn.getInputStream()), callBack);
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no body; that is read as an empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // Always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }

    private void success(final String result, final AjaxCallBack<String> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    private void fail(final Throwable t, final int errorNo, final String strMsg, final AjaxCallBack<String> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

}
