/*
 * Stand-in for the HyperLog library, which no registry here serves. Written from this app's callers
 * (net.gartavo.sharedLib.Logger and MainPreferencesFragment's "share debug logs"), with only the
 * members they call.
 *
 * A small log store: each line at or above the set level goes to android.util.Log and is appended,
 * with its time, level and tag, to a private store file (files/hyperlog/store.txt), so it survives
 * a restart. Lines older than the expiry given to initialize are dropped whenever the store is
 * read. getDeviceLogsInFile writes the kept lines as readable text to files/logs/device_logs.txt,
 * the directory the app's FileProvider shares.
 */
package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class HyperLog {

    private static final String TAG = "HyperLog";
    private static final String LEVELS = "??VDIWEA"; // indexed by android.util.Log priority

    private static File storeFile;
    private static long expiryMillis;
    private static int logLevel = Log.VERBOSE;

    private HyperLog() {
    }

    /** Opens the store under the app's files dir and drops lines older than expirySeconds. */
    public static synchronized void initialize(Context context, int expirySeconds) {
        File dir = new File(filesDir(context), "hyperlog");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        storeFile = new File(dir, "store.txt");
        expiryMillis = expirySeconds * 1000L;
        rewrite(readKept());
    }

    /** Lines with a lower android.util.Log priority than this are ignored. */
    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message + '\n' + Log.getStackTraceString(throwable));
    }

    /**
     * Writes the unexpired lines, oldest first, to files/logs/device_logs.txt (replacing an earlier
     * export) and returns that file. It is returned even when there are no lines (an empty file) or
     * when writing failed (logged), because the caller attaches it without a null check.
     */
    public static synchronized File getDeviceLogsInFile(Context context) {
        File dir = new File(filesDir(context), "logs");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        File export = new File(dir, "device_logs.txt");
        List<String> kept = readKept();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(export), StandardCharsets.UTF_8)) {
            for (String record : kept) {
                // record: time \t priority \t tag \t escaped message
                String[] parts = record.split("\t", 4);
                out.write(format.format(new Date(Long.parseLong(parts[0]))) + ' '
                        + LEVELS.charAt(Integer.parseInt(parts[1])) + '/' + unescape(parts[2])
                        + ": " + unescape(parts[3]) + '\n');
            }
        } catch (IOException exception) {
            Log.e(TAG, "Could not write " + export, exception);
        }
        return export;
    }

    private static synchronized void log(int priority, String tag, String message) {
        if (priority < logLevel) return;
        Log.println(priority, tag, String.valueOf(message));
        if (storeFile == null) return; // not initialized: Logcat only
        String record = System.currentTimeMillis() + "\t" + priority + '\t'
                + escape(String.valueOf(tag)) + '\t' + escape(String.valueOf(message)) + '\n';
        try (Writer out = new OutputStreamWriter(new FileOutputStream(storeFile, true), StandardCharsets.UTF_8)) {
            out.write(record);
        } catch (IOException exception) {
            Log.e(TAG, "Could not append to " + storeFile, exception);
        }
    }

    private static File filesDir(Context context) {
        Context application = context.getApplicationContext();
        return (application != null ? application : context).getFilesDir();
    }

    /** The store's records that are not yet expired (empty when not initialized). */
    private static List<String> readKept() {
        List<String> kept = new ArrayList<>();
        if (storeFile == null || !storeFile.exists()) return kept;
        long oldest = System.currentTimeMillis() - expiryMillis;
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(storeFile), StandardCharsets.UTF_8))) {
            for (String record; (record = in.readLine()) != null; ) {
                String[] parts = record.split("\t", 4);
                try {
                    if (parts.length == 4 && Long.parseLong(parts[0]) >= oldest) kept.add(record);
                } catch (NumberFormatException ignored) {
                    // a damaged record is dropped
                }
            }
        } catch (IOException exception) {
            Log.e(TAG, "Could not read " + storeFile, exception);
        }
        return kept;
    }

    private static void rewrite(List<String> records) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(storeFile), StandardCharsets.UTF_8)) {
            for (String record : records) out.write(record + '\n');
        } catch (IOException exception) {
            Log.e(TAG, "Could not rewrite " + storeFile, exception);
        }
    }

    // One record per line: backslash, tab and line breaks inside tag and message are escaped.
    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static String unescape(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                result.append(next == 'n' ? '\n' : next == 't' ? '\t' : next == 'r' ? '\r' : next);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
