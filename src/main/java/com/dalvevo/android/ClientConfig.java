/*
 * Keeps the SDK's client settings as fields that mirror SharedPreferences. The constructor loads
 * most values from the "esdk" file up front, and most setters update their field and then commit
 * it straight away through saveValue. Structured values (server search, contact search, server
 * addresses, billing info, package info, change list, no-show list) are stored as JSON strings.
 * Each is parsed on its first get under its own lock, and an empty string means none is stored.
 * The two Setting groups live in separate files named after the app package, each with its own
 * defaults. tryConsumeSearch limits searches per minute, and incrementPendingCommFailed falls back
 * to the default server addresses after repeated failures.
 */
package com.dalvevo.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import core.BillingInfo;
import core.ChangeList;
import core.FollowUpLists;
import core.Logger;
import core.NoShowList;
import core.PackageInfo;
import core.ServerAddresses;

import com.dalvevo.data.Search;
import com.dalvevo.data.Setting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig {
	private static final String TAG = ClientConfig.class.getSimpleName();
    /**
     * Static, so one value is shared by every ClientConfig in the process; each constructor
     * reloads it from the "screen_config" file and setSstid overwrites it for all instances.
     */
    private static int sstid = 0;
	private Context context;
	/**
	 * Backing store for nearly every persisted field below; saveValue writes only to this "esdk"
	 * file, and the constructor reads most fields from it.
	 */
	private SharedPreferences prefs;
	/**
	 * Cached parsed form of the "serverSearch" JSON string; it stays null until getServerSearch
	 * finds a non-empty stored value that parses.
	 */
	private Search serverSearch;
	private Logger logger ;
	private Setting screenSettings;
	private Setting settings;
	/**
	 * One lock per lazily parsed value, so parsing one value does not block readers of the others.
	 */
	private final Object screenSettingsLock = new Object();
	private final Object serverSearchLock = new Object();
	private final Object contactSearchLock = new Object();
	private final Object settingsLock = new Object();
	private String packageName;

	/**
	 * Initial values here act as defaults: the constructor passes each field's current value as
	 * the fallback to prefs.get..., so a key that was never written keeps these numbers.
	 */
	private String logLevel = "";
	private int frequencyRange = 0;
	private int blockTime = 1000;
	/**
	 * Null until an ad id is stored under "adidString".
	 */
	private String adid = null;
	private Search contactSearch;
	private final Object serverAddressesLock = new Object();
	private final Object billingInfoLock = new Object();

	/**
	 * These four display flags are changed by applyDisplayFlags or setShowNoResult and reloaded in
	 * the constructor with the same defaults as here.
	 */
	boolean showNoResultUserChoice = true;
	boolean showHeaderView = true;
	boolean showActionBar = false;
	boolean showNoResult =false;

	/**
	 * The constructor loads cstid from "screen_config" and sclid from the main file under the key
	 * "SCLID".
	 */
	private int cstid = 0;
	private int sclid = 0;
	/**
	 * Counts failures; once it passes 10, incrementPendingCommFailed sets it back to 0 and
	 * restores the default addresses. It is persisted under "pendingCommFailedNew".
	 */
	private int pendingCommFailed = 0;
	/**
	 * -1 means never stored. The constructor replaces it with a default and saves it, so later
	 * starts read a real value.
	 */
	private int wicDisplayTime = -1;

    private String extraValue = "";

    private boolean shouldRequestPermissionsOnlyOnce = false;

	private int maxUiDelay = 1000;
	private int fbClickZone = 1;
	/**
	 * The most searches tryConsumeSearch allows before a full minute has passed since the last
	 * allowed search; default 4.
	 */
	private int searchThrottle = 4;
	private String targetingPriority = "";
	private int communicationRetryCount = 2;
	private boolean sharedMoved = false;
	private boolean askedPermission = false;
	private boolean inline = false;
	private boolean statsEnabled = true;
	/**
	 * The default comes from the esdk.stats.url system property when set; a value stored under
	 * "statsUrl" overrides both.
	 */
	private String statsUrl = System.getProperty("esdk.stats.url", "http://stats.server.example/r/Report.ashx");
	private boolean newXmlLoaded = false;
	private String accountId = "";
	private ServerAddresses serverAddresses = null;
	private boolean showAds = true;
	private boolean bannerTesting = true;
	private String apid = null;
	/**
	 * A boxed Integer because nextRseq passes it to saveValue, which accepts Serializable and
	 * dispatches on Integer.
	 */
	private Integer rseq = 0;

	private Object packageInfoLock = new Object();

	private int useAb = 1;
	/**
	 * "0" means no guid has been assigned yet; in that state the constructor makes sure
	 * cfgGuidInit holds a generated id.
	 */
	private String cfgGuid = "0";
	private String cfgGuidInit = "0";
	/**
	 * Defaults used until values are stored under cfgCT, cfgCTX, cfgRT, cfgPT and cfgTT; pt starts
	 * at -1.
	 */
	private int ct = 34000;
	private int ctx = 10000;
	private int rt = 11000;
	private int pt = -1;
	private int tt = 4000;
	private boolean iifb = false;
	private boolean qwcb = false;
	private boolean killSwitch = false;
	/**
	 * Only retryCount has an initializer (2); sleepCount, sleepTime and retryTime start at 0 when
	 * no key is stored.
	 */
	private int sleepCount, sleepTime, retryCount = 2, retryTime;
	private String appName = "esdk";
	private BillingInfo billingInfo = null;

	private PackageInfo packageInfo = null;

	//changelist
	private ChangeList changeList = null;

	/**
	 * Integer.MAX_VALUE is the default until setCalltime stores a value under calltimeKey.
	 */
	private int calltime=Integer.MAX_VALUE;

	private boolean p3Enabled = false;
	private boolean marsMediaEnabled = false;

	private boolean isBlockHome = false;
	private boolean isBlockBack = false;


	/**
	 * Holds a Date whose time is the stored "delay" millis, or Long.MAX_VALUE when none is stored.
	 */
	private Date delay;
	private boolean refreshAfterCallView;
	private boolean forceNofill;
	private boolean manualSearch;
	private long debugAdTimeout;
	private int enableCache;
	private String callerIdCreatedTime;
	private String googlePlayReferral;
	private boolean googlePlayReferralSent;
	private boolean srvHandshakeEx;
	private long lastSearch;
	private int searchCount;
	private boolean isWicPreview;
	private int loadType;
	private String dialogType;
	private boolean showSettingsNoteDialog;
	private boolean backFromAppSettings;
	private boolean wicPermissionDeniedBefore;
	private boolean notAskWicPermissionAgain;
	private boolean isOptInAccepted;
	private boolean userOptOut;
	private long clientTimeout;
	private long lastRun;
	private int cfgWindowLastWicLocation;
	private int cfgWindowLastWicLocationOnLockedScreen;
	private boolean cfgWindowLastLocationSetFromWic;
	/**
	 * -1 is the never-stored marker the constructor checks before storing a default location.
	 */
	private int cfgWindowLocation = -1;
	private int previousVersion;
	private boolean cfgPostLoading = true;
	private int logCounter;
	private boolean firstTimeDeclinedForeignNumber;
	private boolean firstTimeHiddenNumber;
	private boolean showOptInDialog;
	private int odType;
	private long odTimeout;
	private int tooltipCounter;
	private int currentTooltipCount;
	private boolean contactImage;
	private boolean hasShare;
	private boolean isTenjinEnabled;
	private boolean isTenjinPresent;
	private boolean adPrioManagerEnabled;
	private FollowUpLists followUpLists;
	private boolean noNetwork = false;
	private NoShowList noShowList = null;
	private Object noShowListLock = new Object();
	/**
	 * Index into the server address URL list. useDefaultServerAddresses resets it to 0. It is
	 * stored under the key "serverAdressesPointer", spelled that way, in both the constructor and
	 * setServerAddressPointer.
	 */
	private int serverAddressPointer = 0;

	/**
	 * Key shared by the constructor read and setCalltime, so the two cannot drift apart.
	 */
	private final String calltimeKey = "calltime";

    private boolean wicBlockPressed = false;

    private boolean bypassActionRec = false;

    /**
     * Set through setWillWaitForSms; getWillWaitForSms reads the stored value from prefs rather
     * than this field.
     */
    private int willWaitForSms = 0;


	/**
	 * Loads the persisted state eagerly, so construction reads from disk. On a first run it also
	 * makes several synchronous commits (window location, WIC display time, generated init guid,
	 * default server addresses). The context is used directly for the "screen_config" reads, so it
	 * must not be null.
	 */
	public ClientConfig(Context context) {
		this.context = context;
		if (this.context != null)
			prefs = this.context.getSharedPreferences("esdk", Context.MODE_PRIVATE);

		// cstid and sstid come from the separate "screen_config" file, the same one setCstid and
		// setSstid write to.
		cstid = context.getSharedPreferences("screen_config",
				Context.MODE_PRIVATE).getInt("cstid", 0);
		sstid = context.getSharedPreferences("screen_config",
				Context.MODE_PRIVATE).getInt("sstid", 0);

		// delay becomes the stored epoch millis; with no key it is Long.MAX_VALUE, a date far in
		// the future.
		delay = Calendar.getInstance(TimeZone.getDefault()).getTime();
		delay.setTime(prefs.getLong("delay", Long.MAX_VALUE));
		int test = 0;

        try {
            test = Integer.parseInt("3.6.1.794".replaceAll("\\.", ""));
        } catch (NumberFormatException e) {
        }

        // With no stored previousVersion, the result is the 361794 worked out above.
        previousVersion = prefs.getInt("previousVersion", test);
        cfgWindowLocation = prefs.getInt("cfgWindowLocation", cfgWindowLocation);
        // First run: no location is stored yet. Both branches store 1, and setWindowLocation also
        // writes cfgWindowLocationSetByUser as true.
        if (cfgWindowLocation == -1) {
            if ("esdk".equals("acme")) { // client-specific default value for cfgWindowLocation
                Logger.debug(TAG,"setCfgWindowLocation acme");
                setWindowLocation(1);
            } else {
                setWindowLocation(1);
                Logger.debug(TAG,"setCfgWindowLocation not acme");
            }
        }
        cfgWindowLastWicLocation = prefs.getInt("cfgWindowLastWICLocation", cfgWindowLastWicLocation);
        cfgWindowLastWicLocationOnLockedScreen = prefs.getInt("cfgWindowLastWICLocationOnLockedScreen", cfgWindowLastWicLocationOnLockedScreen);
        cfgWindowLastLocationSetFromWic = prefs.getBoolean("cfgWindowLastLocationSetFromWIC", false);
        // Dialog and permission flags; the note dialog defaults to shown, and the permission
        // markers default to false until their setters record them.
        showSettingsNoteDialog = prefs.getBoolean("cfgShowSettingsNoteDialog", true);
        backFromAppSettings = prefs.getBoolean("cfgBackFromAppSettings", false);
        wicPermissionDeniedBefore = prefs.getBoolean("cfgWicPermissionDeniedBefore", false);
        notAskWicPermissionAgain = prefs.getBoolean("cfgNotAskWicPermissionAgain", false);
        // Opt-in acceptance and user opt-out both default to true when they were never stored.
        isOptInAccepted  = prefs.getBoolean("cfgIsOptInAccepted", true);
        userOptOut = prefs.getBoolean("cfgUserOptOut", true);
        refreshAfterCallView = prefs.getBoolean("refreshAfterCallView", false);
		wicBlockPressed = prefs.getBoolean("wicBlockPressed",false);

        forceNofill = prefs.getBoolean("forceNofill", false);
        manualSearch = prefs.getBoolean("manualSearch", false);
        debugAdTimeout = prefs.getLong("debugAdTimeout", 0);

        enableCache = prefs.getInt("enableCache", 0);

        // Kept as a String with "0" as the default, not as a number.
        callerIdCreatedTime = prefs.getString("callerIdCreatedTime", "0");

		googlePlayReferral = prefs.getString("googlePlayReferral", null);
		googlePlayReferralSent = prefs.getBoolean("googlePlayReferralSent", false);

        // Falls back to the field's initial false, so the handshake flag only becomes true after
        // setSrvHandshakeEx has been stored.
        srvHandshakeEx = prefs.getBoolean("cfgSrvHandshakeEX", srvHandshakeEx);

        showNoResultUserChoice = prefs.getBoolean("showNoResultUserChoice", true);
        showHeaderView = prefs.getBoolean("showHeaderView", true);
        showActionBar = prefs.getBoolean("showActionBar", false);
        showNoResult = prefs.getBoolean("showNoResult", false);

        shouldRequestPermissionsOnlyOnce = prefs.getBoolean("shouldRequestPermissionsOnlyOnce", false);

		// With nothing stored, lastSearch is set to now. The search count starts at 0 regardless,
		// so the first searches after install are still allowed.
		lastSearch = prefs.getLong("lastSearch", System.currentTimeMillis());
		searchCount = prefs.getInt("searchCount", 0);

        bypassActionRec = prefs.getBoolean("bypassActionRec", false);

		isWicPreview = prefs.getBoolean("isWicPreview", false);

		// loadType defaults to 3 and dialogType to "Dialog" when never stored.
		loadType = prefs.getInt("loadType", 3);

		dialogType = prefs.getString("dialogType", "Dialog");

		wicDisplayTime = prefs.getInt("wicDisplayTime", wicDisplayTime);
		// The comparison of two different literals is false, so the else branch runs and stores
		// 30; after that the key exists and this block is skipped on later starts.
		if (wicDisplayTime == -1) {
			if ("esdk".equals("acme")) { // client-specific default value for WICDisplayTime
				setWicDisplayTime(20);
				Logger.debug(TAG,"setWicDisplayTime(20)");
			} else {
				setWicDisplayTime(30);
				Logger.debug(TAG,"setWicDisplayTime(30)");
			}
		}

		// Several keys differ from the field names (adidString, logLevelString,
		// frequencyRangeString, blockTimeString); the matching setters write the same keys.
		useAb = prefs.getInt("useAb",useAb);
		cfgGuid = prefs.getString("cfgGuid", cfgGuid);
		adid = prefs.getString("adidString", adid);
		logLevel = prefs.getString("logLevelString", logLevel);
		frequencyRange = prefs.getInt("frequencyRangeString",frequencyRange);
		blockTime = prefs.getInt("blockTimeString",blockTime);

		Logger.debug(TAG,"cfgGuid = " + cfgGuid);
		// The init guid is only loaded or generated while no guid is assigned. Once cfgGuid is
		// set, cfgGuidInit stays "0" in memory on later starts.
		if (cfgGuid.equals("0")) {
			cfgGuidInit = prefs.getString("cfgGuidInit", cfgGuidInit);
			if (cfgGuidInit.equals("0")) {
				// "bx-" plus a random UUID, saved at once so later starts reuse the same id until
				// a guid is assigned.
				cfgGuidInit = "bx-" + UUID.randomUUID().toString();
				saveValue("cfgGuidInit", cfgGuidInit);
			}
		}
		accountId = prefs.getString("accountID",accountId);
		// Timing values ct, ctx, rt, pt and tt load under cfg-prefixed keys, falling back to the
		// defaults in their declarations.
		calltime 	= prefs.getInt("calltime", calltime);
		ct = prefs.getInt("cfgCT", ct);
		ctx = prefs.getInt("cfgCTX", ctx);
		rt = prefs.getInt("cfgRT", rt);
		pt = prefs.getInt("cfgPT", pt);
		tt = prefs.getInt("cfgTT", tt);
		sclid = prefs.getInt("SCLID", sclid);
		// clientTimeout falls back to 0, and lastRun falls back to the current time when nothing
		// is stored.
		clientTimeout = prefs.getLong("clientTimeout", clientTimeout);
		lastRun = prefs.getLong("lastRun", System.currentTimeMillis());
		logCounter = prefs.getInt("logCounter", logCounter);
		// Defaults to "App" until setPackageName has stored a name.
		packageName = prefs.getString("packageName", "App");



		// Both flags are read before the Logger is built so they can be pushed into it; only true
		// values are applied, otherwise the Logger keeps its own setting.
		qwcb	= prefs.getBoolean("cfgQWCB",qwcb);
		iifb	= prefs.getBoolean("cfgIIFB",iifb);
		logger = new Logger(context);
		if(iifb){logger.setIifb(iifb);}
		if(qwcb){logger.setQwcb(qwcb);}

		killSwitch	= prefs.getBoolean("killSwitch", false);

		// With no stored value, sleepCount, sleepTime and retryTime stay 0 and retryCount stays 2.
		sleepCount = prefs.getInt("cfgSleepCount", sleepCount);
		sleepTime  = prefs.getInt("cfgSleepTime", sleepTime);
		retryCount = prefs.getInt("cfgRetryCount", retryCount);
		retryTime = prefs.getInt("cfgRetryTime", retryTime);
		statsEnabled = prefs.getBoolean("stats_enabled", statsEnabled);
		inline = prefs.getBoolean("inline", inline);
		askedPermission = prefs.getBoolean("askedPermission", askedPermission);
		statsUrl = prefs.getString("statsUrl", statsUrl);
		// The key is spelled "targetingPriotrity", the same as in setTargetingPriority, so both
		// sides match.
		targetingPriority = prefs.getString("targetingPriotrity", targetingPriority);
        // Cached copy only; getExternalPermissions reads the key again and overwrites this field.
        externalPermissionsString = prefs.getString("externalPermissionsString", null);
		newXmlLoaded = prefs.getBoolean("newXmlLoaded", newXmlLoaded);
		noNetwork = prefs.getBoolean("noNetwork", noNetwork);
		showAds = prefs.getBoolean("showAds", showAds);
		// Loaded under "cfgBannerTesting", which is also the key setBannerTesting writes.
		bannerTesting = prefs.getBoolean("cfgBannerTesting", bannerTesting);
		apid = prefs.getString("apid", apid);
		rseq = prefs.getInt("rseq", rseq);

		maxUiDelay = prefs.getInt("maxUiDelay", maxUiDelay);
		fbClickZone = prefs.getInt("fbClickZone", fbClickZone);
		searchThrottle = prefs.getInt("searchThrottle", searchThrottle);
		communicationRetryCount = prefs.getInt("communicationRetryCount", communicationRetryCount);
		sharedMoved = prefs.getBoolean("sharedMoved", sharedMoved);
		appName 	= prefs.getString("appName", appName);
		// Loaded before the address check below, which may reset it to 0.
		serverAddressPointer = prefs.getInt("serverAdressesPointer", serverAddressPointer);
		// getServerAddresses parses the stored JSON. If nothing usable is stored (missing, empty
		// or unparsable), the defaults are installed, which also resets the pointer to 0.
		if (getServerAddresses() == null) {
			useDefaultServerAddresses();
		}

		pendingCommFailed = prefs.getInt("pendingCommFailedNew", pendingCommFailed);
		firstTimeDeclinedForeignNumber = prefs.getBoolean("firstTimeDeclinedForeignNumber", true);
		// The key is spelled "firstTimeHiddenNmber"; any code that writes this flag must use the
		// same spelling.
		firstTimeHiddenNumber = prefs.getBoolean("firstTimeHiddenNmber", true);
		showOptInDialog = prefs.getBoolean("showOptInDialog", false);
		odType = prefs.getInt("odType", 0);
		odTimeout = prefs.getLong("odTimeout", 0);
		// tooltipCounter defaults to 4 and currentTooltipCount to 0.
		tooltipCounter = prefs.getInt("tooltipCounter", 4);
		currentTooltipCount = prefs.getInt("currentTooltipCount", 0);
		cfgPostLoading = prefs.getBoolean("cfgPostLoading", cfgPostLoading);

		Logger.debug("Acme Tracking","Stored appName = " + appName);

		// An absent entry gives "", which JSONObject rejects, so a fresh install lands in the
		// catch and gets an empty FollowUpLists.
		String fuJson = prefs.getString("FollowUpLists", "");

		try {
			JSONObject json = new JSONObject(fuJson);
			followUpLists = FollowUpLists.fromJson(json);
		} catch (JSONException e) {
			followUpLists = new FollowUpLists();
		}

		// Contact image and share default to enabled; the remaining feature switches default to
		// off.
		contactImage = prefs.getBoolean("contactimage", true);
		hasShare = prefs.getBoolean("hasShare", true);
		isTenjinEnabled = prefs.getBoolean("isTenjinEnabled", false);
		isTenjinPresent = prefs.getBoolean("isTenjinPresent", false);
		adPrioManagerEnabled = prefs.getBoolean("adPrioManagerEnabled", false);
		p3Enabled = prefs.getBoolean("p3Enabled", false);
		marsMediaEnabled = prefs.getBoolean("marsMediaEnabled", false);

		// Stored under "isBlockHomeEnabled" and "isBlockBackEnabled", the keys setBlockHome and
		// setBlockBack write.
		isBlockHome = prefs.getBoolean("isBlockHomeEnabled", false);
		isBlockBack = prefs.getBoolean("isBlockBackEnabled", false);

	}

	public String getApiKey() {
		return "YOUR_API_KEY";
	}

	public int getUseAb() { return useAb; }

	/**
	 * Like most setters here, it updates the field first and then commits, so this instance
	 * returns the new value even though the commit result is not checked.
	 */
	public void setUseAb(int useAb) {
		this.useAb = useAb;
		saveValue("useAb", useAb);
	}



	/**
	 * Persists under "cfgPostLoading", which the constructor reads back into cfgPostLoading.
	 */
	public void setPostLoading(boolean postLoading) {
		this.cfgPostLoading = postLoading;
		saveValue("cfgPostLoading", postLoading);
	}

	public Logger getLogger() {
		return logger ;
	}

	public void setShowNoResult(boolean noResult){
		showNoResult = noResult;
		saveValue("showNoResult",showNoResult);
	}


	/**
	 * Parses text such as "showheaderview=1;showactionbar=0" into flags. Each name=value pair sets
	 * its flag to true only for the value "1". Pairs without exactly one "=" and unknown names are
	 * ignored, and null or empty input changes nothing. Example:
	 * "shownoresult=1;x=1;showactionbar" sets showNoResult to true and skips the other two.
	 */
	public void applyDisplayFlags(String cd) {
		if (cd != null && !cd.isEmpty()) {
			String[] displayFlags = cd.split(";");

			for (String displayFlag : displayFlags) {
				String[] parts = displayFlag.split("=");
				if (parts.length == 2) {
					// Only the exact text "1" turns a flag on; "true", "01" or " 1" turn it off.
					Boolean conditionActive = parts[1].equals("1");
					// Names are matched case-sensitively in lower case, so "ShowHeaderView=1" is
					// ignored.
					switch (parts[0]) {
						case "showheaderview":
							showHeaderView = conditionActive;
							saveValue("showHeaderView", showHeaderView);
							break;
						case "showactionbar":
							showActionBar = conditionActive;
							saveValue("showActionBar", showActionBar);
							break;
						case "shownoresult":
							// Goes through the setter, which stores under the same "showNoResult"
							// key.
							setShowNoResult(conditionActive);
							break;
					}
				}
			}
		}
	}

	//---------------------------------------------------------------------------------
	//
	//	Followup actions
	//
	//---------------------------------------------------------------------------------

	public FollowUpLists getFollowUpLists() {
		return followUpLists;
	}

	public void setFollowUpLists(FollowUpLists followUpLists) {
		this.followUpLists = followUpLists;
		// Stored as the JSON text from FollowUpLists.toJson, the form the constructor parses back.
		saveValue("FollowUpLists", followUpLists == null ? null : FollowUpLists.toJson(followUpLists).toString());
	}

	public boolean isNoNetwork() {
		return noNetwork;
	}

	public void clearNoNetwork() {
		// Only clears the flag; the constructor is where noNetwork is read from prefs.
		noNetwork = false;
		saveValue("noNetwork",noNetwork);
	}

	/**
	 * Replaces the address list with a single URL taken from the esdk.server system property or a
	 * built-in default, builds it with "0", "0", and points at index 0. Called from the
	 * constructor when nothing usable is stored, and after more than 10 pending communication
	 * failures.
	 */
	public void useDefaultServerAddresses() {
		ArrayList<String> urls = new ArrayList<String>();
		String cdServer = System.getProperty("esdk.server", "https://euw1.server.example");
		urls.add(cdServer);
		setServerAddresses(new ServerAddresses("0", "0", urls));
		setServerAddressPointer(0);
	}


	/**
	 * Example: the eleventh call in a row takes the count from 10 to 11, which is above 10. The
	 * count is set back to 0, the default addresses are installed, and 0 is stored.
	 */
	public void incrementPendingCommFailed() {
		pendingCommFailed++;
		Logger.debug("esdk","pendingCommFailed"+pendingCommFailed);

		if (pendingCommFailed > 10) {
			pendingCommFailed = 0;
			useDefaultServerAddresses();
		}
		// Persisted after the possible reset, so the stored count never exceeds 10.
		saveValue("pendingCommFailedNew", pendingCommFailed);

	}

	public void resetPendingCommFailed() {
		// Sets the count back to 0 and stores it, so the fallback needs another eleven failures
		// before it triggers.
		pendingCommFailed = 0;
		saveValue("pendingCommFailedNew", pendingCommFailed);
	}

	/**
	 * clientTimeout is a long stored with putLong, since saveValue dispatches on the boxed Long.
	 */
	public long getClientTimeout() { return clientTimeout; }

	public void setClientTimeout(long clientTimeout) {
		this.clientTimeout = clientTimeout;
		saveValue("clientTimeout", clientTimeout);
	}

    public long getLastRun() {
        return lastRun;
    }

    public void setLastRun(long lastRun) {
        // Stored as a long; the constructor falls back to the current time when no value is
        // stored.
        this.lastRun = lastRun;
        saveValue("lastRun", lastRun);
    }

	/**
	 * Reads the delay straight from prefs, not from the field, and returns a fresh Date each call;
	 * with nothing stored its time is Long.MAX_VALUE.
	 */
	public Date getDelay() {
		Date temp = Calendar.getInstance(TimeZone.getDefault()).getTime();
		temp.setTime(prefs.getLong("delay", Long.MAX_VALUE));
		return new Date(temp.getTime());
	}

	/**
	 * Copies the argument, so later changes to the caller's Date do not affect the field.
	 * delayTime must not be null.
	 */
	public void setDelay(Date delayTime) {
		delay = new Date(delayTime.getTime());
		saveValue("delay", delayTime.getTime());
	}

	public int getWindowLocation() {
		return cfgWindowLocation;
	}

	/**
	 * Writes cfgWindowLocationSetByUser as true on every call, including the constructor's
	 * first-run default.
	 */
	public void setWindowLocation(int cfgWindowLocation) {
		this.cfgWindowLocation = cfgWindowLocation;
		saveValue("cfgWindowLocation", this.cfgWindowLocation);
		saveValue("cfgWindowLocationSetByUser", true);
	}

	public void setPreviousVersion(int version) {
		this.previousVersion = version;
		saveValue("previousVersion", version);
	}

	public int getWindowLastWicLocation() {
		return cfgWindowLastWicLocation;
	}

	/**
	 * Also records in prefs that the last location came from the WIC.
	 */
	public void setWindowLastWicLocation(int cfgWindowLastWicLocation) {
		this.cfgWindowLastWicLocation = cfgWindowLastWicLocation;
		saveValue("cfgWindowLastWICLocation", this.cfgWindowLastWicLocation);
		saveValue("cfgWindowLastLocationSetFromWIC", true);
	}

	public int getWindowLastWicLocationOnLockedScreen() {
		return cfgWindowLastWicLocationOnLockedScreen;
	}

	/**
	 * Like the unlocked variant, it also writes the set-from-WIC marker as true.
	 */
	public void setWindowLastWicLocationOnLockedScreen(int cfgWindowLastWicLocationOnLockedScreen) {
		this.cfgWindowLastWicLocationOnLockedScreen = cfgWindowLastWicLocationOnLockedScreen;
		saveValue("cfgWindowLastWICLocationOnLockedScreen",
				this.cfgWindowLastWicLocationOnLockedScreen);
		saveValue("cfgWindowLastLocationSetFromWIC", true);
	}

	public boolean isShowSettingsNoteDialog() {
		return showSettingsNoteDialog;
	}

	public void setShowSettingsNoteDialog(boolean showSettingsNoteDialog) {
		this.showSettingsNoteDialog = showSettingsNoteDialog;
		saveValue("cfgShowSettingsNoteDialog", showSettingsNoteDialog);
	}

	public boolean isBackFromAppSettings() {
		return backFromAppSettings;
	}

	public void setBackFromAppSettings(boolean backFromAppSettings) {
		this.backFromAppSettings = backFromAppSettings;
		saveValue("cfgBackFromAppSettings", backFromAppSettings);
	}

	public boolean isNotAskWicPermissionAgain() {
		return notAskWicPermissionAgain;
	}

	public void setNotAskWicPermissionAgain(boolean notAskWicPermissionAgain) {
		this.notAskWicPermissionAgain = notAskWicPermissionAgain;
		saveValue("cfgNotAskWicPermissionAgain", notAskWicPermissionAgain);
	}

	public boolean isWicPermissionDeniedBefore() {
		return wicPermissionDeniedBefore;
	}

	/**
	 * One-way: there is no argument, and the marker can only be set to true.
	 */
	public void setWicPermissionDeniedBefore() {
		this.wicPermissionDeniedBefore = true;
		saveValue("cfgWicPermissionDeniedBefore", true);
	}

	public boolean isOptInAccepted() {
		return this.isOptInAccepted;
	}

	public void setOptInAccepted(boolean isOptInAccepted) {
		this.isOptInAccepted = isOptInAccepted;
		saveValue("cfgIsOptInAccepted", isOptInAccepted);
	}

	public boolean isUserOptOut() {
		return this.userOptOut;
	}

	public void setUserOptOut(boolean userOptOut) {
		this.userOptOut = userOptOut;
		saveValue("cfgUserOptOut", userOptOut);
	}

	public String getGuid() {
		return cfgGuid;
	}

	public void setGuid(@NonNull String cfgGuid) {
		if (cfgGuid != null) {
			this.cfgGuid = cfgGuid;
			saveValue("cfgGuid", this.cfgGuid);
		}
	}

	/**
	 * Returns the generated "bx-" id only while no guid was assigned at construction; otherwise it
	 * is "0".
	 */
	public String getGuidInit() {
		return cfgGuidInit;
	}

	/**
	 * The stored value is an int; the return type widens it to long.
	 */
	public long getCt() {
		return ct;
	}

	public void setCt(int ct) {
		this.ct = ct;
		saveValue("cfgCT", ct);
	}

	/**
	 * Returns the configured ctx only when this process, or the process calling into it, holds
	 * READ_CALL_LOG; otherwise it returns 0 whatever is stored.
	 */
	public long getCtx() {
		if (context.checkCallingOrSelfPermission(
				Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			return ctx;
		}
		return 0;
	}

	public void setCtx(int ctx) {
		this.ctx = ctx;
		saveValue("cfgCTX", ctx);
	}

	public boolean isKillSwitch() {
		return killSwitch;
	}

	public void setKillSwitch(boolean killSwitch) {
		this.killSwitch = killSwitch;
		saveValue("killSwitch", killSwitch);
	}

	public boolean isFirstTimeDeclinedForeignNumber() {
		return firstTimeDeclinedForeignNumber;
	}

	/**
	 * One-way: once cleared, the flag stays false across restarts because its default (true) only
	 * applies when the key is absent.
	 */
	public void clearFirstTimeDeclinedForeignNumber() {
		firstTimeDeclinedForeignNumber = false;
		saveValue("firstTimeDeclinedForeignNumber", false);
	}

	public boolean isShowOptInDialog() {
		return showOptInDialog;
	}

	public void setShowOptInDialog(boolean optInDialog) {
		this.showOptInDialog = optInDialog;
		saveValue("showOptInDialog", optInDialog);
	}
	//--------------------------------------------------------------
	//		Server Search
	//-------------------------------------------------------------

	public Search getServerSearch() {
		// Lazy load. With no cached value, the stored JSON is parsed. A missing or empty entry
		// leaves null, and a parse error is printed and also gives null. While the value stays
		// null, each call reads prefs again.
		synchronized (serverSearchLock) {
			if (serverSearch == null) {
				try {
					String searchResult = prefs.getString("serverSearch", "");
					if (searchResult != null && !searchResult.isEmpty()) {
						Logger.debug(TAG,"ServerConfig serverSearch " + searchResult);
						JSONObject jsonServerSearch = new JSONObject(searchResult);
						Logger.debug(TAG,"jsonServerSearch onCreateConfig: " + jsonServerSearch);
						serverSearch = Search.fromJson(jsonServerSearch);
						Logger.debug(TAG,"serverSearch getServerSearch(): " +
                                Search.toJson(serverSearch));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					serverSearch = null;
				}
			}
		}
		return serverSearch;
	}

	/**
	 * Null is stored as the empty string, which getServerSearch treats as none.
	 */
	public void setServerSearch(Search serverSearch) {
		synchronized (serverSearchLock) {
			this.serverSearch = serverSearch;
			if (serverSearch != null) {
				saveValue("serverSearch", String.valueOf(Search.toJson(serverSearch)));
			} else {
				saveValue("serverSearch", "");
			}
		}
	}





	//--------------------------------------------------------------
	//		ContactSearch Search
	//-------------------------------------------------------------

	public Search getContactSearch() {
		// Same lazy parse as getServerSearch, under its own lock and the "contactSearch" key.
		synchronized (contactSearchLock) {
			if (contactSearch == null) {
				try {
					String contactsResult = prefs.getString("contactSearch", "");
					if (contactsResult != null && !contactsResult.isEmpty()) {
						Logger.debug(TAG,"ServerConfig contactSearch " + contactsResult);
						JSONObject jsonContactSearch = new JSONObject(contactsResult);
						Logger.debug(TAG,"jsonContactSearch onCreateConfig: " + jsonContactSearch);
						contactSearch = Search.fromJson(jsonContactSearch);
						Logger.debug(TAG,"contactSearch getContactSearch(): " +
                                Search.toJson(contactSearch));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					contactSearch = null;
				}
			}
		}
		return contactSearch;
	}

	/**
	 * As with setServerSearch, null is stored as "" so a later get returns null.
	 */
	public void setContactSearch(Search contactSearch) {
		synchronized (contactSearchLock) {
			this.contactSearch = contactSearch;
			if (contactSearch != null) {
				saveValue("contactSearch", String.valueOf(Search.toJson(contactSearch)));
			} else {
				saveValue("contactSearch", "");
			}
		}
	}


	public boolean isShowAds() {
        return showAds;
    }

    /**
     * Persisted under "showAds", which the constructor reads back with true as the default.
     */
    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
        saveValue("showAds", showAds);
    }



	public String getApid() {
		return apid;
	}

	/**
	 * Stored under "apid"; with nothing stored the field stays null.
	 */
	public void setApid(String apid) {
		this.apid = apid;
		saveValue("apid", apid);
	}

	/**
	 * Increments and persists before returning, so the sequence starts at 1 on a fresh install and
	 * continues across restarts. Example: stored 7 returns "8" and stores 8.
	 */
	public String nextRseq() {
		this.rseq++;
		saveValue("rseq", rseq);
		return String.valueOf(rseq);
	}



	public boolean isSrvHandshakeEx() {
		return srvHandshakeEx;
	}

	/**
	 * One-way: the handshake marker can only be set, never cleared.
	 */
	public void setSrvHandshakeEx() {
		this.srvHandshakeEx = true;
		saveValue("cfgSrvHandshakeEX", true);
	}


	public boolean isIifb() {
		return iifb;
	}

	/**
	 * Pushes the flag into the Logger as well, so logging changes immediately and not only after
	 * the next construction.
	 */
	public void setIifb(boolean iifb) {
		this.iifb = iifb;
		logger.setIifb(iifb);
		saveValue("cfgIIFB", iifb);
	}

	public boolean isQwcb() {
		return qwcb;
	}

	/**
	 * Like setIifb, it updates the Logger at once as well as storing the flag.
	 */
	public void setQwcb(boolean qwcb) {
		this.qwcb = qwcb;
		logger.setQwcb(qwcb);
		saveValue("cfgQWCB", qwcb);
	}

	public boolean isBannerTesting() {
		return bannerTesting;
	}

	/**
	 * Takes a boxed Boolean so a missing server value can be passed as null, which leaves the
	 * setting unchanged.
	 */
	public void setBannerTesting(Boolean bannerTesting) {
		if (bannerTesting != null) {
			this.bannerTesting = bannerTesting;
			saveValue("cfgBannerTesting", bannerTesting);
		}
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
		saveValue("appName", this.appName);
	}

	/**
	 * The retry and sleep setters store under cfg-prefixed keys that the constructor reads back.
	 */
	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
		saveValue("cfgRetryTime", retryTime);
	}


	public int getCalltime() {
		return calltime;
	}

	/**
	 * Stored under calltimeKey ("calltime"), the key the constructor reads.
	 */
	public void setCalltime(int calltime) {
		this.calltime = calltime;
		saveValue(calltimeKey, calltime);
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
		saveValue("cfgSleepTime", sleepTime);
	}

	public void setSleepCount(int sleepCount) {
		this.sleepCount = sleepCount;
		saveValue("cfgSleepCount", sleepCount);
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
		saveValue("cfgRetryCount", retryCount);
	}

	public int getLogCounter() { return this.logCounter; }
	/**
	 * Stored under "logCounter"; the constructor reloads it with 0 as the default.
	 */
	public void setLogCounter(int count) {
		this.logCounter = count;
		saveValue("logCounter", logCounter);
	}

	/**
	 * Falls back to "0" when no addresses exist; the default set is also built with "0" as its
	 * first value.
	 */
	public String getServerAddressId() {
		ServerAddresses serverAddresses = getServerAddresses();
		return serverAddresses != null ? serverAddresses.getId() : "0";
	}
	/**
	 * Returns null, not an empty list, when no address set exists.
	 */
	public List<String> getServerAddressUrls() {
		ServerAddresses serverAddresses = getServerAddresses();
		return serverAddresses != null ? serverAddresses.getUrls() : null;
	}

	public int getServerAddressPointer() { return this.serverAddressPointer; }
	/**
	 * Stored as given; code that indexes getServerAddressUrls with it must keep it within the list
	 * size.
	 */
	public void setServerAddressPointer(int pointer) {
		this.serverAddressPointer = pointer;
		saveValue("serverAdressesPointer", serverAddressPointer);
	}

	public ServerAddresses getServerAddresses() {
		// Lazy load from the "serverAdresse" key (spelled that way); a parse error is printed and
		// treated as no addresses.
		synchronized (serverAddressesLock) {
			if (serverAddresses == null) {
				try {
					String serverAdresseJson = prefs.getString("serverAdresse", "");
					if (serverAdresseJson != null && !serverAdresseJson.isEmpty()) {
						serverAddresses = ServerAddresses.fromJson(new JSONObject(serverAdresseJson));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					serverAddresses = null;
				}
			}
		}
		return serverAddresses;
	}

	/**
	 * Null is stored as "", which getServerAddresses and the constructor treat as none, so the
	 * defaults are installed on the next start.
	 */
	public void setServerAddresses(ServerAddresses serverAddresses) {
		synchronized (serverAddressesLock) {
			this.serverAddresses = serverAddresses;
			if (this.serverAddresses != null) {
				saveValue("serverAdresse", String.valueOf(ServerAddresses.toJson(serverAddresses)));
			} else {
				saveValue("serverAdresse", "");
			}
		}
	}
	public boolean isWicWindowLastLocationSetFromWic() {
		return cfgWindowLastLocationSetFromWic;
	}

	public void setWindowLastLocationSetFromWic(boolean cfgWindowLastLocationSetFromWic) {
		this.cfgWindowLastLocationSetFromWic = cfgWindowLastLocationSetFromWic;
		saveValue("cfgWindowLastLocationSetFromWIC", this.cfgWindowLastLocationSetFromWic);
	}

	/**
	 * Falls back to "0" when no billing info is stored.
	 */
	public String getBillingId() {
		BillingInfo billingInfo = getBillingInfo();
		return billingInfo != null ? billingInfo.getId() : "0";
	}

	public List<String> getBillingUrls() {
		BillingInfo billingInfo = getBillingInfo();
		return billingInfo != null ? billingInfo.getUrls() : null;
	}

	public BillingInfo getBillingInfo() {
		// Lazy load from "billingInfo": an empty value gives null, and a parse error is printed
		// and also gives null.
		synchronized (billingInfoLock) {
			if (billingInfo == null) {
				try {
					String billingInfoJson = prefs.getString("billingInfo", "");
					if (billingInfoJson != null && !billingInfoJson.isEmpty()) {
						billingInfo = BillingInfo.fromJson(new JSONObject(billingInfoJson));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					billingInfo = null;
				}
			}
		}
		return billingInfo;
	}

	/**
	 * Null is stored as the empty string, which getBillingInfo reads back as none.
	 */
	public void setBillingInfo(BillingInfo billingInfo) {
		synchronized (billingInfoLock) {
			this.billingInfo = billingInfo;
			if (this.billingInfo != null) {
				saveValue("billingInfo", String.valueOf(BillingInfo.toJson(billingInfo)));
			} else {
				saveValue("billingInfo", "");
			}
		}
	}

	/**
	 * Dumps every key in the "esdk" prefs file, not the in-memory fields, so values held only in
	 * memory or kept in other files are missing.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ServerConfig\n");
		for (Map.Entry<String, ?> item : prefs.getAll().entrySet()) {
			sb.append(item.getKey()).append("=").append(item.getValue()).append("\n");
		}
		return sb.toString();
	}

	public PackageInfo getPackageInfo() {
		// Lazy load from "packageInfo", with the same empty-or-error-means-null rule as the other
		// stored objects.
		synchronized (packageInfoLock) {
			if (packageInfo == null) {
				try {
					String packageInfoJson = prefs.getString("packageInfo", "");
					if (packageInfoJson != null && !packageInfoJson.isEmpty()) {
						packageInfo = PackageInfo.fromJson(new JSONObject(packageInfoJson));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					packageInfo = null;
				}
			}
		}
		return packageInfo;
	}

	/**
	 * Null is stored as the empty string, so getPackageInfo returns null on a later read.
	 */
	public void setPackageInfo(PackageInfo packageInfo) {
		synchronized (packageInfoLock) {
			this.packageInfo = packageInfo;
			if (this.packageInfo != null) {
				saveValue("packageInfo", String.valueOf(PackageInfo.toJson(packageInfo)));
			} else {
				saveValue("packageInfo", "");
			}
		}
	}

	//changeList
	private Object changeListLock = new Object();

	public ChangeList getChangeList() {
		// Lazy load from "changeList"; a parse error is printed and leaves the cache null, so the
		// next call tries again.
		synchronized (changeListLock) {
			if (changeList == null) {
				try {
					String changeListJson = prefs.getString("changeList", "");
					if (changeListJson != null && !changeListJson.isEmpty()) {
						changeList = ChangeList.fromJson(new JSONObject(changeListJson));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					changeList = null;
				}
			}
		}
		return changeList;
	}

	/**
	 * Null is stored as "", the value getChangeList treats as no change list.
	 */
	public void setChangeList(ChangeList changeList) {
		synchronized (changeListLock) {
			this.changeList = changeList;
			if (this.changeList != null) {
				saveValue("changeList", String.valueOf(ChangeList.toJson(changeList)));
			} else {
				saveValue("changeList", "");
			}
		}
	}

	public int getSclid() {
		return sclid;
	}

	/**
	 * Stored under "SCLID", the key the constructor reads.
	 */
	public void setSclid(int sclid) {
		this.sclid = sclid;
		saveValue("SCLID", this.sclid);
	}

	public int getCstid() {

		return cstid;
	}

	/**
	 * Written to the "screen_config" file, not the main one, because the constructor reads cstid
	 * from there.
	 */
	public void setCstid(int cstid) {

		this.cstid = cstid;
		// This local prefs hides the field and points at "screen_config".
		final SharedPreferences prefs =
				context.getSharedPreferences("screen_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cstid", cstid);
		editor.commit();
	}

	public int getSstid() {
		return sstid;
	}

	/**
	 * Assigns the static field, so every ClientConfig instance sees the new sstid at once; it is
	 * persisted beside cstid in "screen_config".
	 */
	public void setSstid(int sstid) {

		ClientConfig.sstid = sstid;

		final SharedPreferences prefs =
				context.getSharedPreferences("screen_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sstid", sstid);
		editor.commit();
	}

	public NoShowList getNoShowList() {
		// Lazy load from "noShowList": an empty value gives null, and a parse error is printed and
		// also gives null.
		synchronized (noShowListLock) {
			if (noShowList == null) {
				try {
					String noShowListJson = prefs.getString("noShowList", "");
					if (noShowListJson != null && !noShowListJson.isEmpty()) {
						noShowList = NoShowList.fromJson(new JSONObject(noShowListJson));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					noShowList = null;
				}
			}
		}
		return noShowList;
	}

	/**
	 * Reads the ten flags from a file named after the app package plus "settings", each defaulting
	 * to true when absent, then builds one Setting and caches it. Later calls return the cache
	 * without reading the file again.
	 */
	public Setting getSettings() {

		synchronized (settingsLock) {
			if (settings == null) {
				Logger.debug("ServerConfig","getting Settings from shared preferences..");
				final SharedPreferences prefs =
						context.getSharedPreferences(context.getPackageName()+"settings", Context.MODE_PRIVATE);
				boolean isWic = prefs.getBoolean("wic", true);
				boolean isWicC = prefs.getBoolean("wic_in_contacts", true);
				boolean isRC = prefs.getBoolean("redial", true);
				boolean isRCC = prefs.getBoolean("redial_in_contacts", true);
				boolean isMC = prefs.getBoolean("missed_call", true);
				boolean isMCC = prefs.getBoolean("missed_call_in_contacts", true);
				boolean isCC = prefs.getBoolean("completed_call", true);
				boolean isCCC = prefs.getBoolean("completed_call_in_contacts", true);
				boolean isSUC = prefs.getBoolean("unknown_caller", true);
				boolean isLE = prefs.getBoolean("location_enabled", true);

				Logger.debug("ServerConfig",
						"getSetting() -isWic : " + isWic + ", isWicC :" + isWicC + ", isRC : " +
                                isRC + ", isRCC : " + isRCC + ", isMC : " + isMC + ", isMCC : "
                                + isMCC + ", isCC : " + isCC + ", isCCC : " + isCCC + ", isSUC : "
                                + isSUC + ", isLE : " + isLE);

				settings = new Setting(isWic, isWicC, isRC, isRCC, isMC, isMCC, isCC,
                        isCCC, isSUC, isLE);
			}
		}

		return settings;
	}



	/**
	 * Caches the given Setting and writes all ten flags under the same keys getSettings reads. The
	 * settings argument must not be null, because its getters are called.
	 */
	public void setSettings(Setting settings) {
		synchronized (settingsLock) {
			this.settings = settings;
			final SharedPreferences prefs =
					context.getSharedPreferences(context.getPackageName()+"settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("wic", this.settings.isWic());
			editor.putBoolean("wic_in_contacts", this.settings.isWic_in_contacts());
			editor.putBoolean("redial", this.settings.isRedial());
			editor.putBoolean("redial_in_contacts", this.settings.isRedial_in_contacts());
			editor.putBoolean("missed_call", this.settings.isMissed_call());
			editor.putBoolean("missed_call_in_contacts", this.settings.isMissed_call_in_contacts());
			editor.putBoolean("completed_call", this.settings.isCompleted_call());
			editor.putBoolean("completed_call_in_contacts", this.settings.isCompleted_call_in_contacts());
			editor.putBoolean("unknown_caller", this.settings.isShow_unknown_caller());
			editor.putBoolean("location_enabled", this.settings.isLocation_enabled());

			editor.commit();

		}
	}

	/**
	 * Same shape as getSettings, but it reads from the package name plus "screen_config" (a
	 * different file from the plain "screen_config" that holds cstid and sstid), with different
	 * defaults. The first eight flags default to false; unknown_caller and location_enabled
	 * default to true.
	 */
	public Setting getScreenSettings() {

		synchronized (screenSettingsLock) {
			if (screenSettings == null) {
				final SharedPreferences prefs =
						context.getSharedPreferences(context.getPackageName() + "screen_config",
                                Context.MODE_PRIVATE);
				boolean isWic = prefs.getBoolean("wic", false);
				boolean isWicC = prefs.getBoolean("wic_in_contacts", false);
				boolean isRC = prefs.getBoolean("redial", false);
				boolean isRCC = prefs.getBoolean("redial_in_contacts", false);
				boolean isMC = prefs.getBoolean("missed_call", false);
				boolean isMCC = prefs.getBoolean("missed_call_in_contacts", false);
				boolean isCC = prefs.getBoolean("completed_call", false);
				boolean isCCC = prefs.getBoolean("completed_call_in_contacts", false);
				boolean isSUC = prefs.getBoolean("unknown_caller", true);
				boolean isLE = prefs.getBoolean("location_enabled", true);

				screenSettings = new Setting(isWic, isWicC, isRC, isRCC, isMC, isMCC, isCC,
                        isCCC, isSUC, isLE);
			}
		}

		return screenSettings;
	}



	/**
	 * Caches the Setting and writes its flags to the same package-named file getScreenSettings
	 * reads. The argument must not be null.
	 */
	public void setScreenSettings(Setting screenSettings) {
		synchronized (screenSettingsLock) {
			this.screenSettings = screenSettings;
			final SharedPreferences prefs =
					context.getSharedPreferences(context.getPackageName() + "screen_config",
                            Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("wic", this.screenSettings.isWic());
			editor.putBoolean("wic_in_contacts", this.screenSettings.isWic_in_contacts());
			editor.putBoolean("redial", this.screenSettings.isRedial());
			editor.putBoolean("redial_in_contacts", this.screenSettings.isRedial_in_contacts());
			editor.putBoolean("missed_call", this.screenSettings.isMissed_call());
			editor.putBoolean("missed_call_in_contacts", this.screenSettings.isMissed_call_in_contacts());
			editor.putBoolean("completed_call", this.screenSettings.isCompleted_call());
			editor.putBoolean("completed_call_in_contacts", this.screenSettings.isCompleted_call_in_contacts());
			editor.putBoolean("unknown_caller", this.screenSettings.isShow_unknown_caller());
			editor.putBoolean("location_enabled", true);

			editor.commit();
		}
	}

	public boolean isStatsEnabled() {
		return statsEnabled;
	}

	/**
	 * The key is "stats_enabled", the one the constructor reads with true as the default.
	 */
	public void setStatsEnabled(boolean statsEnabled) {
		this.statsEnabled = statsEnabled;
		saveValue("stats_enabled", statsEnabled);

	}

	public String getStatsUrl() {
		return statsUrl;
	}

	public void setStatsUrl(String statsUrl) {
		this.statsUrl = statsUrl;
		saveValue("statsUrl", this.statsUrl);

	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
		saveValue("dialogType", this.dialogType);

	}

	public String getDialogType() {
		return this.dialogType;
	}

    public void setBypassActionRec(boolean willBypass) {
        this.bypassActionRec = willBypass;
        saveValue("bypassActionRec", this.bypassActionRec);

    }

    public boolean isBypassActionRec() {
        return this.bypassActionRec;
    }

	/**
	 * Takes a boxed Boolean; a null argument throws when it is unboxed into the primitive field.
	 */
	public void setShouldRequestPermissionsOnlyOnce(Boolean requestsnumber){
		shouldRequestPermissionsOnlyOnce = requestsnumber;
		saveValue("shouldRequestPermissionsOnlyOnce",shouldRequestPermissionsOnlyOnce);
	}

	public boolean isShouldRequestPermissionsOnlyOnce(){
		return shouldRequestPermissionsOnlyOnce;
	}

	/**
	 * Stores the activity's package name under "packageName", which the constructor loads into the
	 * packageName field.
	 */
	public void setPackageName(Activity activity){
		saveValue("packageName", activity.getPackageName());
	}
    /**
     * Last semicolon-joined permission string read from prefs; getExternalPermissions overwrites
     * it and cuts it down as it parses.
     */
    private String externalPermissionsString;
    /**
     * Joins the entries with a ";" after each one, so [A, B] becomes "A;B;". A null or empty list
     * stores null, and putString with null removes the key, so a later read returns null.
     */
    public void saveExternalPermissions(ArrayList<String> devPermissions) {
        String s = "";

        if (devPermissions == null || devPermissions.size() == 0) {
            s = null;
        } else {
            for (int i = 0; i < devPermissions.size(); i++) {
                s = s + devPermissions.get(i) + ";";
            }
        }
        Logger.debug(TAG,"saving external dev string: " + s);
        // Uses the "esdk" file directly, the same file as prefs, rather than saveValue, which puts
        // nothing for a null value.
        SharedPreferences prefs = context.
                getSharedPreferences("esdk", Context.MODE_PRIVATE);
        prefs.edit().putString("externalPermissionsString",
                s).commit();
    }

    /**
     * Splits the stored string back on ";", returning null when nothing is stored. Example: "A;B;"
     * adds A and leaves "B;", then adds B. Nothing follows that last ";", so it returns [A, B]. A
     * final entry without a trailing ";" is dropped: "A;B" yields [A].
     */
    public ArrayList<String> getExternalPermissions() {
        ArrayList<String> exPermissions = null;

        Logger.debug(TAG,"getting devPrmissions");

        SharedPreferences prefs = context.
                getSharedPreferences("esdk", Context.MODE_PRIVATE);
        externalPermissionsString = prefs.getString("externalPermissionsString", null);

        if (externalPermissionsString != null) {
            Logger.debug(TAG,"exPermissions not null      " +
                    "externalPermissionsString.contains(';')?" +
                    externalPermissionsString.contains(";"));
            int x;
            exPermissions = new ArrayList<>();
            while (externalPermissionsString.contains(";")) {

                x = externalPermissionsString.indexOf(";");
                if (x > 0 && x < externalPermissionsString.length()) {
                    Logger.debug(TAG,"adding '" + externalPermissionsString.substring(0, x)
                            + "' to devPermissions");
                    exPermissions.add(externalPermissionsString.substring(0, x));
                    // When the ";" is the last character, nothing is left to parse, so the list is
                    // returned at once.
                    if (externalPermissionsString.length() > x + 1) {
                        externalPermissionsString = externalPermissionsString.substring(x + 1);
                        Logger.debug(TAG,"new string:" + externalPermissionsString);
                    } else {
                        return exPermissions;
                    }
                }
            }
        } else {
            Logger.debug(TAG,"exPermissions = null");
        }

        return exPermissions;
    }

	public int getOdType() {
		return odType;
	}

	public void setOdType(int odType) {
		this.odType = odType;
		saveValue("odType", odType);
	}

	public long getOdTimeout() {
		return odTimeout;
	}

	public void setOdTimeout(long odTimeout) {
		this.odTimeout = odTimeout;
		saveValue("odTimeout", odTimeout);
	}

	public int getTooltipCounter() {
		return tooltipCounter;
	}

	/**
	 * tooltipCounter defaults to 4 and currentTooltipCount to 0; each setter stores under its own
	 * key.
	 */
	public void setTooltipCounter(int tooltipCounter) {
		this.tooltipCounter = tooltipCounter;
		saveValue("tooltipCounter", tooltipCounter);
	}

	public int getCurrentTooltipCount() {
		return currentTooltipCount;
	}

	public void setCurrentTooltipCount(int currentTooltipCount) {
		this.currentTooltipCount = currentTooltipCount;
		saveValue("currentTooltipCount", currentTooltipCount);
	}

	public int getFbClickZone() {return fbClickZone;}
	public void setFbClickZone(int fbClickZone) {
		this.fbClickZone = fbClickZone;
		saveValue("fbClickZone", fbClickZone);
	}

	public int getSearchThrottle() {return searchThrottle;}
	/**
	 * The new limit takes effect on the next tryConsumeSearch call, because that method reads it
	 * through getSearchThrottle each time.
	 */
	public void setSearchThrottle(int searchThrottle) {
		this.searchThrottle = searchThrottle;
		saveValue("searchThrottle", searchThrottle);
	}

	/**
	 * If a search is available, consumes a search and returns true. Allows for restricting how many
	 * searches can be done within a limited time frame.
	 * Updates searchCount and lastSearch variables internally when consuming a search.
	 *
	 * @return <code>true</code> if a search was allowed and consumed, <code>false</code> if
	 * no search is allowed at this moment.
	 */
	public boolean tryConsumeSearch() {
		long currentTime = System.currentTimeMillis();
		// Both values are epoch millis. lastSearch only moves when a search is consumed, so the
		// minute is measured from the last allowed search, not from the first.
		long timeSinceLastSearch = currentTime - lastSearch;
		Logger.debug(TAG,"Settings searchCount=" + searchCount);

		// More than one minute has passed since the last consumed search. The count can be reset.
		if (timeSinceLastSearch > 60 * 1000) {
			searchCount = 0;
			saveValue("searchCount", searchCount);
			Logger.debug(TAG,"Resetting searchCount=" + searchCount);
		}

		// Search allowed.
		if (searchCount < getSearchThrottle()) {
			// Example with a throttle of 4: four calls within a minute return true with counts 1
			// to 4, and a fifth returns false. Once more than 60000 ms have passed since the
			// fourth, the count resets and searches are allowed again.
			searchCount++;
			saveValue("searchCount", searchCount);

			lastSearch = currentTime;
			saveValue("lastSearch", lastSearch);

			// Returns true on a consumed search.
			return true;
		}
		// No search available at the moment.
		else {
			// Example: 45000 ms since the last consumed search leaves 15000 ms to wait, logged as
			// 15 sec; integer division rounds down, so 15999 ms is also logged as 15.
			long millisToWait = 60 * 1000 - timeSinceLastSearch;
			long timeToNextSearch = millisToWait > 0 ? millisToWait / 1000 : millisToWait;
			Logger.info(TAG,"Time until next possible search: " + timeToNextSearch + " sec");
			return false;
		}
	}

	public String getTargetingPriority() {
		return targetingPriority;
	}

	/**
	 * The key is spelled "targetingPriotrity", the same as in the constructor.
	 */
	public void setTargetingPriority(String targetingPriority) {
		this.targetingPriority = targetingPriority;
		saveValue("targetingPriotrity", targetingPriority);
	}

	/**
	 * Stored under "maxUiDelay"; the constructor reloads it with 1000 as the default.
	 */
	public void setMaxUiDelay(int uiDelay) {
		this.maxUiDelay = uiDelay;
		saveValue("maxUiDelay", uiDelay);
	}

	public int getCommunicationRetryCount() {return communicationRetryCount; }
	public void setCommunicationRetryCount(int communicationRetryCount) {
		this.communicationRetryCount = communicationRetryCount;
		saveValue("communicationRetryCount", communicationRetryCount);
	}

	public boolean isInline() {return inline;	}
	public void setInline(boolean inline) {
		this.inline = inline;
		saveValue("inline", inline);
	}

	public boolean isAskedPermission() {return askedPermission;}
	/**
	 * One-way: it records that permissions were asked; shouldReturnPermissionStatus combines it
	 * with the only-once flag.
	 */
	public void setAskedPermission() {
		this.askedPermission = true;
		saveValue("askedPermission", true);
	}

	public boolean isNewXmlLoaded() {return newXmlLoaded;}
	/**
	 * One-way marker, stored as true and never cleared.
	 */
	public void setNewXmlLoaded() {
		this.newXmlLoaded = true;
		saveValue("newXmlLoaded", true);
	}

	public void setHasShare(boolean value) {
		this.hasShare = value;
		saveValue("hasShare", value);
	}

	public boolean isSharedMoved() {return sharedMoved;}
	/**
	 * One-way: sharedMoved becomes true and stays true across restarts.
	 */
	public void setSharedMoved() {
		this.sharedMoved = true;
		saveValue("sharedMoved", sharedMoved);
	}

	public boolean isContactImage() {
		return this.contactImage;
	}

	/**
	 * Stored under the lower-case key "contactimage", the one the constructor reads.
	 */
	public void setContactImage(boolean contactImage) {
		this.contactImage = contactImage;
		saveValue("contactimage", this.contactImage);
	}

	public boolean isWicBlockPressed() {
		return wicBlockPressed;
	}

	public void setWicBlockPressed(boolean wicBlockPressed) {
		this.wicBlockPressed = wicBlockPressed;
		saveValue("wicBlockPressed", wicBlockPressed);
	}

	public int getWicDisplayTime() {return wicDisplayTime; }

	/**
	 * Overwrites the first-run default set by the constructor; any value, including -1, is stored
	 * as given.
	 */
	public void setWicDisplayTime(int displayTime) {
		this.wicDisplayTime =  displayTime;
		saveValue("wicDisplayTime", this.wicDisplayTime);
	}

	public String getAccountId(){ return accountId;}

	/**
	 * Stored under "accountID", with capital ID, which is the key the constructor reads.
	 */
	public void setAccountId(String id){
		this.accountId = id;
		saveValue("accountID", id);
	}

	public boolean isTenjinEnabled() {
		return isTenjinEnabled;
	}

	public void setTenjinEnabled(boolean tenjinEnabled) {
		isTenjinEnabled = tenjinEnabled;
		saveValue("isTenjinEnabled", tenjinEnabled);
	}

	public boolean isTenjinPresent() {
		return isTenjinPresent;
	}

	public void setTenjinPresent(boolean tenjinPresent) {
		isTenjinPresent = tenjinPresent;
		saveValue("isTenjinPresent", tenjinPresent);
	}

	/**
	 * Dispatches on the runtime type to the matching SharedPreferences put. Any other type,
	 * including null, puts nothing but still commits. commit() writes to disk synchronously on the
	 * calling thread, so every setter blocks on I/O; its boolean result is ignored.
	 */
	private void saveValue(String variableName, Serializable value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value instanceof Integer) {
			editor.putInt(variableName, (Integer) value);
		} else if (value instanceof String) {
			editor.putString(variableName, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(variableName, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(variableName, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(variableName, (Float) value);
		}
		editor.commit();
	}

    public boolean isForceNofill() {
        return forceNofill;
    }

    public void setForceNofill(boolean forceNofill) {
        this.forceNofill = forceNofill;
        saveValue("forceNofill", forceNofill);
    }

	public void setAdPrioManagerEnabled(boolean adPrioManagerEnabled) {
		this.adPrioManagerEnabled = adPrioManagerEnabled;
		saveValue("adPrioManagerEnabled", adPrioManagerEnabled);
	}

	public boolean isWicPreview() {
		return isWicPreview;
	}

	public void setWicPreview(boolean wicPreview) {
		this.isWicPreview = wicPreview;
		saveValue("isWicPreview", this.isWicPreview);
	}

	public boolean isP3Enabled() {
		return p3Enabled;
	}

	public void setP3Enabled(boolean p3Enabled) {
		this.p3Enabled = p3Enabled;
		saveValue("p3Enabled", this.p3Enabled);
	}

	public boolean isMarsMediaEnabled() {
		return marsMediaEnabled;
	}

	public void setMarsMediaEnabled(boolean marsMediaEnabled) {
		this.marsMediaEnabled = marsMediaEnabled;
		saveValue("marsMediaEnabled", this.marsMediaEnabled);
	}

	public void setManualSearch(boolean manualSearch) {
		this.manualSearch = manualSearch;
		saveValue("manualSearch", this.manualSearch);
	}

	public boolean isManualSearch() {
		return manualSearch;
	}

	/**
	 * The stored value is in seconds and is returned in millis, with 0 meaning the one-hour
	 * default. Example: stored 30 returns 30000, and stored 0 returns 3600000.
	 */
	public long getDebugAdTimeout() {
		return (debugAdTimeout == 0) ? 3600*1000 : debugAdTimeout * 1000;
	}

	public void setDebugAdTimeout(long debugAdTimeout) {
		this.debugAdTimeout = debugAdTimeout;
		saveValue("debugAdTimeout", debugAdTimeout);
	}

	public int getLoadType() {
		return loadType;
	}

	/**
	 * Stored under "loadType"; the constructor's default when the key is absent is 3.
	 */
	public void setLoadType(int loadType) {
		this.loadType = loadType;
		saveValue("loadType", this.loadType);
	}

    public String getCallerIdCreatedTime() {
        return callerIdCreatedTime;
    }

    public void setCallerIdCreatedTime(String callerIdCreatedTime) {
        this.callerIdCreatedTime = callerIdCreatedTime;
        saveValue("callerIdCreatedTime", callerIdCreatedTime);
    }

	public String getLogLevel() {
		return logLevel;
	}

	/**
	 * Stored under "logLevelString"; isDebugEnabled compares this value with "debug".
	 */
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
		saveValue("logLevelString", logLevel);
	}

	public String getAdid() {
		return adid;
	}

	/**
	 * Stored under "adidString", which the constructor reads back into adid.
	 */
	public void setAdid(String addid) {
		this.adid = addid;
		saveValue("adidString", addid);
	}

	public int getFrequencyRange() {
		return frequencyRange;
	}

	/**
	 * Stored under "frequencyRangeString" even though the value is an int.
	 */
	public void setFrequencyRange(int frequencyRange) {
		this.frequencyRange = frequencyRange;
		saveValue("frequencyRangeString", this.frequencyRange);
	}

	public int getBlockTime() {
		return blockTime;
	}

	/**
	 * Stored under "blockTimeString" even though the value is an int; the default is 1000.
	 */
	public void setBlockTime(int blockTime) {
		this.blockTime = blockTime;
		saveValue("blockTimeString", this.blockTime);
	}

    public int getEnableCache() {
		return enableCache;
	}

	/**
	 * Stored as an int under "enableCache", with 0 as the constructor default.
	 */
	public void setEnableCache(int enableCache) {
		this.enableCache = enableCache;
		saveValue("enableCache", enableCache);
	}

    public void setWillWaitForSms(int willWaitForSms) {
        this.willWaitForSms = willWaitForSms;
        saveValue("willWaitForSms", this.willWaitForSms);
    }

    /**
     * Reads the "esdk" file directly instead of the field; with no key it returns 0.
     */
    public int getWillWaitForSms() {
        return context.getSharedPreferences("esdk", Context.MODE_PRIVATE).getInt("willWaitForSms", 0);
    }

	public boolean isBlockHome() {
		return isBlockHome;
	}

	public void setBlockHome(boolean isBlockHome) {
		// Persisted under "isBlockHomeEnabled"; setBlockBack uses "isBlockBackEnabled" in the same
		// way.
		this.isBlockHome = isBlockHome;
		saveValue("isBlockHomeEnabled", this.isBlockHome);
	}

	public boolean isBlockBack() {
		return isBlockBack;
	}

	public void setBlockBack(boolean isBlockBack) {
		this.isBlockBack = isBlockBack;
		saveValue("isBlockBackEnabled", this.isBlockBack);
	}

	public String getGooglePlayReferral() {
		return googlePlayReferral;
	}

	/**
	 * A null referral is not persisted by saveValue, which puts nothing for null.
	 */
	public void setGooglePlayReferral(String googlePlayReferral) {
		this.googlePlayReferral = googlePlayReferral;
		saveValue("googlePlayReferral", this.googlePlayReferral);
	}

	public boolean isGooglePlayReferralSent() {
		return googlePlayReferralSent;
	}

	/**
	 * One-way: once marked as sent, the flag stays true.
	 */
	public void setGooglePlayReferralSent() {
		this.googlePlayReferralSent = true;
		saveValue("googlePlayReferralSent", this.googlePlayReferralSent);
	}

	// Runtime state, not persisted: SDK loading, and whether the opt-in screen is resumed.
	private boolean loading;
	private boolean optInActivityActive;

	/**
	 * Kept in memory only; nothing is written to prefs, so it is false in each new instance.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Kept in memory only; isOptInAllowed reads it, and it starts false in each new instance.
	 */
	public void setOptInActivityActive(boolean active) {
		this.optInActivityActive = active;
	}

	/**
	 * The opt-in may be started unless its screen is already showing.
	 */
	public boolean isOptInAllowed() {
		return !optInActivityActive;
	}

	/**
	 * Recorded next to setOptInAccepted, so a rejection can be told apart from the accepted
	 * default.
	 */
	public void setOptInRejected(boolean rejected) {
		// Written to prefs only; no field holds it, so nothing in this class reads it back.
		saveValue("optInRejected", rejected);
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * With permissions to be requested only once and that request already made, the permission
	 * flow only reports the status instead of asking again.
	 */
	public boolean shouldReturnPermissionStatus() {
		// Both flags are loaded from prefs at construction and updated by their setters, so the
		// answer holds across restarts.
		return shouldRequestPermissionsOnlyOnce && askedPermission;
	}

	/**
	 * Stores the WIC Y position alone, leaving the set-from-WIC flag as it is.
	 */
	public void setWicPositionY(int y) {
		this.cfgWindowLastWicLocation = y;
		saveValue("cfgWindowLastWICLocation", y);
	}

	public boolean isWicDisabled() {
		// Goes through getSettings, so the first call may read the settings file. The default
		// there is wic = true, so with nothing stored this returns false.
		return !getSettings().isWic();
	}

	public int getSettingUpdateCount() {
		// Read straight from prefs on each call, not cached; 0 when never stored.
		return prefs.getInt("settingUpdateCount", 0);
	}

	public void setSettingUpdateCount(int count) {
		saveValue("settingUpdateCount", count);
	}

	public boolean isDebugEnabled() {
		// Case-insensitive match, so "DEBUG" also counts; with the default empty logLevel it
		// returns false.
		return "debug".equalsIgnoreCase(logLevel);
	}

	/**
	 * Server list of enabled event families, stored as a JSON array under "filterList". Empty when
	 * none is stored.
	 */
	public List<String> getFilterList() {
		// A missing key is read as "[]", giving an empty list. On a parse error the error is
		// logged and the entries collected so far are returned.
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(prefs.getString("filterList", "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			Logger.w(TAG, "filterList: " + e.getMessage());
		}
		return list;
	}
}
