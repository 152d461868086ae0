/*
 * Holds the SDK's English UI texts as public, non-final fields on one lazily created instance.
 * Screens read the fields through getInstance, and any code can assign a field, after which every
 * later read of that instance sees the new text.
 */
package core;

/**
 * The user-facing texts of the SDK screens, dialogs and ad views (English).
 */
public class StringResources {

    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static StringResources instance;

    // permissions
    public String permissionExplanation = "To show who is calling, this app needs the permissions below. "
            + "Tap Continue to grant them.";
    public String cancelLabel = "Cancel";
    public String continueLabel = "Continue";

    // opt-in (%s = app name)
    public String optInMessageFormat = "Allow %s to identify callers and show caller information "
            + "during and after your calls?";
    public String optInDeclineButton = "No thanks";
    public String optInAcceptButton = "Accept";

    // header
    public String searchTitle = "Search result";
    public String saveLabel = "Save";

    // placement
    public String placementTitle = "Call window position";
    public String placementTop = "Top";
    public String placementCenter = "Center";
    public String placementBottom = "Bottom";
    public String changeButtonText = "Change";

    // tabs
    public String tab1Text = "Caller";
    public String tab2Text = "More";

    // re-engagement
    public String goToAppLabel = "Go to app";

    // search
    public String searchingText = "Searching...";

    // call window: SMS and reminder
    public String smsDialogTitle = "Reply with a message";
    public String smsQuickReplyFirst = "Sorry, I can't talk right now.";
    public String smsQuickReplySecond = "I'll call you back later.";
    public String smsQuickReplyThird = "I'm on my way.";
    public String smsCustomMessage = "Write your own message";
    public String reminderDialogTitle = "Remind me to call back";
    public String reminderFiveMinutes = "In 5 minutes";
    public String reminderThirtyMinutes = "In 30 minutes";
    public String reminderOneHour = "In 1 hour";
    public String reminderCustomTime = "Choose a time";
    public String sendButtonText = "Send";
    public String setReminderButtonText = "Set reminder";
    /**
     * Has the same text as reminderCustomTime but is a separate field, so changing one leaves the
     * other as it is.
     */
    public String timePickerTitle = "Choose a time";
    public String confirmText = "OK";
    public String customSmsPrompt = "Type your message";
    /**
     * Reads the same as cancelLabel but is its own field, so both must be set to change every
     * Cancel text.
     */
    public String cancelText = "Cancel";

    // misc
    public String defaultName = "Unknown caller";
    public String readMore = "Read more";

    /**
     * Synchronized so that threads calling it for the first time at the same moment all receive
     * the same instance.
     */
    public static synchronized StringResources getInstance() {
        if (instance == null) {
            instance = new StringResources();
        }
        return instance;
    }
}
