/*
 * Static helpers that write messages to the Android log, errors under a fixed tag.
 */
package logging;

import android.util.Log;

public class PushLogger {

    public static void logError(String msg) {
        Log.e("PushLogger", msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }
}
