/*
 * Static helpers shared by the game: random numbers from GameApp.instance.random, localized
 * dialogs, work posted to the application thread, device queries, a hash-to-string lookup and
 * blocking HTTP calls. Loading the class starts a background thread that every 10 seconds sends
 * the queued errorReports as one form-encoded POST and then empties the queue. httpRequest and
 * httpGet send through Gdx.net and then poll the static responseReady and serverResponse fields
 * that their response listeners fill, so the calling thread blocks until a callback arrives.
 * initState must run before hashAndStore or lookupHash, since hashLookup starts as null.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import java.net.URLEncoder;
import com.taltavik.debug.DebugManager;
import com.taltavik.localization.LocaleManager;
import com.taltavik.newgameproject.ThreadUtil;
import lombok.SneakyThrows;

public class PlatformUtils {

    /**
     * Failures waiting for upload; reportError adds them (skipping duplicates, up to 11 entries)
     * and the reporting thread drains them.
     */
    public static ItemList<LoadFailure> errorReports = new ItemList<LoadFailure>();
    /**
     * Maps each hash from hashAndStore back to the string that produced it; null until initState
     * runs.
     */
    public static MapWrapper<Integer, String> hashLookup;
    /**
     * Set by every listener outcome (success, error status, failure, cancel) so the polling loop
     * in the request methods can end.
     */
    private static boolean responseReady;
    private static Bitmap httpClient;
    /**
     * Body of the last status-200 response, otherwise null; read by the caller once responseReady
     * is true.
     */
    private static String serverResponse;
    private static boolean pendingRequest;
    /**
     * Held true for the whole of httpRequest so that a second caller waits in its sleep loop.
     */
    private static boolean connecting;

    static {
        /**
         * Error reporting thread
         */
        try {
            // The static initializer starts this thread once, when PlatformUtils is first used;
            // exceptions are caught inside the loop so the thread keeps running.
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            if (PlatformUtils.errorReports.size() > 0) {
                                // Shared fields first, then one numbered group of fields per
                                // report, each group ending in "&".
                                String data = "name=" + GameApp.instance.getPlatformInfo() + "&platform=android&version=" + GameApp.instance.getPlatformDetails() + "&device=" + getDeviceId() + "&";
                                int index = 0;
                                for (int x = 0; x < PlatformUtils.errorReports.size(); x++) {
                                    LoadFailure loadFailure = PlatformUtils.errorReports.get(x);
                                    // Reports without a cause are skipped without using an index,
                                    // so numbering stays contiguous: reports A, one with no cause,
                                    // and B give groups 0 and 1 and reportCount=2.
                                    if (loadFailure != null && loadFailure.cause != null) {
                                        data += "title" + index + "=" + formEncode(loadFailure.message) + "&exception" + index + "=" + formEncode(loadFailure.cause) + "&stacktrace" + index + "=" + formEncode(stackTraceOf(loadFailure)) + "&innerexception" + index + "=" + formEncode(loadFailure.cause.getLocalizedMessage()) + "&data" + index + "=&";
                                        index++;
                                    }
                                }
                                // reportCount tells the receiver how many numbered groups follow;
                                // it can be 0 if no entry had a cause, and the POST is still sent.
                                data += "reportCount=" + index;
                                httpRequest("http://www.game-studio.example/misc/reporterror.php", data);
                                // The queue is emptied whatever the server answered, including
                                // entries added while the request was running.
                                errorReports.clear();
                            }
                        } catch (Exception ex) {
                            DebugManager.logException("ReportError Thread", ex);
                            if (ex != null) {

                                // A failure while building or sending the batch is sent as a
                                // single unnumbered report; the queue is not cleared on this path,
                                // so the batch is tried again on the next pass.
                                httpRequest("http://www.game-studio.example/misc/reporterror.php", "name=" + GameApp.instance.getPlatformInfo() + "&platform=android&version=" + GameApp.instance.getPlatformDetails() + "&device=" + getDeviceId() + "&title=" + "ErrorReporting" + "&exception=" + formEncode(ex) + "&stacktrace=" + formEncode(formatStackTrace(ex.getStackTrace())) + "&innerexception=" + formEncode(ex.getLocalizedMessage()) + "&data=");
                            }
                        }
                        // Waits 10 seconds between passes, whether or not anything was sent.
                        PlatformUtils.sleep(10000);
                    }
                }
            }.start();
        } catch (Exception e) {
            DebugManager.logException("ReportErrorStart", e);
        }
    }

    /**
     * Puts each frame on its own line, each followed by a newline; an empty array gives "".
     */
    private static String formatStackTrace(StackTraceElement[] elements) {
        String result = "";
        for (int i = 0; i < elements.length; i++) {
            result += elements[i] + "\n";
        }
        return result;
    }

    @SneakyThrows
    private static String formEncode(Object value) {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    public static float randomFloat(float range) {
        // Uniform in [0, range).
        return (float) (GameApp.instance.random.nextDouble() * range);
    }

    public static float randomFloatRange(float min, float max) {
        return (float) (min + GameApp.instance.random.nextDouble() * (max - min));
    }

    public static int randomIntRange(int min, int max) {
        // Result lies in [min, max) with max excluded; (3, 7) calls nextInt(4) and returns 3 to 6.
        // nextInt throws IllegalArgumentException when max <= min.
        return GameApp.instance.random.nextInt(max - min) + min;
    }

    public static int randomInt(int i) {
        return GameApp.instance.random.nextInt(i);
    }

    private static String stackTraceOf(LoadFailure loadFailure) {
        return formatStackTrace(loadFailure.cause.getStackTrace());
    }

    public static void initState() {
        // A new map discards all earlier hashes, so lookupHash no longer finds values stored
        // before this call.
        hashLookup = new MapWrapper<Integer, String>();
        responseReady = false;
        httpClient = null;
        serverResponse = null;
        pendingRequest = false;
        connecting = false;
    }

    public static void flushLogs() {
        // Asks GameApp to exit the app; no log handling happens here.
        GameApp.instance.exitApp();
    }

    public static void sleep(int durationMillis) {
        try {
            // An interrupt is logged and swallowed, so the wait can end early.
            Thread.sleep(durationMillis);
        } catch (Exception e) {
            DebugManager.logException("platformservice->sleepthread", e);
        }
    }

    public static void showDialog(int id, String title, String message, String[] choices) {
        // Each text becomes a key by upper-casing it and removing dots, so "Game.Over" looks up
        // "GAMEOVER"; a found translation replaces the text, otherwise the text is shown as given.
        String key = title.toUpperCase().replace(".", "");
        String res = LocaleManager.localize(key);
        if (res != null) {
            title = res;
        }
        key = message.toUpperCase().replace(".", "");
        res = LocaleManager.localize(key);
        if (res != null) {
            message = res;
        }
        for (int i = 0; i < choices.length; i++) {
            key = choices[i].toUpperCase().replace(".", "");
            res = LocaleManager.localize(key);
            if (res != null) {
                // Writes into the caller's choices array, so the caller sees the translated labels
                // afterwards.
                choices[i] = res;
            }
        }
        GameApp.instance.showDialogWithButtons(id, title, message, choices);
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static void showDialogWithCallbacks(int id, String title, String message, String[] choices, Runnable[] callbacks) {

        // Uses the same keys and fallbacks as showDialog; callbacks are passed on unchanged.
        String key = title.toUpperCase().replace(".", "");
        String res = LocaleManager.localize(key);
        if (res == null) {
            res = title;
        }
        title = res;

        key = message.toUpperCase().replace(".", "");
        res = LocaleManager.localize(key);
        if (res == null) {
            res = message;
        }
        message = res;
        for (int i = 0; i < choices.length; i++) {
            key = choices[i].toUpperCase().replace(".", "");
            res = LocaleManager.localize(key);
            if (res != null) {
                choices[i] = res;
            }
        }

        GameApp.instance.showDialogWithCallbacks(id, title, message, choices, callbacks);
    }

    public static void trackEvent(String event) {
        // Shows the event text through showMessage; nothing else is recorded here.
        GameApp.instance.showMessage(event);
    }

    public static void reportError(String title, Exception ex) {
        LoadFailure loadFailure = new LoadFailure(title, ex);

        try {
            for (int i = 0; i < errorReports.size(); i++) {
                // Duplicates are judged by LoadFailure.equals; if the scan itself throws, this is
                // only logged and the report is still queued.
                if (loadFailure.equals(errorReports.get(i))) {
                    return;
                }
            }
        } catch (Exception e) {
            DebugManager.logException("PlatformService->reportError", e);
        }
        // Adds while size is 10 or less, so the queue can reach 11 entries; further reports are
        // dropped until the thread clears it.
        if (errorReports.size() <= 10) {
            errorReports.add(loadFailure);
        }
    }

    public static void showMessageDialog(String title, String msg) {
        String key = msg.toUpperCase().replace(".", "");
        String res = LocaleManager.localize(key);
        if (res != null) {
            msg = res;
        }
        key = title.toUpperCase().replace(".", "");
        res = LocaleManager.localize(key);
        if (res != null) {
            title = res;
        }
        GameApp.instance.showDialog(2, title, msg);
    }

    public static void runOnMainThread(final String flagName, final boolean bValue) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GameApp.instance.platform.setFlag(flagName, bValue);
            }
        };
        // Runs setFlag on the libGDX application thread; this method returns before it runs.
        Gdx.app.postRunnable(runnable);
    }

    public static String httpRequest(String url, String content) {
        // Waits in 200 ms steps while another request is in progress.
        while (connecting || pendingRequest) {
            PlatformUtils.sleep(200);
        }
        connecting = true;
        String response;
        DebugManager.logLevel("Connecting server: " + url, (short) 64);
        // A null content selects GET; any other content, including "", is sent as a POST body.
        // Both paths return the body for status 200 and null otherwise.
        if (content == null) {
            DebugManager.logLevel("Doing HTTP_GET............", (short) 64);
            response = httpGet(url);
            connecting = false;
            DebugManager.logLevel("Server response: " + response, (short) 64);
            return response;
        }
        try {
            responseReady = false;
            serverResponse = null;
            Net.HttpRequest method = new Net.HttpRequest("POST");
            method.setUrl(url);
            method.setContent(content);
            Gdx.net.sendHttpRequest(method, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    int responseCode = -1;
                    try {
                        responseCode = response.getStatus().getStatusCode();
                        if (responseCode == 200) {
                            serverResponse = response.getResultAsString();
                            responseReady = true;
                        } else {
                            // A status other than 200 is logged and queued for upload, and the
                            // caller gets null.
                            DebugManager.logException("PlatformService->Invalid Status code:" + responseCode, new Exception());
                            reportError("PlatformService->Invalid Status code:" + responseCode, new Exception());
                            serverResponse = null;
                            responseReady = true;
                        }
                    } catch (Exception e) {
                        DebugManager.logException("PlatformService->GetStringFromServerPostIN:" + responseCode, e);
                        reportError("PlatformService->GetStringFromServerPostIN:" + responseCode, e);
                        serverResponse = null;
                        responseReady = true;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    // serverResponse was reset to null before sending, so a failed or cancelled
                    // request returns null.
                    responseReady = true;
                }

                @Override
                public void cancelled() {
                    responseReady = true;
                }
            });
            // wait until the callback has finished the request
            while (!responseReady) {
                // Polls every 200 ms with no timeout; only a listener callback or the catch below
                // ends the wait.
                sleep(200);
            }
        } catch (Exception e) {
            DebugManager.logException("PlatformService->GetStringFromServerPost", e);
            reportError("PlatformService->GetStringFromServerPost", e);
            // Execution falls through to clear connecting, so a request that fails before sending
            // does not block later ones.
            responseReady = true;
        }
        connecting = false;
        DebugManager.logLevel("Server response: " + serverResponse, (short) 64);
        return serverResponse;
    }

    /**
     * GET counterpart of the POST path; statuses other than 200 return null without being
     * reported. httpRequest clears connecting after it returns.
     */
    private static String httpGet(String url) {
        try {
            responseReady = false;
            serverResponse = null;
            Net.HttpRequest get = new Net.HttpRequest("GET");
            get.setUrl(url);
            Gdx.net.sendHttpRequest(get, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    int responseCode = -1;
                    try {
                        responseCode = response.getStatus().getStatusCode();
                        if (responseCode == 200) {
                            serverResponse = response.getResultAsString();
                            responseReady = true;
                        } else {
                            responseReady = true;
                        }
                    } catch (Exception e) {
                        DebugManager.logException("PlatformService->GetStringFromServerIN:" + responseCode, e);
                        reportError("PlatformService->GetStringFromServerIN:" + responseCode, e);
                        serverResponse = null;
                        responseReady = true;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    responseReady = true;
                }

                @Override
                public void cancelled() {
                    responseReady = true;
                }
            });
            // wait until the callback has finished the request
            while (!responseReady) {
                sleep(200);
            }
        } catch (Exception e) {
            DebugManager.logException("PlatformService->GetStringFromServer", e);
            reportError("PlatformService->GetStringFromServer", e);
            responseReady = true;
        }
        DebugManager.logLevel("Server response: " + serverResponse, (short) 64);
        return serverResponse;
    }

    public static void openUrl(String url) {
        try {
            Gdx.net.openURI(url);
        } catch (Exception e) {
            DebugManager.logException("platformService->openURL", e);
            reportError("platformService->openURL", e);
        }
    }

    public static String randomChars(int maxNum) {
        // Appends three random numbers, each in [0, maxNum), so the length varies: with 100, the
        // draws 7, 42 and 0 give "7420".
        String str = "";
        for (int i = 0; i < 3; i++) {
            str += randomInt(maxNum);
        }
        return str;
    }

    public static String hashedKey(String originalKey) {
        // The random suffix means the same key gives a different hash on each call; the salted
        // string is what lookupHash later returns.
        String temp = originalKey + randomChars(100);
        return "" + hashAndStore(temp);
    }

    public static int hashAndStore(String originalKey) {
        int hash = 17;
        for (int i = 0; i < originalKey.length(); i++) {
            // A single-character string hashes to that character's code, so this is a base-31
            // polynomial seeded with 17 that wraps on int overflow: "ab" gives 17*31+97=624, then
            // 624*31+98=19442.
            hash = hash * 31 + originalKey.substring(i, i + 1).hashCode();
        }
        if (hash < 0) {
            // Makes negative hashes positive; Integer.MIN_VALUE stays negative because its
            // negation overflows.
            hash = -hash;
        }
        // Equal hashes replace the string stored earlier.
        hashLookup.put(hash, originalKey);
        return hash;
    }

    public static String lookupHash(int hashKey) {
        return hashLookup.get(hashKey);
    }

    public static String getDeviceId() {
        return GameApp.instance.platform.getStatus();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void vibrate(int time) {
        try {
            // Skipped when vibration is disabled; failures are logged at level 2 and not rethrown.
            if (ThreadUtil.vibrationEnabled) {
                Gdx.input.vibrate(time);
            }
        } catch (Exception e) {
            DebugManager.logLevel("exception in PlatformService.vibrate:" + e, (short) 2);
        }
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static void stopGame() {
        GameApp.instance.checkPlatformStatus();
    }

    public static void startGame() {
        GameApp.instance.startUpdateThread();
    }

    public static void clearPendingState() {
        GameApp.instance.updateThreadRunning = false;
    }

    public static boolean isConnected() {
        // Always reports connected; no network check is made.
        return true;
    }

    public static void logMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        DebugManager.logLevel("***** Heap utilization statistics [MB] *****", (short) 1);
        // Integer division truncates to whole megabytes.
        DebugManager.logLevel("Total Memory: " + (runtime.totalMemory() / (1024 * 1024)), (short) 1);
        DebugManager.logLevel("Free Memory: " + (runtime.freeMemory() / (1024 * 1024)), (short) 1);
        DebugManager.logLevel("Used Memory: " + ((runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)), (short) 1);
        DebugManager.logLevel("Max Memory: " + (runtime.maxMemory() / (1024 * 1024)), (short) 1);
    }

    public static void createSwipeDetector() {
        // Installs a fresh SwipeDetector, discarding any samples the previous handler held.
        GameApp.instance.inputHandler = new SwipeDetector();
    }

    public static void notifyShutdown() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GameApp.instance.platform.resumeService();
            }
        };
        // Runs resumeService on the application thread rather than on the caller's thread.
        Gdx.app.postRunnable(runnable);

    }
}
