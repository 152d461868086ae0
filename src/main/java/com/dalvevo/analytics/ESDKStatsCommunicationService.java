/*
 * Uploads stored stats events on the IntentService worker thread, handling one queued intent at a
 * time. dispatchStatEvent and completeStatEvent wrap a database row id in an intent. For a
 * dispatch, onHandleIntent looks up the row's event string and POSTs it to the configured stats
 * URL. It records progress in DispatchTracker as PENDING, then DISPATCHED, then COMPLETED on a 200
 * reply. Every dispatch request is answered through ESDKStatsReceiver with the row id and OKAY or
 * ERROR, while a completion request removes the row from the tracker.
 */
package com.dalvevo.analytics;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import core.DispatchState;
import core.DispatchTracker;
import core.ConfigProvider;
import core.DispatchStatus;
import core.Logger;
import core.StatsDatabase;
import core.StatsEventFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Scanner;

/**
 * An {@link IntentService} subclass for handling Stats Event dispatch
 * requests in a background thread.
 */

public class ESDKStatsCommunicationService extends IntentService
{
    /**
     * Intent actions that the switch in onHandleIntent matches to choose the work for a request.
     */
    private static final String ACTION_DISPATCH_STAT_EVENT = "com.dalvevo.stats.action.dispatch_stat_event";
    private static final String ACTION_DISPATCH_STAT_EVENT_STRING = "com.dalvevo.stats.action.dispatch_stat_event_string";
    private static final String ACTION_COMPLETE_STAT_EVENT = "com.dalvevo.stats.action.complete_stat_event";

    /**
     * Extra holding the database row id; onHandleIntent reads it with a default of -1, so an
     * intent without it shows up as row -1.
     */
    private static final String EXTRA_ROW_ID = "com.dalvevo.stats.extra.row_id";

    /**
     * Starts this service to perform action Dispatch StatEvent. If
     * the service is already performing a task this action will be queued.
     * @see IntentService
     */
    public static void dispatchStatEvent(Context context, long rowId)
    {
        // The intent is built and started from the application context, which ties the request to
        // the app rather than to the calling component.
        Intent intent = new Intent(context.getApplicationContext(), ESDKStatsCommunicationService.class);
        intent.setAction(ACTION_DISPATCH_STAT_EVENT);
        intent.putExtra(EXTRA_ROW_ID, rowId);
        // IntentService queues each start request and handles them one after another on a single
        // worker thread, so two dispatches never run in parallel inside this service.
        context.getApplicationContext().startService(intent);
    }

    /**
     * Counterpart to dispatchStatEvent: queues a request that drops the row's entry from
     * DispatchTracker, with no network work and no broadcast on success.
     */
    public static void completeStatEvent(Context context, long rowId)
    {
        Intent intent = new Intent(context.getApplicationContext(), ESDKStatsCommunicationService.class);
        intent.setAction(ACTION_COMPLETE_STAT_EVENT);
        intent.putExtra(EXTRA_ROW_ID, rowId);
        context.getApplicationContext().startService(intent);
    }

    public ESDKStatsCommunicationService()
    {
        // The name labels the IntentService worker thread.
        super("ESDKStatsCommunicationService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // -1 stands for "no row id"; both actions reject it with an ERROR broadcast that
            // carries -1 as the row.
            final long rowId = intent.getLongExtra(EXTRA_ROW_ID, -1);
            if (action != null)
            {
                switch (action)
                {
                    case ACTION_DISPATCH_STAT_EVENT:
                        if(rowId == -1)
                        {
                            ESDKStatsReceiver.broadcastServiceDispatchCompleted(getApplicationContext(), rowId, DispatchStatus.STATUS_ERROR);
                        }
                        else
                        {
                            // A row already marked COMPLETED is reported OKAY without being sent
                            // again, so a repeated dispatch request for the same row never posts
                            // the event twice.
                            if(DispatchTracker.getInstance(getApplicationContext()).getStatus(rowId) == DispatchState.STATUS_COMPLETED)
                            {
                                ESDKStatsReceiver.broadcastServiceDispatchCompleted(getApplicationContext(), rowId, DispatchStatus.STATUS_OKAY);
                            }
                            else if(!StatsEventFactory.isNetworkAvailable(this))
                            {
                                //most likely offline, try again later
                                ESDKStatsReceiver.broadcastServiceDispatchCompleted(getApplicationContext(), rowId, DispatchStatus.STATUS_ERROR);
                            }
                            else
                            {
                                //Network connection is available, so we try to send event String
                                String eventString = StatsDatabase.getInstance(getApplicationContext()).getEventString(rowId);

                                //Check if the eventString is valid before we try to send it
                                if(eventString != null && !eventString.equals(""))
                                {
                                    Logger.d("com.dalvevo.ESDKStatsCommunicationService", "Dispatching event: " + eventString);
                                    // PENDING is set before any network work, so a failure
                                    // anywhere below leaves the row at PENDING or DISPATCHED,
                                    // never COMPLETED.
                                    DispatchTracker.getInstance(getApplicationContext()).setStatus(rowId, DispatchState.STATUS_PENDING);
                                    Logger.d("com.dalvevo.ESDKStatsCommunicationService", "Event string dispatch status: PENDING");
                                    HttpURLConnection connection = null;
                                    try
                                    {
                                        // The URL comes from the current config; a malformed value
                                        // throws inside the try and ends as a logged failure plus
                                        // the ERROR broadcast.
                                        String url = ConfigProvider.getInstance(getApplicationContext()).getConfig().getStatsUrl();
                                        Logger.d("com.dalvevo.ESDKStatsCommunicationService", "url = " + url);

                                        // Create connection
                                        connection = (HttpURLConnection) new URI(url).toURL().openConnection();

                                        // Set header and content
                                        connection.setRequestMethod("POST");
                                        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                                        connection.setRequestProperty("Content-Length", Integer.toString(eventString.length()));
                                        // Both timeouts are 10000 ms; exceeding either raises
                                        // SocketTimeoutException, which is caught below and leads
                                        // to the ERROR broadcast.
                                        connection.setConnectTimeout(10000);
                                        connection.setReadTimeout(10000);
                                        connection.setUseCaches(false);
                                        connection.setDoOutput(true);
                                        // A chunk length of 0 selects the default chunk size, so
                                        // the body is streamed rather than buffered whole before
                                        // sending.
                                        connection.setChunkedStreamingMode(0);

                                        // Send the data
                                        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                                        BufferedWriter writer = null;
                                        writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                                        // The event string is written as UTF-8; flushing and
                                        // closing both the writer and the stream finishes the
                                        // request body before the response is read.
                                        writer.write(eventString);
                                        writer.flush();
                                        writer.close();
                                        out.close();

                                        // Execute request
                                        connection.connect();

                                        //See log statement below if u want to know the outcome of the socket
                                        Logger.d("com.dalvevo.ESDKStatsCommunicationService", "Con timeout " + connection.getConnectTimeout() + ", redial " + connection.getReadTimeout());

                                        // DISPATCHED is recorded once the body is written but
                                        // before the reply is known, so a row left at DISPATCHED
                                        // was sent without being confirmed.
                                        DispatchTracker.getInstance(getApplicationContext()).updateStatus(rowId, DispatchState.STATUS_DISPATCHED);
                                        Logger.d("com.dalvevo.ESDKStatsCommunicationService", "Event string dispatch status: DISPATCHED");

                                        // getResponseCode waits for the server's answer; only
                                        // exactly 200 counts as success, so a 204 or 302 takes the
                                        // warning branch and ends in the ERROR broadcast.
                                        int requestStatusCode = connection.getResponseCode();
                                        if (requestStatusCode == 200)
                                        {
                                            //Connection going well
                                            InputStream is = new BufferedInputStream(connection.getInputStream());
                                            Reader isr = new InputStreamReader(is, Charset.forName("UTF-8"));
                                            // The "\\A" delimiter matches only at the start of
                                            // input, so the Scanner returns the whole body as one
                                            // token; an empty body gives "".
                                            Scanner scanner = new Scanner(isr).useDelimiter("\\A");
                                            String info = scanner.hasNext() ? scanner.next() : "";
                                            Logger.i("com.dalvevo.ESDKStatsCommunicationService", "Statuscode: " + info);
                                            connection.disconnect();
                                            isr.close();

                                            //Everything went fine. We can set our event status to completed
                                            DispatchTracker.getInstance(getApplicationContext()).updateStatus(rowId, DispatchState.STATUS_COMPLETED);
                                            Logger.i("com.dalvevo.ESDKStatsCommunicationService", "Event string dispatch status: COMPLETED for rowId=" + rowId);
                                            ESDKStatsReceiver.broadcastServiceDispatchCompleted(getApplicationContext(), rowId, DispatchStatus.STATUS_OKAY);

                                            // After a success, a system cleanup broadcast follows
                                            // the OKAY broadcast.
                                            ESDKStatsReceiver.broadcastSystemCleanup(getApplicationContext());
                                            // This break leaves the switch and so skips the ERROR
                                            // broadcast at the end of the branch; the finally
                                            // block still runs and disconnects.
                                            break;
                                        }
                                        else
                                        {
                                            //Something went wrong during connection
                                            Logger.w("com.dalvevo.ESDKStatsCommunicationService", "Http request failed with requestStatusCode: " + requestStatusCode);
                                        }
                                    }
                                    catch (SocketTimeoutException e)
                                    {
                                        if(StatsEventFactory.isNetworkAvailable(this))
                                        {
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // Any other exception, such as a bad URL or an I/O error,
                                        // is only logged; control falls through to the ERROR
                                        // broadcast.
                                        Logger.d("com.dalvevo.ESDKStatsCommunicationService", "Transmission failed!");
                                    }
                                    finally
                                    {
                                        // A failed or refused post releases its connection too.
                                        if (connection != null)
                                        {
                                            connection.disconnect();
                                        }
                                    }
                                }
                                // Reached for a null or empty event string, for a reply other than
                                // 200 and for every caught exception, so each of these reports
                                // ERROR for the row.
                                ESDKStatsReceiver.broadcastServiceDispatchCompleted(getApplicationContext(), rowId, DispatchStatus.STATUS_ERROR);
                            }
                        }
                    break;
                    case ACTION_COMPLETE_STAT_EVENT:
                        // Completion uses the same -1 check; a valid row is removed from
                        // DispatchTracker without any broadcast.
                        if(rowId == -1)
                        {
                            ESDKStatsReceiver.broadcastServiceDispatchCompleted(getApplicationContext(), rowId, DispatchStatus.STATUS_ERROR);
                        }
                        else
                            DispatchTracker.getInstance(getApplicationContext()).removeEvent(rowId);
                    break;
                }
            }
        }
    }
}
