package org.apache.cordova.engine;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the start page's part of Cordova's bridge, as cordova.js does through the WebView's
 * prompt(): "gap_init" enables the bridge in polling mode, "gap:" runs cordova.exec and
 * "gap_poll" fetches what the app has sent the page since. The messages are decoded from
 * Cordova's packed form into the statements the page would run and the plugin results.
 */
public class PageBridge {
    private static final String ORIGIN = "file:///android_asset/www/index.html";
    private final CordovaBridge bridge;
    private final String secret;
    private final Map<String, String> actions = new HashMap<String, String>();

    public PageBridge(CordovaActivity activity) throws ReflectiveOperationException {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        bridge = ((SystemWebViewEngine) ((CordovaWebView) appView.get(activity)).getEngine()).bridge;
        secret = bridge.promptOnJsPrompt(ORIGIN, "", "gap_init:0");
    }

    /** cordova.exec(ok, fail, "AHotSpotPlugin", action, args); returns what the page got meanwhile. */
    public List<String> exec(String action, JSONArray args) {
        String callbackId = "AHotSpotPlugin" + (actions.size() + 1);
        actions.put(callbackId, action);
        String call = "gap:[" + secret + ",\"AHotSpotPlugin\"," + JSONObject.quote(action) + ",\"" + callbackId + "\"]";
        return decode(bridge.promptOnJsPrompt(ORIGIN, args.toString(), call));
    }

    /** The page's poll: the statements and results sent since the last call. */
    public List<String> poll() {
        return decode(bridge.promptOnJsPrompt(ORIGIN, "0", "gap_poll:" + secret));
    }

    private List<String> decode(String packed) {
        List<String> out = new ArrayList<String>();
        int i = 0;
        while (packed != null && i < packed.length() && packed.charAt(i) != '*') {
            int space = packed.indexOf(' ', i);
            int end = space + 1 + Integer.parseInt(packed.substring(i, space));
            String message = packed.substring(space + 1, end);
            i = end;
            if (message.charAt(0) == 'J') {
                out.add(message.substring(1));
            } else {
                // S|F, keepCallback, status, " ", callbackId, " ", payload ('s' marks a string)
                String[] parts = message.substring(2).split(" ", 3);
                String payload = parts[2].startsWith("s") ? parts[2].substring(1) : parts[2];
                out.add("result of " + actions.get(parts[1]) + ": "
                        + PluginResult.Status.values()[Integer.parseInt(parts[0])] + " " + payload);
            }
        }
        return out;
    }
}
