/*
 * Stand-in for org.json.me.JSONObject (the JSON library for Java ME), which no registry serves.
 * Only the two members the app calls, handed on to Android's org.json.JSONObject.
 */
package org.json.me;

public class JSONObject {
    private final org.json.JSONObject mObject;

    public JSONObject(String source) throws Exception {
        mObject = new org.json.JSONObject(source);
    }

    /**
     * The value under the key as a string; a nested object comes back as its JSON text.
     */
    public String getString(String key) throws Exception {
        return mObject.get(key).toString();
    }
}
