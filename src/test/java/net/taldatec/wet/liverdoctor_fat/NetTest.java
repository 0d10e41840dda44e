/*
 * Tests sign generation, FinalHttp's JSON and multipart posts, its error and refused-connection
 * reports, and JsonUtils parsing into BaseResponse. A local HttpServer on a free port records each
 * request's Content-Type and body in volatile fields, which the tests read after the callback
 * fires. It answers every path with a fixed JSON body, using status 500 for /err and 200 for any
 * other path. Result records what FinalHttp passes to its callback, and waitFor polls it while
 * idling the main looper so that callbacks posted there can run.
 */
package net.taldatec.wet.liverdoctor_fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadPicResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;

/** The signed request rule, FinalHttp against a local server, and JsonUtils on the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    private HttpServer server;
    private String url;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String gotType;
    private volatile String gotBody;

    /** What a callback received, and whether it ran on the main thread. */
    static class Result extends AjaxCallBack<String> {
        String success;
        String failMsg;
        Throwable failT;
        /**
         * -1 means onFailure never ran, so a 0 in errorNo can only come from FinalHttp.
         */
        int errorNo = -1;
        boolean onMain;

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            success = t;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            failT = t;
            this.errorNo = errorNo;
            failMsg = strMsg;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * A failure with a null message never counts as done, so waitFor would use its full wait.
         */
        boolean done() {
            return success != null || failMsg != null;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url is built afterwards from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            gotType = exchange.getRequestHeaders().getFirst("Content-Type");
            InputStream in = exchange.getRequestBody();
            gotBody = new String(in.readAllBytes(), "UTF-8");
            // Only the status depends on the path; the body is the same success JSON either way.
            boolean err = exchange.getRequestURI().getPath().equals("/err");
            byte[] answer = "{\"RESULTCODE\":\"0\",\"DESCRIPTION\":\"成功\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(err ? 500 : 200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void waitFor(Result r) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about 6 seconds, idling the main looper each round so that
        // callbacks posted to it run.
        for (int i = 0; i < 300 && !r.done(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signIsMd5OfSortedPairsPlusSalt() throws Exception {
        // The pairs are given out of order, so the test also checks that getSign sorts them.
        String sign = BaseActivity.getSign(new String[]{"TIMESTAMP=1500000000", "USERNAME=13800000000", "OPERATE_TYPE=1021"});
        // sorted by hand, joined with "&", then the salt of BaseActivity.APP_KEY
        String plain = "OPERATE_TYPE=1021&TIMESTAMP=1500000000&USERNAME=13800000000" + "SIGN_SALT_PLACEHOLDER";
        StringBuilder hex = new StringBuilder();
        // Lower-case hex with two digits per byte gives the 32-character form that sign is
        // compared with.
        for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), sign);
    }

    @Test
    public void postsJsonBodyAndAnswersOnMainThread() throws Exception {
        AjaxParams params = new AjaxParams();
        // puts takes a raw JSON string, which must reach the server unchanged and labelled as
        // UTF-8 JSON.
        params.puts("{\"OPERATE_TYPE\":\"1021\",\"USERNAME\":\"张三\"}");
        Result r = new Result();
        new FinalHttp(RuntimeEnvironment.getApplication()).post(url + "/getInfo", params, r);
        waitFor(r);
        assertEquals("{\"RESULTCODE\":\"0\",\"DESCRIPTION\":\"成功\"}", r.success);
        // The callback must run on the main looper even though the request ran on another thread.
        assertTrue(r.onMain);
        assertEquals("{\"OPERATE_TYPE\":\"1021\",\"USERNAME\":\"张三\"}", gotBody);
        assertEquals("application/json; charset=utf-8", gotType);
    }

    @Test
    public void postsMultipartForm() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("JPEGDATA".getBytes("UTF-8"));
        }
        AjaxParams params = new AjaxParams();
        params.put("uid", "7");
        params.put("postfix", "photo.jpg");
        params.put("file", file);
        Result r = new Result();
        new FinalHttp(RuntimeEnvironment.getApplication()).post(url + "/uploadImg", params, r);
        waitFor(r);
        assertNotNull(r.success);
        assertTrue(gotType.startsWith("multipart/form-data; boundary="));
        // Plain fields are sent as text/plain UTF-8 parts with CRLF line endings.
        assertTrue(gotBody.contains("name=\"uid\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n7\r\n"));
        // The file part is named after the temp file, not after the postfix field.
        assertTrue(gotBody.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(gotBody.contains("\r\n\r\nJPEGDATA\r\n"));
    }

    @Test
    public void errorStatusReachesOnFailure() throws Exception {
        Result r = new Result();
        new FinalHttp(RuntimeEnvironment.getApplication()).get(url + "/err", r);
        waitFor(r);
        assertNull(r.success);
        // The HTTP status reaches onFailure as errorNo, even though the 500 answer still carries a
        // success body.
        assertEquals(500, r.errorNo);
        assertNotNull(r.failMsg);
    }

    @Test
    public void refusedConnectionReachesOnFailure() throws Exception {
        int port;
        // Binding to port 0 and closing at once gives a port that is most likely free, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Result r = new Result();
        new FinalHttp(RuntimeEnvironment.getApplication()).post("http://127.0.0.1:" + port + "/getInfo", new AjaxParams(), r);
        waitFor(r);
        assertNull(r.success);
        assertNotNull(r.failT);
        // With no HTTP status, errorNo is 0 and the cause is in failT and failMsg.
        assertEquals(0, r.errorNo);
        assertFalse(r.failMsg.isEmpty());
        assertTrue(r.onMain);
    }

    @Test
    public void jsonUtilsAndIsSuccess() {
        BaseResponse<UploadPicResponse> ok = JsonUtils.fromJson(
                "{\"RESULTCODE\":\"0\",\"DESCRIPTION\":\"上传成功\",\"RESULTLIST\":{\"ID\":\"12\",\"PATH\":\"/uploads/a.jpg\"}}",
                new TypeToken<BaseResponse<UploadPicResponse>>() {
                });
        // RESULTCODE "0" counts as success and RESULTLIST is parsed into the type from the
        // TypeToken.
        assertTrue(ok.isSuccess());
        assertEquals("12", ok.RESULTLIST.ID);
        assertEquals("/uploads/a.jpg", ok.RESULTLIST.PATH);

        BaseResponse<UploadPicResponse> bad = JsonUtils.<UploadPicResponse>fromJson(
                "{\"RESULTCODE\":\"1\",\"DESCRIPTION\":\"token失效\"}",
                new TypeToken<BaseResponse<UploadPicResponse>>() {
                });
        // Any other code, here "1", is a failure; DESCRIPTION is still read, and RESULTLIST is
        // absent.
        assertFalse(bad.isSuccess());
        assertEquals("token失效", bad.DESCRIPTION);
    }
}
