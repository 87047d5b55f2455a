/*
 * Turns the similar-apps file into a package-to-title map in three chained steps: readFile, then
 * getArray, then getApps. Each step turns a failure into an empty object, array or map, so callers
 * never see an exception and simply get fewer entries.
 */
package com.renvovo.main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Reads similarapps.json: {"apps":[{"package":"…","title":"…"}, …]}. A file that can't be read
 * or parsed, or has no such array, gives empty results.
 */
public class SimilarAppsJson {

    public JSONObject readFile(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    public JSONArray getArray(JSONObject json) {
        JSONArray apps = json.optJSONArray("apps");
        return (apps == null) ? new JSONArray() : apps;
    }

    // Package name to title, at most n entries.
    public HashMap<String, String> getApps(JSONArray apps, int n) {
        HashMap<String, String> result = new HashMap<>();
        // Stops after n kept entries, not after n scanned ones: with n = 4 and an untitled first
        // entry, the fifth entry is still read. A repeated package replaces the earlier title and
        // does not add to the size.
        for (int i = 0; i < apps.length() && result.size() < n; i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.has("package") && app.has("title")) {
                result.put(app.optString("package"), app.optString("title"));
            }
        }
        return result;
    }
}
