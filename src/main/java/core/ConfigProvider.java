package core;

import android.content.Context;
import android.graphics.Typeface;

import com.dalvevo.android.ClientConfig;
import com.dalvevo.data.Search;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

/**
 * One object per process, built from the application context. It owns the SDK configuration
 * (ClientConfig, prefs "esdk"), the block list, the state of the current call, the icon typeface
 * and the job dispatcher. The accessors getConfig, getClientConfig, getSettings and
 * getSettingsManager all return the same ClientConfig; getCallInfo, getPreferences,
 * getSearchHolder and getNameHolder all return the same CallInfo.
 */
public class ConfigProvider {

    /** Icon font of the SDK views (SvgFontView), read from the app's assets. */
    private static final String ICON_FONT_ASSET = "fonts/esdk_icons.ttf";

    private static ConfigProvider instance;

    private final Context context;
    private final ClientConfig clientConfig;
    private final CallInfo callInfo = new CallInfo();
    private BlockList blockList;
    private Typeface typeface;
    private FirebaseJobDispatcher jobDispatcher;

    private ConfigProvider(Context context) {
        this.context = context;
        this.clientConfig = new ClientConfig(context);
    }

    /**
     * Returns the process instance, creating it on the first call. A null context returns the
     * existing instance, or null when none was created yet.
     */
    public static synchronized ConfigProvider getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new ConfigProvider(context.getApplicationContext());
        }
        return instance;
    }

    public ClientConfig getConfig() {
        return clientConfig;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public ClientConfig getSettings() {
        return clientConfig;
    }

    public ClientConfig getSettingsManager() {
        return clientConfig;
    }

    public synchronized BlockList getBlockList() {
        if (blockList == null) {
            blockList = new BlockList(context);
        }
        return blockList;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public CallInfo getPreferences() {
        return callInfo;
    }

    public CallInfo getSearchHolder() {
        return callInfo;
    }

    public CallInfo getNameHolder() {
        return callInfo;
    }

    /** The ad targeting store the adaptors read their user profile from. */
    public SdkManager getAdConfig() {
        return SdkManager.getInstance(context).getConfig();
    }

    public synchronized FirebaseJobDispatcher getJobDispatcher() {
        if (jobDispatcher == null) {
            jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }
        return jobDispatcher;
    }

    /**
     * The icon font used for the glyphs of SvgFontView, the app's asset fonts/esdk_icons.ttf.
     */
    public synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), ICON_FONT_ASSET);
        }
        return typeface;
    }

    /** Runs after the user declined the opt-in: the decline is stored as the user's opt-out. */
    public void handleOptOut() {
        clientConfig.setUserOptOut(true);
    }

    /** State of the call being handled: number, direction, search result and caller name. */
    public static class CallInfo {
        private String phoneNumber;
        private boolean incoming;
        private Search search;
        private String name;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public boolean isIncoming() {
            return incoming;
        }

        public void setIncoming(boolean incoming) {
            this.incoming = incoming;
        }

        public Search getSearch() {
            return search;
        }

        public void setSearch(Search search) {
            this.search = search;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
