/*
 * Receives explicit broadcasts that carry analytics events, stores each event as a row in
 * StatsDatabase and asks ESDKStatsCommunicationService to send that row by id. The static
 * broadcast helpers at the bottom build the intents: each sets an action plus an event string (or
 * a list of strings), a timestamp and sometimes an ad unit id. onReceive first checks the config
 * stats switch and a server-set flag, then stores mPreferences and mContext, then switches on the
 * action, so the private helpers rely on those two fields being set first. When a dispatch
 * finishes, the result comes back as another broadcast here and marks the row completed, while
 * boot and cleanup broadcasts re-dispatch rows still unfinished. Active and inactive user pings
 * are throttled to once per day and once per month by millisecond timestamps kept in a private
 * preferences file.
 */
package com.dalvevo.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import core.ConfigProvider;
import core.DispatchStatus;
import core.EventFilter;
import core.Logger;
import core.StatsDatabase;
import core.StatsEventFactory;

import com.dalvevo.android.ad.AdLoadingService;
import com.dalvevo.android.ui.CallerIdActivity;
import com.dalvevo.android.ui.SettingsActivity;
import com.dalvevo.permissions.PermissionCheckActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * One receiver class handles both directions of the flow: the static helpers send intents aimed at
 * this class, and onReceive consumes them. Because mPreferences and mContext are only assigned
 * inside onReceive, none of the private instance helpers can run correctly on an instance that has
 * not yet received a broadcast.
 */
public class ESDKStatsReceiver extends BroadcastReceiver {

    // Tag used for logging
    private static final String TAG = "com.dalvevo.ESDKStatsReceiver";

    // Extras
    private static final String PARAM_EXTRA_AD_UNIT_ID_STRING = "PARAM_EXTRA_AD_UNIT_ID_STRING";
    /**
     * Read back with getLongExtra and a default of 0, so a sender that omits it gives
     * StatsEventFactory.create a timestamp of 0 rather than the current time.
     */
    private static final String PARAM_EXTRA_EVENT_TIMESTAMP = "PARAM_EXTRA_EVENT_TIMESTAMP";

    // Actions
    public static final String ACTION_EVENT_TYPE_IDLE = "com.dalvevo.stats.receiver.actions.idle";
    public static final String ACTION_EVENT_TYPE_RINGING = "com.dalvevo.stats.receiver.actions.ringing";
    /**
     * Shared by four phone-state helpers (start, don't start, don't start from server, don't start
     * while hidden); the receiver treats them alike and only the event string tells them apart in
     * the stored row.
     */
    public static final String ACTION_EVENT_TYPE_START_ACTIVITY = "com.dalvevo.stats.receiver.actions.start_activity";
    public static final String ACTION_EVENT_TYPE_PAGE_IMPRESSION =
            "com.dalvevo.stats.receiver.actions.page_impression";
    /**
     * The most shared action: broadcastAdFillStatus, broadcastAdShown, broadcastWaterfallEvent,
     * broadcastAdServiceEvent, broadcastAdLoadedFrom and broadcastAdImpression all send it, and
     * each becomes one stored row through dispatchEvent.
     */
    public static final String ACTION_EVENT_TYPE_AD_IMPRESSION =
            "com.dalvevo.stats.receiver.actions.ad_impression";
    public static final String ACTION_EVENT_TYPE_AD_IMPRESSION_TIME =
            "com.dalvevo.stats.receiver.actions.ad_impression_time";
    /**
     * This action and LIFECYCLE are the only event actions whose string is inserted into the
     * database as given, without StatsEventFactory.create, and none of the helpers in this class
     * send either of them.
     */
    public static final String ACTION_EVENT_TYPE_AD_INTERMEDIATE =
            "com.dalvevo.stats.receiver.actions.ad_impression_intermediate";
    public static final String ACTION_EVENT_TYPE_LIFECYCLE =
            "com.dalvevo.stats.receiver.actions.lifecycle";
    public static final String ACTION_EVENT_TYPE_CLICK_TO_SAVE =
            "com.dalvevo.stats.receiver.actions.click_to_save";
    public static final String ACTION_EVENT_TYPE_NO_SHOW =
            "com.dalvevo.stats.receiver.actions.no_show";
    public static final String ACTION_EVENT_TYPE_API_CALL =
            "com.dalvevo.stats.receiver.actions.api_event";
    /**
     * Sent by both broadcastAdClick and broadcastBannerClick; on receipt the ad unit id is always
     * passed as null, even if the sender put one in.
     */
    public static final String ACTION_EVENT_TYPE_AD_CLICK =
            "com.dalvevo.stats.receiver.actions.ad_click_event";
    public static final String ACTION_EVENT_TYPE_AD_CALLBACK =
            "com.dalvevo.stats.receiver.actions.ad_callback_event";
    /**
     * SETTINGS_CLICK and PERMISSION_CLICK carry a list of strings under the array key instead of
     * one string under the event key, and the receiver logs one row per list element.
     */
    public static final String ACTION_EVENT_TYPE_SETTINGS_CLICK =
            "com.dalvevo.stats.receiver.actions.settings_click_event";
    public static final String ACTION_EVENT_TYPE_PERMISSION_CLICK =
            "com.dalvevo.stats.receiver.actions.permission_click_event";
    public static final String ACTION_EVENT_TYPE_WIC_CLICK =
            "com.dalvevo.stats.receiver.actions.wic_click_event";
    public static final String ACTION_EVENT_TYPE_OPTIN_CLICK =
            "com.dalvevo.stats.receiver.actions.optin_click_event";
    public static final String ACTION_EVENT_TYPE_AFTERCALL_CLICK =
            "com.dalvevo.stats.receiver.actions.aftercall_click_event";

    // Persistent data storage
    private SharedPreferences mPreferences;
    /**
     * Assigned on every onReceive that passes both gates; used by the helpers for StatsDatabase,
     * StatsEventFactory and the communication service calls.
     */
    private Context mContext;
    /**
     * A preferences file separate from the lowercase "esdk" file; in this class it holds only the
     * four throttle timestamps below.
     */
    private static final String SHARED_PREFS_NAME = "com.dalvevo.stats.receiver.shared_preferences";
    /**
     * Each of the four keys holds the millis of the last time that stat was logged; a missing key
     * reads as 0, which the add*UsersStat methods treat as never logged.
     */
    private static final String SP_KEY_PREFERENCES_DAILY_ACTIVE_TIMESTAMP =
            "com.dalvevo.stats.receiver.preferences.daily_active_timestamp";
    private static final String SP_KEY_PREFERENCES_DAILY_INACTIVE_TIMESTAMP =
            "com.dalvevo.stats.receiver.preferences.daily_inactive_timestamp";
    private static final String SP_KEY_PREFERENCES_MONTHLY_ACTIVE_TIMESTAMP =
            "com.dalvevo.stats.receiver.preferences.monthly_active_timestamp";
    private static final String SP_KEY_PREFERENCES_MONTHLY_INACTIVE_TIMESTAMP =
            "com.dalvevo.stats.receiver.preferences.monthly_inactive_timestamp";
    // Receiver Keys
    public static final String ACTION_STATS_SYSTEM_BOOTED = "com.dalvevo.stats.receiver.actions.system_booted";
    /**
     * Private, so it can only arrive through broadcastSystemCleanup; its handling is identical to
     * the boot action.
     */
    private static final String ACTION_STATS_SYSTEM_CLEANUP = "com.dalvevo.stats.receiver.actions.system_cleanup";
    /**
     * Both ping actions carry no extras; the throttling is decided entirely on the receiving side
     * from stored timestamps.
     */
    private static final String ACTION_DAILY_ACTIVE_USER_PING =
            "com.dalvevo.stats.receiver.actions.active_user_ping";
    private static final String ACTION_DAILY_INACTIVE_USER_PING =
            "com.dalvevo.stats.receiver.actions.inactive_user_ping";
    // Service Action/Parameter Keys
    private static final String ACTION_STATS_SERVICE_DISPATCH_COMPLETED =
            "com.dalvevo.receiver.actions.service_dispatch_completed";
    /**
     * Carries the database row id the service finished with; read back with a default of -1, which
     * the OK branch uses to mean no id was given.
     */
    private static final String PARAM_SERVICE_ID = "com.dalvevo.stats.receiver.parameters.service_id";
    /**
     * The DispatchStatus is put as a Serializable extra and cast back on receipt, so only
     * DispatchStatus values may be placed under this key.
     */
    private static final String PARAM_SERVICE_RESULT = "com.dalvevo.stats.receiver.parameters.service_result_code";
    private static final String PARAM_EXTRA_EVENT_STRING_KEY = "com.dalvevo.stats.receiver.extra.event_string";
    /**
     * List counterpart of the event key, used by the settings and permission click actions.
     */
    private static final String PARAM_ARRAY_EVENT_STRING_KEY = "com.dalvevo.stats.receiver.extra.event_array";

    // Shared preferences keys
    // Shared prefs key for deciding whether or not to log events, as sent down from the server
    public static final String ESDK_SHARED_PREFS_FILE_NAME = "esdk"; // Note that the shared prefs file name is lowercase
    /**
     * Read with a default of true, so event logging stays on until a false value has been stored
     * under this key in the "esdk" file.
     */
    public static final String EVENT_LOGGING_ENABLED_SHARED_PREFS_KEY = "com.dalvevo.EVENT_LOGGING_ENABLED_SHARED_PREFS_KEY";

    /**
     * Two gates run in order before any field is set: the config stats switch, then the server
     * flag. If either is off the broadcast is dropped and mPreferences and mContext keep whatever
     * an earlier call left in them. Only after both pass are the fields assigned and the action
     * dispatched to its case.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // If stats disabled, drop all received messages
        if (!ConfigProvider.getInstance(context.getApplicationContext()).getSettings().isStatsEnabled()) {
            // When stats are off in config, every action is dropped, including dispatch-completed
            // callbacks, so rows sent meanwhile are not marked completed and stay eligible for
            // processUnfinishedDispatches.
            Logger.d(TAG, "onReceive but stats disabled");
            return;
        }

        Logger.d(TAG, "onReceive");

        // Check if logging is enabled, bail if not
        if (!(context.getApplicationContext()
                .getSharedPreferences(ESDK_SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(EVENT_LOGGING_ENABLED_SHARED_PREFS_KEY, true))) {
            // Dropped before any database write, so events raised while this flag is false are
            // lost rather than queued.
            Logger.d(TAG, "Skipping event logging, disabled from server.");
            return;
        }

        Logger.d(TAG, "Dispatching logging event to server.");

        // Must precede the switch: the throttle helpers read and write this preferences object and
        // would have none to use without this assignment.
        mPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        mContext = context;

        // Most cases pass the event string, timestamp and ad unit id extras straight to
        // dispatchEvent; the exceptions are the raw-insert cases, the list-based click cases, the
        // system and ping cases and the dispatch-completed callback.
        switch (intent.getAction()) {
            // broadcastActivityShown sends this with a caller-supplied time and no ad unit id, so
            // the ad unit id arrives here as null.
            case ACTION_EVENT_TYPE_PAGE_IMPRESSION:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                break;
            case ACTION_EVENT_TYPE_AD_IMPRESSION:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                break;
            case ACTION_EVENT_TYPE_AD_IMPRESSION_TIME:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                break;

            case ACTION_EVENT_TYPE_AD_INTERMEDIATE:
                // The string is stored verbatim; the timestamp and ad unit id extras are not read
                // in this case at all.
                String eventStr = intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY);
                Logger.d(TAG, "Dispatch event: " + eventStr);
                // Null and empty strings are skipped before any insert, the same rule
                // dispatchEvent applies.
                if (eventStr != null && !eventStr.equals("")) {
                    // The row is inserted first so the service is handed a database id rather than
                    // the event text itself.
                    long id = StatsDatabase.getInstance(mContext).insertEvent(eventStr);
                    ESDKStatsCommunicationService.dispatchStatEvent(mContext, id);
                    Logger.i(TAG, "handleStringEventDispatchIntermediate for rowID = " + id);
                }
                break;
            case ACTION_EVENT_TYPE_LIFECYCLE:
                // Same raw-insert path as the intermediate case: no StatsEventFactory wrapping and
                // no timestamp or ad unit id.
                String eventStrLifecycle = intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY);
                Logger.d(TAG, "Dispatch event: " + eventStrLifecycle);
                if (eventStrLifecycle != null && !eventStrLifecycle.equals("")) {
                    long id = StatsDatabase.getInstance(mContext).insertEvent(eventStrLifecycle);
                    ESDKStatsCommunicationService.dispatchStatEvent(mContext, id);
                    Logger.i(TAG, "handleStringEventDispatchLifeCycle for rowID = " + id);
                }
                break;
            case ACTION_EVENT_TYPE_CLICK_TO_SAVE:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                break;

            case ACTION_EVENT_TYPE_NO_SHOW:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                break;

            case ACTION_EVENT_TYPE_API_CALL:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                break;

            case ACTION_EVENT_TYPE_AD_CLICK:
                // The ad unit id is deliberately not read here; dispatchEvent below receives null
                // for it.
                Logger.i(TAG, "ACTION_BANNER_CLICK: " + intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY));
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        null
                );
                break;

            case ACTION_EVENT_TYPE_AD_CALLBACK:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                break;

            case ACTION_EVENT_TYPE_SETTINGS_CLICK:
                String event;
                // Every list element becomes its own row, all sharing the single timestamp extra.
                // For example, a list of three strings gives three inserts and three
                // dispatchStatEvent calls, and each element goes through dispatchEvent's
                // null-or-empty check on its own.
                List<String> eventArray =
                        intent.getStringArrayListExtra(PARAM_ARRAY_EVENT_STRING_KEY);
                Iterator<String> iterator = eventArray.iterator();
                while (iterator.hasNext()) {
                    event = iterator.next();
                    dispatchEvent(event,
                            intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                            intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                    Logger.i(TAG, "ACTION_SETTINGS_CLICK_EVENT: " + event);
                }
                break;

            case ACTION_EVENT_TYPE_PERMISSION_CLICK:
                // Reuses the event, eventArray and iterator locals declared in the settings case,
                // which stay in scope across the whole switch block.
                eventArray =
                        intent.getStringArrayListExtra(PARAM_ARRAY_EVENT_STRING_KEY);
                iterator = eventArray.iterator();
                while (iterator.hasNext()) {
                    event = iterator.next();
                    dispatchEvent(event,
                            intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                            intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                    Logger.i(TAG, "ACTION_PERMISSION_CLICK_EVENT: " + event);
                }
                break;

            case ACTION_EVENT_TYPE_WIC_CLICK:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                Logger.i(TAG, "ACTION_WIC_CLICK_EVENT: " + intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY));
                break;

            case ACTION_EVENT_TYPE_OPTIN_CLICK:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                Logger.i(TAG, "ACTION_OTPIN_CLICK_EVENT: " + intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY));
                break;

            case ACTION_EVENT_TYPE_AFTERCALL_CLICK:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                Logger.i(TAG, "ACTION_AFTERCALL_CLICK_EVENT: " + intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY));
                break;

            case ACTION_EVENT_TYPE_START_ACTIVITY:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                Logger.i(TAG, "ACTION_PS_STARTACTIVITY: " + intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY));
                break;

            case ACTION_EVENT_TYPE_IDLE:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                Logger.i(TAG, "ACTION_PS_IDLE: " + intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY));
                break;

            case ACTION_EVENT_TYPE_RINGING:
                dispatchEvent(intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY),
                        intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                        intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING));
                Logger.i(TAG, "ACTION_PS_RINGING: " + intent.getStringExtra(PARAM_EXTRA_EVENT_STRING_KEY));
                break;

            // Boot and cleanup share one path: hand every unfinished row back to the service for
            // another send attempt.
            case ACTION_STATS_SYSTEM_BOOTED:
                // Handle boot complete
                Logger.d(TAG, "Handle system boot = ACTION_SYSTEM_BOOTED");
                processUnfinishedDispatches();
                break;
            case ACTION_STATS_SYSTEM_CLEANUP:
                // System called cleanup event
                Logger.d(TAG, "ACTION_EVENT_CLEANUP_AFTER_TRANSMITSUCCESS");
                processUnfinishedDispatches();
                break;

            // Daily runs before monthly, and each is throttled by its own timestamp key, so one
            // ping can log neither, one or both stats.
            case ACTION_DAILY_ACTIVE_USER_PING:
                // Handle daily active user stats
                Logger.d(TAG, "Handle active user ping");
                addDailyActiveUsersStat();
                addMonthlyActiveUsersStat();
                break;
            case ACTION_DAILY_INACTIVE_USER_PING:
                // Handle daily inactive user stats
                Logger.d(TAG, "Handle inactive user ping");
                addDailyInactiveUsersStat();
                addMonthlyInactiveUsersStat();
                break;

            case ACTION_STATS_SERVICE_DISPATCH_COMPLETED:

                // Handle service's 'send complete' call back
                long completedServiceId = intent.getLongExtra(PARAM_SERVICE_ID, -1);
                // The status is the DispatchStatus that broadcastServiceDispatchCompleted put in.
                DispatchStatus statusCode = (DispatchStatus) intent.getSerializableExtra(PARAM_SERVICE_RESULT);
                Logger.d(TAG, "Handle dispatch completed statusCode=" + statusCode + ", id=" + completedServiceId);

                // Only STATUS_OKAY changes stored state; any other status leaves the row as it
                // was.
                switch (statusCode) {
                    case STATUS_OKAY:
                        // Finalize the stored event upon successful dispatch
                        if (completedServiceId != -1) {
                            // The row is marked completed in the database first, then the service
                            // is told, so a later processUnfinishedDispatches call no longer lists
                            // this id.
                            StatsDatabase.getInstance(mContext).markCompleted(completedServiceId);
                            ESDKStatsCommunicationService.completeStatEvent(mContext, completedServiceId);
                            Logger.d(TAG, "Completed event string dispatch for row id: " + completedServiceId);
                        }
                        break;

                    // An error leaves the row unfinished, so the next boot or cleanup broadcast
                    // sends it again.
                    case STATUS_ERROR:
                        Logger.d(TAG, "Error");
                        break;
                    default:
                        break;
                }

                break;

            default:
                break;
        }
    }

    /**
     * Logs ActiveUsers at most once per day, judged by the default Calendar. It fires when nothing
     * was ever stored (0), or when the stored day-of-month, month or year differs from now. Example:
     * stored 14 March 23:50, ping on 15 March 00:10; the day-of-month differs, so one event is
     * stored and the timestamp is replaced.
     */
    private void addDailyActiveUsersStat() {

        // Check when was the last time we logged the daily active users. If it wasn't today then log the stat and set the new time
        Calendar currentTime = Calendar.getInstance();
        Calendar lastDailyActiveUserTimestamp = Calendar.getInstance();
        Long dailyActiveTimestampMillis =
                mPreferences.getLong(SP_KEY_PREFERENCES_DAILY_ACTIVE_TIMESTAMP, 0);
        lastDailyActiveUserTimestamp.setTimeInMillis(dailyActiveTimestampMillis);
        if ((dailyActiveTimestampMillis == 0 || lastDailyActiveUserTimestamp.get(Calendar.DAY_OF_MONTH) != currentTime.get(Calendar.DAY_OF_MONTH)) ||
                lastDailyActiveUserTimestamp.get(Calendar.MONTH) != currentTime.get(Calendar.MONTH) ||
                lastDailyActiveUserTimestamp.get(Calendar.YEAR) != currentTime.get(Calendar.YEAR)) {
            // The event is stamped with System.currentTimeMillis(), while the throttle value
            // stored below comes from currentTime; the two are taken moments apart and are not the
            // same value.
            long id = StatsDatabase.getInstance(mContext).insertEvent(StatsEventFactory.create(mContext, "ActiveUsers", System.currentTimeMillis(), null));
            long millis = currentTime.getTimeInMillis();
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong(SP_KEY_PREFERENCES_DAILY_ACTIVE_TIMESTAMP, millis);
            // commit() writes synchronously before the dispatch call, so a ping handled right
            // after this one already sees today's date and logs nothing.
            editor.commit();
            ESDKStatsCommunicationService.dispatchStatEvent(mContext, id);
            Logger.i(TAG, "addDailyActiveUsersStat for rowID = " + id);
        }
    }

    /**
     * Throttles MonthlyActiveUsers by month and year only, ignoring the day. Example: stored 31
     * January, ping on 1 February gives month 0 versus 1, so one row is stored; a second ping on
     * 15 February matches month and year and stores nothing. A stored 0 always fires.
     */
    private void addMonthlyActiveUsersStat() {
        // Check when was the last time we logged the monthly active users. If it wasn't this month then log the stat and set the new time
        Calendar currentMonthTime = Calendar.getInstance();
        Calendar lastMonthlyActiveUserTimestamp = Calendar.getInstance();
        Long monthlyActiveTimestampMillis =
                mPreferences.getLong(SP_KEY_PREFERENCES_MONTHLY_ACTIVE_TIMESTAMP, 0);
        lastMonthlyActiveUserTimestamp.setTimeInMillis(monthlyActiveTimestampMillis);
        // The explicit zero test makes a never-logged state fire outright instead of depending on
        // how epoch 0 falls in the default time zone's calendar.
        if ((monthlyActiveTimestampMillis == 0 || lastMonthlyActiveUserTimestamp.get(Calendar.MONTH)
                != currentMonthTime.get(Calendar.MONTH) || lastMonthlyActiveUserTimestamp.get(Calendar.YEAR)
                != currentMonthTime.get(Calendar.YEAR))) {
            long id = StatsDatabase.getInstance(mContext).insertEvent(StatsEventFactory.create(mContext, "MonthlyActiveUsers", System.currentTimeMillis(), null));
            long millis = currentMonthTime.getTimeInMillis();
            SharedPreferences.Editor monthlyEditor = mPreferences.edit();
            monthlyEditor.putLong(SP_KEY_PREFERENCES_MONTHLY_ACTIVE_TIMESTAMP, millis);
            monthlyEditor.commit();
            ESDKStatsCommunicationService.dispatchStatEvent(mContext, id);
            Logger.i(TAG, "addMonthlyActiveUsersStat for rowID = " + id);
        }


    }

    /**
     * Same calendar-day rule as the daily active stat but with its own key, so an active ping and
     * an inactive ping on the same day each log once.
     */
    private void addDailyInactiveUsersStat() {

        // Check when was the last time we logged the daily inactive users. If it wasn't today then log the stat and set the new time
        Calendar currentTime = Calendar.getInstance();
        Calendar lastDailyInactiveUserTimestamp = Calendar.getInstance();
        Long dailyInactiveTimestampMillis =
                mPreferences.getLong(SP_KEY_PREFERENCES_DAILY_INACTIVE_TIMESTAMP, 0);
        lastDailyInactiveUserTimestamp.setTimeInMillis(dailyInactiveTimestampMillis);
        if ((dailyInactiveTimestampMillis == 0 || lastDailyInactiveUserTimestamp.get(Calendar.DAY_OF_MONTH) != currentTime.get(Calendar.DAY_OF_MONTH)) ||
                lastDailyInactiveUserTimestamp.get(Calendar.MONTH) != currentTime.get(Calendar.MONTH) ||
                lastDailyInactiveUserTimestamp.get(Calendar.YEAR) != currentTime.get(Calendar.YEAR)) {
            // The stat name passed here is "InactiveUsers", while the log line below calls it
            // DailyInactiveUsers.
            long id = StatsDatabase.getInstance(mContext).insertEvent(StatsEventFactory.create(mContext, "InactiveUsers", System.currentTimeMillis(), null));
            long millis = currentTime.getTimeInMillis();
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong(SP_KEY_PREFERENCES_DAILY_INACTIVE_TIMESTAMP, millis);
            editor.commit();
            ESDKStatsCommunicationService.dispatchStatEvent(mContext, id);
            Logger.i(TAG, "DailyInactiveUsers for rowID = " + id);
        }

    }

    /**
     * Month-and-year rule as in addMonthlyActiveUsersStat, kept under its own key so it is
     * independent of the active stat.
     */
    private void addMonthlyInactiveUsersStat() {

        // Check when was the last time we logged the monthly inactive users. If it wasn't this month then log the stat and set the new time
        Calendar currentMonthTime = Calendar.getInstance();
        Calendar lastMonthlyInactiveUserTimestamp = Calendar.getInstance();
        Long monthlyInactiveTimestampMillis =
                mPreferences.getLong(SP_KEY_PREFERENCES_MONTHLY_INACTIVE_TIMESTAMP, 0);
        lastMonthlyInactiveUserTimestamp.setTimeInMillis(monthlyInactiveTimestampMillis);
        if ((monthlyInactiveTimestampMillis == 0 || lastMonthlyInactiveUserTimestamp.get(Calendar.MONTH)
                != currentMonthTime.get(Calendar.MONTH) || lastMonthlyInactiveUserTimestamp.get(Calendar.YEAR)
                != currentMonthTime.get(Calendar.YEAR))) {
            long id = StatsDatabase.getInstance(mContext).insertEvent(StatsEventFactory.create(mContext, "MonthlyInactiveUsers", System.currentTimeMillis(), null));
            long millis = currentMonthTime.getTimeInMillis();
            SharedPreferences.Editor monthlyEditor = mPreferences.edit();
            monthlyEditor.putLong(SP_KEY_PREFERENCES_MONTHLY_INACTIVE_TIMESTAMP, millis);
            monthlyEditor.commit();
            ESDKStatsCommunicationService.dispatchStatEvent(mContext, id);
            Logger.i(TAG, "MonthlyInactiveUsers for rowID = " + id);
        }

    }

    /**
     * Re-sends every row the database still lists as unfinished; nothing is inserted, the existing
     * row ids are handed to the service again.
     */
    private void processUnfinishedDispatches() {

        StatsDatabase db = StatsDatabase.getInstance(mContext);

        // Row ids of stored events that still await dispatch
        long ids[] = db.getUnfinishedIds();

        // A null array is treated as nothing to do.
        if (ids != null) {

            for (long id : ids) {

                // An id of -1 is skipped, so only real row ids reach the service.
                if (id != -1) {

                    ESDKStatsCommunicationService.dispatchStatEvent(mContext, id);
                    Logger.i(TAG, "processUnfinishedDispatches for rowID = " + id);
                }
            }
        }

    }

    /**
     * Shared path for most event actions: skip null or empty names, wrap name, timestamp and ad
     * unit id into a stored event through StatsEventFactory, insert it, then dispatch the new row
     * id.
     */
    private void dispatchEvent(String eventString, long eventTimestamp, String eventAdUID){
        Logger.d(TAG, "Dispatch event: " + eventString);
        if (eventString != null && !eventString.equals("")) {
            // eventAdUID may be null here; several cases pass null on purpose and others pass
            // whatever the extra held, which can also be null.
            long id = StatsDatabase.getInstance(mContext).insertEvent(StatsEventFactory.create(mContext,
                    eventString,
                    eventTimestamp,
                    eventAdUID));
            // Dispatch always follows the insert; the row id ties this send to the later
            // dispatch-completed broadcast that marks it done.
            ESDKStatsCommunicationService.dispatchStatEvent(mContext, id);
            Logger.i(TAG, "handleStringEventDispatch for rowID = " + id);
        }
    }

    /**
     * Sent under the IDLE action with the fixed name "start_search"; unlike the phone-state
     * helpers it applies no EventFilter check.
     */
    public static void broadcastSearchStarted(Activity activity){
        Intent intent = new Intent(activity, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_IDLE);
        intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "start_search");
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        activity.sendBroadcast(intent);
    }

    /**
     * The event name is the prefix plus the caller's string; for example event "banner" is stored
     * as "reengagement_clicked_banner".
     */
    public static void broadcastReengagementClicked(CallerIdActivity activity, String event){
        Intent intent = new Intent(activity, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_IDLE);
        intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "reengagement_clicked_" + event);
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        activity.sendBroadcast(intent);
    }

    /**
     * Mirror of broadcastReengagementClicked with the "reengagement_shown_" prefix, sent under the
     * same IDLE action.
     */
    public static void broadcastReengagementShown(CallerIdActivity activity, String event){
        Intent intent = new Intent(activity, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_IDLE);
        intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "reengagement_shown_" + event);
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        activity.sendBroadcast(intent);
    }

    /**
     * The phone-state helpers check the "phonestate" filter when sending, so a blocked event is
     * never broadcast and never reaches the database.
     */
    public static void broadcastPhoneIdleCall(Context ctx){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("phonestate")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_IDLE);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "ps_idle_call");
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Same filter and action as broadcastPhoneIdleCall; only the event name "ps_idle_end_call"
     * differs.
     */
    public static void broadcastPhoneIdleEndCall(Context ctx){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("phonestate")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_IDLE);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "ps_idle_end_call");
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Only helper that uses the RINGING action; still gated by the "phonestate" filter.
     */
    public static void broadcastPhoneRinging(Context ctx){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("phonestate")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_RINGING);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "ps_ringing_call");
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Uses the START_ACTIVITY action with the current time as the timestamp.
     */
    public static void broadcastPhoneStartActivity(Context ctx){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("phonestate")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_START_ACTIVITY);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "ps_start_activity_call");
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Same action as broadcastPhoneStartActivity; the stored name is what separates starting from
     * not starting.
     */
    public static void broadcastPhoneDontStartActivity(Context ctx){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("phonestate")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_START_ACTIVITY);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "ps_dont_start_activity_call");
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * The timestamp is the caller's tap value rather than the current time, so the stored event
     * carries the moment the caller supplies.
     */
    public static void broadcastDontStartActivityServer(Context ctx, long tap){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("phonestate")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_START_ACTIVITY);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "ps_dont_start_activity_server");
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, tap);
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Same as broadcastDontStartActivityServer apart from the event name; the timestamp is again
     * the caller's tap value.
     */
    public static void broadcastDontStartActivityHidden(Context ctx, long tap){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("phonestate")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_START_ACTIVITY);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "ps_dont_start_activity_hidden");
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, tap);
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Sends no extras; whether anything is logged is decided by the receiver's daily and monthly
     * timestamps.
     */
    public static void broadcastActiveUserPing(Context context) {

        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_DAILY_ACTIVE_USER_PING);
        context.sendBroadcast(intent);
    }

    /**
     * Inactive counterpart of broadcastActiveUserPing, feeding the two inactive throttle helpers.
     */
    public static void broadcastInactiveUserPing(Context context) {

        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_DAILY_INACTIVE_USER_PING);
        context.sendBroadcast(intent);

    }

    /**
     * Carries a row id and DispatchStatus back to onReceive, where STATUS_OKAY with an id other
     * than -1 marks that row completed.
     */
    public static void broadcastServiceDispatchCompleted(Context ctx, long id, DispatchStatus statusCode) {

        Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_STATS_SERVICE_DISPATCH_COMPLETED);
        intent.putExtra(PARAM_SERVICE_ID, id);
        intent.putExtra(PARAM_SERVICE_RESULT, statusCode);
        ctx.sendBroadcast(intent);

    }

    /**
     * Triggers a re-send of all unfinished rows through processUnfinishedDispatches.
     */
    public static void broadcastSystemBooted(Context ctx) {

        Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
        intent.setAction(ACTION_STATS_SYSTEM_BOOTED);
        ctx.sendBroadcast(intent);

    }

    /**
     * Triggers the same re-send as broadcastSystemBooted through the private cleanup action.
     */
    public static void broadcastSystemCleanup(Context ctx) {

        Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
        intent.setAction(ACTION_STATS_SYSTEM_CLEANUP);
        ctx.sendBroadcast(intent);

    }

    /**
     * Stored as "ActivityShown" under PAGE_IMPRESSION with the caller's impression time and no ad
     * unit id.
     */
    public static void broadcastActivityShown(Context context, long impressionTime) {

        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_PAGE_IMPRESSION);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, "ActivityShown");
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, impressionTime);
        context.sendBroadcast(intent);

    }

    /**
     * The event name comes from EventNames.buildEventName, which is called twice, once for the log
     * line and once for the extra; the placement id is the only ad unit id that the helpers in
     * this class set.
     */
    public static void broadcastAdFillStatus(Context context, boolean isSearch, boolean isIncoming,
                                             boolean isBusiness, boolean isInContacts,
                                             boolean missedCall, boolean fill, String placementId) {
        Logger.d(TAG, "broadCastAdFill event="+EventNames.buildEventName(isSearch,isIncoming,
                isBusiness, isInContacts, missedCall, fill) +"****isSearch=" +isSearch +", isIncoming="+
                isIncoming+", isBusiness=" +isBusiness +", isInContacts="+isInContacts+", missedCall="+
                missedCall +", fill="+fill);
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_AD_IMPRESSION);
        intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, EventNames.
                buildEventName(isSearch, isIncoming, isBusiness, isInContacts, missedCall, fill));
        intent.putExtra(PARAM_EXTRA_AD_UNIT_ID_STRING, placementId);
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);
    }

    /**
     * Uses the AD_IMPRESSION action with the fixed name "AdShown" and the caller's impression
     * time.
     */
    public static void broadcastAdShown(CallerIdActivity context, long impressionTime) {

       Intent intent = new Intent(context, ESDKStatsReceiver.class);
       intent.setAction(ESDKStatsReceiver.ACTION_EVENT_TYPE_AD_IMPRESSION);
       intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, "AdShown");
       intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, impressionTime);
       context.sendBroadcast(intent);

    }

    /**
     * The caller's string is the whole event name; the timestamp is the current time.
     */
    public static void broadcastAdImpressionTime(CallerIdActivity context, String AdEventName) {

        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_AD_IMPRESSION_TIME);
        intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, AdEventName);
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);

    }

    /**
     * Gated by the "waterfall" filter, and the timestamp is the caller's value rather than the
     * current time.
     */
    public static void broadcastWaterfallEvent(Context ctx, String event, long timeStamp){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("waterfall")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_AD_IMPRESSION);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, event);
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, timeStamp);
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - waterfall");
        }
    }

    /**
     * Gated by the "adservice" filter; the caller's string is stored as given.
     */
    public static void broadcastAdServiceEvent( AdLoadingService ctx, String event){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("adservice")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_AD_IMPRESSION);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, event);
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - adservice");
        }
    }
    /**
     * Same "adservice" gate; the name gets a "loaded_from_" prefix, so eventName "cache" is stored
     * as "loaded_from_cache".
     */
    public static void broadcastAdLoadedFrom(AdLoadingService ctx, String eventName){
        EventFilter filter = new EventFilter(ConfigProvider.getInstance(ctx)
                .getSettings()
                .getFilterList());
        if (filter.isAllowed("adservice")) {
            Intent intent = new Intent(ctx, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_AD_IMPRESSION);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, "loaded_from_"+eventName);
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            ctx.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - adservice");
        }
    }
    /**
     * A null or empty filterName skips the filter entirely and always sends; a non-empty name
     * sends only when the configured filter allows it.
     */
    public static void broadcastTimedAdEvent(CallerIdActivity context, String event, String filterName){
        if (TextUtils.isEmpty(filterName) || new EventFilter(ConfigProvider.getInstance(context)
                .getSettings()
                .getFilterList())
                .isAllowed(filterName)) {
            Intent intent = new Intent(context, ESDKStatsReceiver.class);
            intent.setAction(ACTION_EVENT_TYPE_AD_IMPRESSION_TIME);
            intent.putExtra(PARAM_EXTRA_EVENT_STRING_KEY, event);
            intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            context.sendBroadcast(intent);
        } else{
            Logger.d(TAG, "Logging disabled for - " + filterName);
        }
    }

    /**
     * Name is "ad_click_" plus adName, so "x" gives "ad_click_x"; no ad unit id is sent, matching
     * the receiver dropping it for this action.
     */
    public static void broadcastAdClick(Context context, String adName){
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_AD_CLICK);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, "ad_click_"+adName);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);    }

    /**
     * Name joins the two parts with an underscore, so adName "x" and callBackEvent "loaded" give
     * "x_loaded".
     */
    public static void broadcastAdCallback(Context context, String adName, String callBackEvent){
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_AD_CALLBACK);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, adName+"_"+callBackEvent);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);    }

    /**
     * Builds "ClickBanner" plus a suffix chosen by missed, then inContacts, then outgoing, then
     * bizz. Example: missed true, inContacts true, outgoing false, bizz true follows the missed
     * and in-contacts branches, then the non-outgoing branch, giving
     * "ClickBannerMissedCallPhonebookUnknown".
     */
    public static void broadcastBannerClick(Context context, boolean missed, boolean outgoing, boolean bizz, boolean inContacts){
        String event = "ClickBanner";
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_AD_CLICK);
        // The four nested flags give sixteen combinations, each appending exactly one suffix, so
        // the name is never left as bare "ClickBanner".
        if (missed) {
            if (inContacts) {
                if (outgoing) {
                    if (bizz) event = event + "MissedCallPhonebookBusiness";
                    else event = event + "MissedCallBusiness";
                } else {
                    if (bizz) event = event + "MissedCallPhonebookUnknown";
                    else event = event + "MissedCallUnknown";
                }
            } else { //not in contacts

                // In this branch a missed call whose number is not in contacts yields a
                // "CompletedCallIncoming" suffix, as the strings below show.
                if (outgoing) {
                    if (bizz) event = event + "CompletedCallIncomingPhonebookBusiness";
                    else event = event + "CompletedCallIncomingBusiness";
                } else {
                    if (bizz) event = event + "CompletedCallIncomingPhonebookUnknown";
                    else event = event + "CompletedCallIncomingUnknown";
                }
            }
        } else { //not missed
            if(inContacts){

                if(outgoing) {
                    if (bizz) event = event+"RedialPhonebookBusiness";
                    else event = event+"RedialBusiness";
                }else{
                    if (bizz) event = event+"RedialPhonebookUnknown";
                    else event = event+"RedialUnknown";
                }
            }
            else { //not in contacts

                // For a call that is neither missed nor in contacts, this branch yields a
                // "CompletedCallOutgoing" suffix whichever way outgoing is set.
                if (outgoing) {
                    if (bizz) event = event + "CompletedCallOutgoingPhonebookBusiness";
                    else event = event + "CompletedCallOutgoingBusiness";
                } else {
                    if (bizz) event = event + "CompletedCallOutgoingPhonebookUnknown";
                    else event = event + "CompletedCallOutgoingUnknown";
                }
            }

        }
        Logger.d(TAG, "event: " + event);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, event);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);    }

    /**
     * The whole list travels in one broadcast under the array key, and the receiver stores one row
     * per element with the single timestamp added here.
     */
    public static void broadcastSettingsClicks(SettingsActivity context, ArrayList events){
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_SETTINGS_CLICK);
        intent.putExtra(ESDKStatsReceiver.PARAM_ARRAY_EVENT_STRING_KEY, events);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);
    }
    /**
     * Sent under the API_CALL action with the caller's string as the name and the current time.
     */
    public static void broadcastApiEvent(Activity context, String event){
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_API_CALL);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, event);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);
    }

    /**
     * Wraps a single event in a one-element list so it travels the same list-based settings path
     * as broadcastSettingsClicks.
     */
    public static void broadcastSettingsClick(Context context, String event){
        ArrayList events = new ArrayList();
        events.add(event);
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_SETTINGS_CLICK);
        intent.putExtra(PARAM_ARRAY_EVENT_STRING_KEY, events);
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);
    }

    /**
     * List-based like the settings clicks but under its own action, whose log lines use the
     * permission label.
     */
    public static void broadcastPermissionClicks(PermissionCheckActivity context, ArrayList events){
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_PERMISSION_CLICK);
        intent.putExtra(PARAM_ARRAY_EVENT_STRING_KEY, events);
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);
    }
    /**
     * Single-string click event; the receiver stores it through dispatchEvent and then logs the
     * event text.
     */
    public static void broadcastWicClick(Context context, String event){
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_WIC_CLICK);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, event);
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);
    }
    /**
     * Same shape as broadcastWicClick under the opt-in action.
     */
    public static void broadcastOptinClick(Activity context, String event){
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_OPTIN_CLICK);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, event);
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);
    }
    /**
     * Same shape under the aftercall action.
     */
    public static void broadcastAftercallClick(Context context, String event){
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_AFTERCALL_CLICK);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, event);
        intent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);
    }

    /**
     * The caller's subEvent string is the full name, stored under AD_IMPRESSION with the current
     * time.
     */
    public static void broadcastAdImpression(Context context, String subEvent){
        Intent intent = new Intent(context, ESDKStatsReceiver.class);
        intent.setAction(ACTION_EVENT_TYPE_AD_IMPRESSION);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_STRING_KEY, subEvent);
        intent.putExtra(ESDKStatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        context.sendBroadcast(intent);
    }

    /**
     * Holds only the fill-status naming rules used by broadcastAdFillStatus.
     */
    public static final class EventNames {

        /**
         * Decides in a fixed order: isSearch first, then isIncoming, missedCall, isBusiness,
         * isInContacts, and fill last as the Fill or NoFill ending. Example: isSearch false,
         * isIncoming true, missedCall false, isBusiness true, isInContacts false, fill true gives
         * "CompletedCallIncomingBusinessFill".
         */
        public static String buildEventName(boolean isSearch, boolean isIncoming, boolean isBusiness,
                                            boolean isInContacts,
                                            boolean missedCall, boolean fill ){
            String eventName;

            if(isSearch)
            {
                // A search ignores the other four call flags; only fill matters here.
                eventName = fill ? "SearchFill" : "SearchNoFill";
            }

            else {
                if (isIncoming) {
                    if (missedCall) {
                        if (isBusiness) {

                            if (isInContacts)
                                eventName = fill ? "MissedCallPhonebookBusinessFill" :
                                        "MissedCallPhonebookBusinessNoFill";
                            else {
                                eventName = fill ? "MissedCallBusinessFill" :
                                        "MissedCallBusinessNoFill";
                            }

                        } else {//not a business call

                            if (isInContacts) {
                                eventName = fill ? "MissedCallPhonebookUnknownFill" :
                                        "MissedCallPhonebookUnknownNoFill";

                            } else {
                                eventName = fill ? "MissedCallUnknownFill" :
                                        "MissedCallUnknownNoFill";
                            }

                        } //end not business


                    } else {//not missedCall

                        if (isBusiness) {

                            if (isInContacts)
                                eventName = fill ? "CompletedCallIncomingPhonebookBusinessFill" :
                                        "CompletedCallIncomingPhonebookBusinessNoFill";
                            else {
                                eventName = fill ? "CompletedCallIncomingBusinessFill" :
                                        "CompletedCallIncomingBusinessNoFill";
                            }

                        } else {//not a business call

                            if (isInContacts) {
                                eventName = fill ? "CompletedCallIncomingPhonebookUnknownFill" :
                                        "CompletedCallIncomingPhonebookUnknownNoFill";

                            } else {
                                eventName = fill ? "CompletedCallIncomingUnknownFill" :
                                        "CompletedCallIncomingUnknownNoFill";
                            }

                        } //end not business


                    } //end not missedCall
                }//end incoming
                else {//not incoming
                    // For a call that is not incoming, a true missedCall flag produces names
                    // starting with "Redial".
                    if (missedCall) {
                        if (isBusiness) {

                            if (isInContacts)
                                eventName = fill ? "RedialPhonebookBusinessFill" :
                                        "RedialPhonebookBusinessNoFill";
                            else {
                                eventName = fill ? "RedialBusinessFill" :
                                        "RedialBusinessNoFill";
                            }

                        } else {//not a business call

                            if (isInContacts) {
                                eventName = fill ? "RedialPhonebookUnknownFill" :
                                        "RedialPhonebookUnknownNoFill";

                            } else {
                                eventName = fill ? "RedialUnknownFill" :
                                        "RedialUnknownNoFill";
                            }

                        } //end not business


                    } else {//not missedCall

                        if (isBusiness) {
                            if (isInContacts) {
                                eventName = fill ? "CompletedCallOutgoingPhonebookBusinessFill" :
                                        "CompletedCallOutgoingPhonebookBusinessNoFill";
                            } else {
                                eventName = fill ?
                                        "CompletedCallOutgoingBusinessFill" :
                                        "CompletedCallOutgoingBusinessNoFill";
                            }
                        } else {//not a business call

                            if (isInContacts) {
                                eventName = fill ?
                                        "CompletedCallOutgoingPhonebookUnknownFill" :
                                        "CompletedCallOutgoingPhonebookUnknownNoFill";


                            } else {
                                eventName = fill ?
                                        "CompletedCallOutgoingUnknownFill" :
                                        "CompletedCallOutgoingUnknownNoFill";
                            }

                        }//end not business
                    }

                } //end not incoming
                // Logged only on the call path; search names return without this log line.
                Logger.d(TAG,"event: "+eventName);

            } //end not searched
                // Every branch above assigns eventName, so this always returns one of the fixed
                // names.
                return eventName;

        }

    }



}
