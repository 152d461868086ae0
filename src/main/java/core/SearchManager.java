/*
 * Runs one caller lookup at a time on a background thread and reports its progress to the listener
 * given at start. start saves the listener, clears the stop flag, reads the number from the call
 * state and hands it to search, which picks a server address, sends the request, parses the reply
 * and, on a usable result, writes it into the call state. stopSearch and search share the stopped
 * flag and the open connection under the instance lock, so a stop either keeps the request from
 * starting or cuts it off. Every report is posted to the main looper, and outcomes reported after
 * cleanUp reach no listener.
 */
package core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.ui.CallerIdActivity;
import com.dalvevo.data.Search;
import com.dalvevo.manual_search.ESDKSearchProcessListener;
import com.dalvevo.manual_search.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * Looks up the number of the current call state (set by SdkLauncher.search) on the SDK's server:
 * a GET to "search" under the configured server address, answered with the JSON that
 * Search.fromJson reads. A found result is stored in the call state and, for a manual search, shown in
 * CallerIdActivity. The listener hears every step on the main thread.
 */
public class SearchManager {

    private static final String TAG = "SearchManager";
    /**
     * Used as both the connect and the read timeout, so a stalled server ends the request with an
     * IOException after about 10 seconds in either phase, which is reported as a network error.
     */
    private static final int TIMEOUT_MS = 10000;

    private static SearchManager instance;

    private final Context context;
    /**
     * Needed because search runs on its own worker thread while listener calls must run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on each start and read by report at the moment of the outcome, so if a second
     * search starts while one runs, both outcomes go to the newest listener.
     */
    private ESDKSearchProcessListener listener;
    /**
     * Stored by search under the lock once it is opened, so that stopSearch can disconnect it from
     * another thread.
     */
    private HttpURLConnection connection;
    /**
     * Checked by search before connecting, after reading the answer and on an IOException, so that
     * nothing is stored or reported once a stop has come.
     */
    private boolean stopped;

    private SearchManager(Context context) {
        this.context = context;
    }

    public static synchronized SearchManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, which is also the context used to start
            // CallerIdActivity.
            instance = new SearchManager(context.getApplicationContext());
        }
        return instance;
    }

    public void startSearch(ESDKSearchProcessListener listener) {
        start(listener, true);
    }

    /**
     * The same lookup for a ringing call: a found result goes to the call state only, for the
     * call window and the after-call screen.
     */
    public void startCallSearch(ESDKSearchProcessListener listener) {
        start(listener, false);
    }

    private synchronized void start(ESDKSearchProcessListener listener, final boolean show) {
        this.listener = listener;
        stopped = false;
        // The number is read here on the calling thread, so the lookup uses the number that was
        // current at start even if the call state changes before the worker runs.
        final String number = ConfigProvider.getInstance(context).getCallInfo().getPhoneNumber();
        new Thread(new Runnable() {
            @Override
            public void run() {
                search(number, show);
            }
        }, TAG).start();
    }

    /**
     * Stops a running server request. When the call state already holds a result (the number is
     * a device contact) that result is shown and reported as the outcome.
     */
    public synchronized void stopSearch() {
        // Set first, so a worker that has not yet published its connection returns before
        // connecting.
        stopped = true;
        if (connection != null) {
            // Disconnecting makes the worker's blocking connect or read throw an IOException,
            // which search then leaves unreported because stopped is already true.
            connection.disconnect();
        }
        Search held = ConfigProvider.getInstance(context).getCallInfo().getSearch();
        // With no held result nothing is reported, so the listener gets no outcome at all for a
        // stopped search.
        if (held != null) {
            showResult(held);
            report(null);
        }
    }

    /**
     * Does not stop a running search; its later outcome is then posted to no listener.
     */
    public synchronized void cleanUp() {
        listener = null;
        connection = null;
    }

    private void search(String number, boolean show) {
        ClientConfig config = ConfigProvider.getInstance(context).getConfig();
        List<String> urls = config.getServerAddressUrls();
        // With no stored addresses the defaults are installed and read again, because urls.get
        // below needs a non-empty list.
        if (urls == null || urls.isEmpty()) {
            config.useDefaultServerAddresses();
            urls = config.getServerAddressUrls();
        }
        // The pointer is taken modulo the list size, so a pointer past the end wraps; for example
        // pointer 5 with 3 URLs selects index 2.
        String base = urls.get(config.getServerAddressPointer() % urls.size());
        String body;
        try {
            URL url = new URL(base + "/search?phone=" + URLEncoder.encode(number, "UTF-8")
                    + "&apikey=" + URLEncoder.encode(config.getApiKey(), "UTF-8")
                    + "&guid=" + URLEncoder.encode(config.getGuid(), "UTF-8")
                    + "&rseq=" + config.nextRseq());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // The connection is published under the lock only if no stop has come since start;
            // otherwise search returns with nothing reported.
            synchronized (this) {
                if (stopped) {
                    return;
                }
                connection = con;
            }
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.connect();
            // onSearchSent is posted once the connection is established, before the status code is
            // read.
            reportSent();
            // Any status other than 200 counts as a server communication failure, and the body is
            // not read.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w(TAG, "search answered " + con.getResponseCode());
                report(ErrorCodes.ERROR_SERVER_COMM_FAILED);
                return;
            }
            InputStream in = con.getInputStream();
            // The \A delimiter makes next return the whole stream as one token; an empty stream
            // gives an empty string, which then fails JSON parsing and is reported as an
            // unreadable answer.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            body = scanner.hasNext() ? scanner.next() : "";
            in.close();
            con.disconnect();
        } catch (IOException e) {
            // A failure caused by stopSearch's disconnect is neither counted nor reported; any
            // other failure raises the config's pending failure count and reports a network error.
            if (!isStopped()) {
                Logger.w(TAG, "search failed", e);
                config.incrementPendingCommFailed();
                report(ErrorCodes.ERROR_NETWORK);
            }
            return;
        }
        // A stop that arrives while the answer is being read drops the result, so the call state
        // is not changed after a stop.
        if (isStopped()) {
            return;
        }
        Search search;
        try {
            search = Search.fromJson(new JSONObject(body));
        } catch (JSONException e) {
            Logger.w(TAG, "search answer not readable", e);
            report(ErrorCodes.ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE);
            return;
        }
        // A nonzero return code or a reply without items is reported as no result and leaves the
        // call state unchanged.
        if (search.getReturnCode() != 0 || !Search.hasItems(search)) {
            report(ErrorCodes.ERROR_SERVER_NO_RESULT);
            return;
        }
        ConfigProvider.CallInfo callInfo = ConfigProvider.getInstance(context).getCallInfo();
        // The search and the first item's name are stored before the activity is started and
        // before success is reported, so both already see the new result.
        callInfo.setSearch(search);
        callInfo.setName(Search.getFirstItem(search).getName());
        if (show) {
            showResult(search);
        }
        report(null);
    }

    /**
     * Read under the lock, so the worker thread sees a stop set by stopSearch on another thread.
     */
    private synchronized boolean isStopped() {
        return stopped;
    }

    private void showResult(Search search) {
        Intent intent = new Intent(context, CallerIdActivity.class);
        // Needed because the application context is not an activity and has no task of its own to
        // start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("search", search);
        intent.putExtra("phoneNumber", ConfigProvider.getInstance(context).getCallInfo().getPhoneNumber());
        context.startActivity(intent);
    }

    private void reportSent() {
        // The listener is copied now, so this post goes to the listener that was set when the
        // request was sent, even if cleanUp runs before the main thread handles it.
        final ESDKSearchProcessListener l = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onSearchSent();
                }
            }
        });
    }

    /** A null error code reports success, to the listener set at the time of the outcome. */
    private void report(final String errorCode) {
        final ESDKSearchProcessListener l = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The copy is null when cleanUp ran before the outcome, and the outcome is then
                // dropped.
                if (l == null) {
                    return;
                }
                if (errorCode == null) {
                    l.onSearchSuccess();
                } else {
                    l.onSearchFailed(errorCode);
                }
            }
        });
    }
}
