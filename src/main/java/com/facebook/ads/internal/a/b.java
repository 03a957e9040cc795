/*
 * Turns an action URI into an action object chosen by the URI's authority. "store", "open_link"
 * and "passthrough" each map to their own class, and anything else gets a default. Before
 * choosing, any JSON object in the "data" query parameter is merged into the caller's map.
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class b {
    private static final String a = b.class.getSimpleName();

    /**
     * Returns null when the URI is null, or when a "store" URI also has a video_url. The map must
     * be mutable whenever the URI carries a "data" parameter.
     */
    public static a_2 a(Context context, com.facebook.ads.internal.m.c adModel, String clientToken, Uri actionUri, Map<String, String> data) {
        if (actionUri == null) {
            return null;
        }
        String action = actionUri.getAuthority();
        String videoUrl = actionUri.getQueryParameter("video_url");
        if (!TextUtils.isEmpty(actionUri.getQueryParameter("data"))) {
            try {
                JSONObject jsonObject = new JSONObject(actionUri.getQueryParameter("data"));
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    // Existing entries with the same key are overwritten; if parsing fails
                    // partway, keys already copied stay in the map.
                    data.put(k, jsonObject.getString(k));
                }
            } catch (JSONException e) {
                Log.w(a, "Unable to parse json data in AdActionFactory.", e);
            }
        }
        // 65535 matches no case below, so an unrecognised authority reaches the default branch.
        char type = 65535;
        // Matching on the hash and then confirming with equals keeps a colliding string from being
        // misread; for example, "store" sets type 0.
        switch (action.hashCode()) {
            case -1458789996:
                if (action.equals("passthrough")) {
                    type = 2;
                    break;
                }
                break;
            case 109770977:
                if (action.equals("store")) {
                    type = 0;
                    break;
                }
                break;
            case 1546100943:
                if (action.equals("open_link")) {
                    type = 1;
                    break;
                }
                break;
        }
        switch (type) {
            case 0:
                if (videoUrl != null) {
                    return null;
                }
                return new e(context, adModel, clientToken, actionUri, data);
            case 1:
                return new g(context, adModel, clientToken, actionUri, data);
            case 2:
                return new h(context, adModel, clientToken, actionUri, data);
            default:
                // Only this branch builds its action without the data map.
                return new i(context, adModel, clientToken, actionUri);
        }
    }

    /**
     * Ignores case, and returns true only for "store" and "open_link", so "passthrough" gives
     * false.
     */
    public static boolean a(String action) {
        return "store".equalsIgnoreCase(action) || "open_link".equalsIgnoreCase(action);
    }
}
