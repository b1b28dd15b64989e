/*
 * Posts httpRequest calls from the page to a local backend and reads the single answer they put
 * into pageGot. answer clears pageGot first, so the reply to each call is always at index 0. A
 * good request hands back the server body as a JSON string in data. A failed one gives code failed
 * and a message in the form status:body, or -1: when no connection could be made. The last test
 * calls MyOkHttpClient directly with a listener, as the app's models do.
 */
package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrodex.yunkuaichong.model.bean.CheckSNResponse;
import com.jalrodex.yunkuaichong.network.http.MyHttpResponseListener;
import com.jalrodex.yunkuaichong.network.http.MyOkHttpClient;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.Backend;

/** httpRequest: the page's POST through the app, and what it is told when that can't be done. */
public class HttpRequestTest extends AppTest {
    @Test
    public void postsThePageDataWithItsToken() throws Exception {
        openMain();
        // The login comes first because its token is needed for the user-info request that
        // follows.
        JSONObject login = request(Backend.baseUrl() + "/mt/security/login", null,
                "{\"loginType\":\"8\",\"account\":\"13800138000\",\"credentials\":\"TC854d3f4ff8eafd6d35f2\"}");
        assertEquals("0", login.getString("resultCode"));
        String token = login.getJSONObject("data").getString("token");
        JSONObject user = request(Backend.baseUrl() + "/mt/route/user/app/charging/user/chargeUserInfo", token,
                "{\"id\":\"10001\"}");
        assertEquals("李明", user.getJSONObject("data").getString("nickName"));
    }

    @Test
    public void missingUrlOrDataAndFailingServer() throws Exception {
        openMain();
        String login = Backend.baseUrl() + "/mt/security/login";
        // A missing data field and a missing url are both refused before any request is sent.
        assertEquals("请求参数错误", failure(new JSONObject().put("url", login)));
        assertEquals("请求参数错误", failure(new JSONObject().put("data", "{}")));
        // A 404 from the server becomes the message "404:null".
        assertEquals("404:null", failure(new JSONObject().put("url", Backend.baseUrl() + "/nothing").put("data", "{}")));
        int closed;
        // Binds a free port and closes it at once, leaving a port that refuses connections so the
        // request fails with -1.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String down = failure(new JSONObject().put("url", "http://127.0.0.1:" + closed + "/x").put("data", "{}"));
        assertTrue(down, down.startsWith("-1:"));
    }

    /** A model's request (as the app's models make it) that the server answers with an error page fails. */
    @Test
    public void modelRequestAnsweredWithAnErrorStatusFails() {
        List<String> got = new ArrayList<>();
        new MyOkHttpClient(new MyHttpResponseListener() {
            @Override
            protected void onResponseSuccess(Object response) { got.add("success"); }

            @Override
            protected void onResponseFailed(int statusCode, String response) { got.add("failed " + statusCode); }
        }, 1, 0).post(Backend.baseUrl() + "/nothing", CheckSNResponse.class, new HashMap<>());
        // The listener runs asynchronously, so the test polls for up to 20 s.
        assertTrue(phone.waitFor(20000, () -> !got.isEmpty()));
        assertEquals("failed 404", got.get(0));
    }

    /** The body the page is handed for a good request. */
    private JSONObject request(String url, String token, String data) throws Exception {
        // JSONObject.put with a null value removes the key, so the login call sends no token field
        // at all.
        JSONObject got = answer(new JSONObject().put("url", url).put("token", token).put("data", data));
        // data holds the server's body as a string, so it is parsed a second time.
        return new JSONObject(got.getString("data"));
    }

    /** The message of a failed request. */
    private String failure(JSONObject arg) throws Exception {
        JSONObject got = answer(arg);
        assertEquals("failed", got.getString("code"));
        return got.getString("message");
    }

    private JSONObject answer(JSONObject arg) throws Exception {
        // Cleared before each call so that the reply is at index 0.
        pageGot.clear();
        js("httpRequest", arg.toString());
        assertTrue(phone.waitFor(20000, () -> !pageGot.isEmpty()));
        return new JSONObject(pageGot.get(0).toString());
    }
}
