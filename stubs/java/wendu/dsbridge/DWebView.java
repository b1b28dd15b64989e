/*
 * Stand-in for DSBridge's wendu.dsbridge.DWebView (the bridge library is not served here): the
 * X5 WebView with a small JavaScript bridge of its own protocol.
 *
 * Page -> native. The view is added to the page as the JavaScript interface "_dsbridge", whose one
 * method is call(method, argJson):
 *   - method: "name" for the object registered with no namespace, "namespace.name" otherwise;
 *     only the object's public @JavascriptInterface methods can be called.
 *   - argJson: the argument as JSON text. An object arrives as a JSONObject, an array as a
 *     JSONArray, a string as a String, a number as Integer/Long/Double, true/false as Boolean.
 *     An absent or null argument arrives as "" (the bridge methods read msg.toString()); text that
 *     is not JSON arrives as that plain string.
 *   - a method name(Object msg, CompletionHandler handler) is called asynchronously; otherwise
 *     name(Object msg) is called synchronously.
 *   - the answer is JSON text: {"code":0,"data":VALUE} for a synchronous call (VALUE null when the
 *     method returns nothing), {"code":0,"id":ID} for an asynchronous one, {"code":-1,"message":
 *     TEXT} when the method is missing or fails.
 *   - each value an asynchronous method completes with is handed to the page by evaluating
 *     window.__dsbridgeCb(ID, VALUE), and to the BridgeListener, if one is set, as (ID, value).
 * The bridge methods run on the main thread: a call from another thread (the page's JavaBridge
 * thread) waits for it. A host without a JavaScript engine calls call() directly.
 *
 * Native -> page. callHandler(name, args, handler) evaluates window.__dsbridgeHandle(name, args)
 * (args a JSON array) and gives the JSON result to handler.onValue; a handler the page has not
 * registered, or one that returns nothing, gives no answer. A PageHandler set with
 * setPageHandler(name, ...) stands for the page's handler of that name. The HandlerListener set
 * with setHandlerListener sees each such call of every view, as it is made.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DWebView extends WebView {

    /** Sees each value an asynchronous bridge method hands to the page. */
    public interface BridgeListener {
        void onCallback(int id, Object value);
    }

    /** Stands for a handler the page registered for callHandler. */
    public interface PageHandler {
        Object handle(Object[] args);
    }

    /** Sees each call the app makes to a page's handlers. */
    public interface HandlerListener {
        void onCall(String name, Object[] args);
    }

    private static HandlerListener handlerListener;
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Map<String, PageHandler> pageHandlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeListener bridgeListener;
    private int nextCallbackId = 1;

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void setBridgeListener(BridgeListener listener) {
        bridgeListener = listener;
    }

    public static void setHandlerListener(HandlerListener listener) {
        handlerListener = listener;
    }

    public void setPageHandler(String name, PageHandler handler) {
        pageHandlers.put(name, handler);
    }

    /** The page's entry into the bridge; see the protocol at the top of this file. */
    @JavascriptInterface
    public String call(final String method, final String argJson) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return dispatch(method, argJson);
        }
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return dispatch(method, argJson);
            }
        });
        mainHandler.post(task);
        try {
            return task.get();
        } catch (Exception e) {
            return error(String.valueOf(e));
        }
    }

    private String dispatch(String method, String argJson) {
        String namespace = "";
        String name = method;
        int dot = method.lastIndexOf('.');
        if (dot >= 0) {
            namespace = method.substring(0, dot);
            name = method.substring(dot + 1);
        }
        Object target = javascriptObjects.get(namespace);
        if (target == null) {
            return error("no bridge object for namespace '" + namespace + "'");
        }
        Object arg = parseArg(argJson);
        try {
            Method async = findMethod(target, name, Object.class, CompletionHandler.class);
            if (async != null) {
                int id = nextCallbackId++;
                JSONObject answer = new JSONObject().put("code", 0).put("id", id);
                async.invoke(target, arg, new Answer(id));
                return answer.toString();
            }
            Method sync = findMethod(target, name, Object.class);
            if (sync != null) {
                Object ret = sync.invoke(target, arg);
                return new JSONObject().put("code", 0).put("data", JSONObject.wrap(ret)).toString();
            }
            return error("no bridge method '" + method + "'");
        } catch (InvocationTargetException e) {
            return error(String.valueOf(e.getCause()));
        } catch (IllegalAccessException | JSONException e) {
            return error(String.valueOf(e));
        }
    }

    private static Method findMethod(Object target, String name, Class<?>... types) {
        try {
            Method m = target.getClass().getMethod(name, types);
            return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object parseArg(String argJson) {
        String text = argJson == null ? "" : argJson.trim();
        if (text.isEmpty() || "null".equals(text)) {
            return "";
        }
        char first = text.charAt(0);
        boolean json = first == '{' || first == '[' || first == '"' || "true".equals(text) || "false".equals(text)
                || text.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
        if (!json) {
            return argJson;
        }
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            return tokener.more() ? argJson : value;
        } catch (JSONException e) {
            return argJson;
        }
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("code", -1).put("message", message).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    /** The value as a JavaScript literal (JSON). */
    private static String toJs(Object value) {
        String array = new JSONArray().put(JSONObject.wrap(value)).toString();
        return array.substring(1, array.length() - 1);
    }

    private class Answer implements CompletionHandler<Object> {
        private final int id;

        Answer(int id) {
            this.id = id;
        }

        @Override
        public void complete(final Object value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(id, value);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(id, value);
                    }
                });
            }
        }
    }

    private void deliver(int id, Object value) {
        evaluateJavascript("window.__dsbridgeCb&&window.__dsbridgeCb(" + id + "," + toJs(value) + ")", null);
        if (bridgeListener != null) {
            bridgeListener.onCallback(id, value);
        }
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        Object[] given = args == null ? new Object[0] : args;
        if (handlerListener != null) {
            handlerListener.onCall(method, given);
        }
        PageHandler pageHandler = pageHandlers.get(method);
        if (pageHandler != null) {
            Object value = pageHandler.handle(given);
            if (handler != null && value != null) {
                handler.onValue((T) value);
            }
            return;
        }
        JSONArray jsArgs = new JSONArray();
        for (Object arg : given) {
            jsArgs.put(JSONObject.wrap(arg));
        }
        String script = "window.__dsbridgeHandle&&window.__dsbridgeHandle(" + toJs(method) + "," + jsArgs + ")";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                if (handler == null || result == null) {
                    return;
                }
                try {
                    Object value = new JSONTokener(result).nextValue();
                    if (value != null && value != JSONObject.NULL) {
                        handler.onValue((T) value);
                    }
                } catch (JSONException e) {
                    // not JSON: no answer
                }
            }
        });
    }
}
