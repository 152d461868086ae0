package core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The numbers the user blocked, each with the name shown for it, kept in prefs "esdk_blocklist".
 * getNumbers() returns the live map; changes to it are stored by save().
 */
public class BlockList {

    private final SharedPreferences prefs;
    private final HashMap<String, String> numbers = new HashMap<String, String>();

    public BlockList(Context context) {
        prefs = context.getSharedPreferences("esdk_blocklist", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            numbers.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public synchronized HashMap<String, String> getNumbers() {
        return numbers;
    }

    /** Stores the given map as the whole block list. */
    public synchronized void save(Map<String, String> blocked) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, String> entry : blocked.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        if (blocked != numbers) {
            numbers.clear();
            numbers.putAll(blocked);
        }
    }
}
