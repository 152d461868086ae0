/*
 * Groups the event names by the part of the SDK that sends them: ad loader callbacks, after-call
 * screen clicks, call window actions, opt-in answers and permission results. Each constant is only
 * a string, and that value is what goes into the stats table and the posted body, so changing a
 * value changes what is stored and sent from then on, while rows already stored keep the old
 * string.
 */
package core;

/**
 * Names of the SDK's statistics events. They are passed on as the stored event string (ad
 * loaders: AdLoader.reportEvent; screens: the ESDKStatsReceiver click helpers); every value is
 * distinct.
 */
public class StatsEvent {

    // Ad loaders
    public static final String AD_CLOSED = "ad_closed";
    public static final String AD_COLLAPSED = "ad_collapsed";
    public static final String AD_EXPANDED = "ad_expanded";
    public static final String AD_FAILED = "ad_failed";
    public static final String AD_LEFT_APPLICATION = "ad_left_application";
    /**
     * The AD_ constants use the value prefix ad_ and the plain ones such as LOADED use ad_event_,
     * so AD_LOADED and LOADED are two different events.
     */
    public static final String AD_LOADED = "ad_loaded";
    /**
     * APP_EXIT, IMPRESSION and the two FULLSCREEN names have no AD_ counterpart, while AD_CLOSED
     * and AD_LEFT_APPLICATION have no ad_event_ counterpart.
     */
    public static final String APP_EXIT = "ad_event_app_exit";
    public static final String COLLAPSED = "ad_event_collapsed";
    public static final String EXPANDED = "ad_event_expanded";
    public static final String FAILED = "ad_event_failed";
    public static final String FULLSCREEN_CLOSED = "ad_event_fullscreen_closed";
    public static final String FULLSCREEN_SHOWN = "ad_event_fullscreen_shown";
    public static final String IMPRESSION = "ad_event_impression";
    public static final String LOADED = "ad_event_loaded";

    // After-call screen
    public static final String BLOCK_CLICK = "aftercall_block_click";
    /**
     * Each _EXT value is its base value with the suffix _ext and is a separate event next to the
     * base one; MANUAL_SETTINGS_CLICK and SETTINGS_CLICK have no _EXT form.
     */
    public static final String BLOCK_CLICK_EXT = "aftercall_block_click_ext";
    public static final String CALL_CLICK = "aftercall_call_click";
    public static final String CALL_CLICK_EXT = "aftercall_call_click_ext";
    public static final String EDIT_CLICK = "aftercall_edit_click";
    public static final String EDIT_CLICK_EXT = "aftercall_edit_click_ext";
    public static final String MANUAL_SETTINGS_CLICK = "aftercall_manual_settings_click";
    public static final String SAVE_CLICK = "aftercall_save_click";
    public static final String SAVE_CLICK_EXT = "aftercall_save_click_ext";
    public static final String SETTINGS_CLICK = "aftercall_settings_click";
    public static final String SMS_CLICK = "aftercall_sms_click";
    public static final String SMS_CLICK_EXT = "aftercall_sms_click_ext";
    public static final String UNBLOCK_CLICK = "aftercall_unblock_click";
    public static final String UNBLOCK_CLICK_EXT = "aftercall_unblock_click_ext";

    // Call window (WIC)
    public static final String REMINDER_CANCELLED = "wic_reminder_cancelled";
    /**
     * The Java names of the reminder and SMS constants in this group have no WIC_ prefix, but
     * their values start with wic_, so they are not the same events as the after-call SMS_CLICK or
     * the permission SMS_ constants.
     */
    public static final String REMINDER_CUSTOM_TIME = "wic_reminder_custom_time";
    public static final String REMINDER_FIVE_MINUTES = "wic_reminder_five_minutes";
    public static final String REMINDER_ONE_HOUR = "wic_reminder_one_hour";
    public static final String REMINDER_THIRTY_MINUTES = "wic_reminder_thirty_minutes";
    public static final String SMS_CANCELLED = "wic_sms_cancelled";
    public static final String SMS_CUSTOM_MESSAGE = "wic_sms_custom_message";
    public static final String SMS_QUICK_REPLY_FIRST = "wic_sms_quick_reply_first";
    public static final String SMS_QUICK_REPLY_SECOND = "wic_sms_quick_reply_second";
    public static final String SMS_QUICK_REPLY_THIRD = "wic_sms_quick_reply_third";
    /**
     * Button clicks in the call window carry the WIC_ prefix in both the constant name and its
     * value.
     */
    public static final String WIC_HANGUP_CLICK = "wic_hangup_click";
    public static final String WIC_MUTE_CLICK = "wic_mute_click";
    public static final String WIC_REMINDER_CLICK = "wic_reminder_click";
    public static final String WIC_SMS_CLICK = "wic_sms_click";

    // Opt-in
    public static final String OPTIN_ACCEPTED = "optin_accepted";
    /**
     * The _IN_SETTINGS variants are separate events from OPTIN_ACCEPTED and OPTIN_DECLINED, and
     * OPTIN_BACK_PRESSED has no settings form.
     */
    public static final String OPTIN_ACCEPTED_IN_SETTINGS = "optin_accepted_in_settings";
    public static final String OPTIN_BACK_PRESSED = "optin_back_pressed";
    public static final String OPTIN_DECLINED = "optin_declined";
    public static final String OPTIN_DECLINED_IN_SETTINGS = "optin_declined_in_settings";

    // Permissions (status 0 granted, 1 denied, 2 denied forever)
    public static final String CONTACTS_DENIED = "permission_contacts_denied";
    /**
     * Names follow the pattern permission, then status, with values of the form permission_, the
     * permission, then the status, for contacts, location, phone and SMS.
     */
    public static final String CONTACTS_DENIED_FOREVER = "permission_contacts_denied_forever";
    public static final String CONTACTS_GRANTED = "permission_contacts_granted";
    public static final String LOCATION_DENIED = "permission_location_denied";
    public static final String LOCATION_DENIED_FOREVER = "permission_location_denied_forever";
    public static final String LOCATION_GRANTED = "permission_location_granted";
    public static final String PHONE_DENIED = "permission_phone_denied";
    public static final String PHONE_DENIED_FOREVER = "permission_phone_denied_forever";
    public static final String PHONE_GRANTED = "permission_phone_granted";
    /**
     * The SETTINGS_ variants repeat the contacts, location and phone results under a
     * permission_settings_ value; SMS has no settings form.
     */
    public static final String SETTINGS_CONTACTS_DENIED = "permission_settings_contacts_denied";
    public static final String SETTINGS_CONTACTS_DENIED_FOREVER = "permission_settings_contacts_denied_forever";
    public static final String SETTINGS_CONTACTS_GRANTED = "permission_settings_contacts_granted";
    public static final String SETTINGS_LOCATION_DENIED = "permission_settings_location_denied";
    public static final String SETTINGS_LOCATION_DENIED_FOREVER = "permission_settings_location_denied_forever";
    public static final String SETTINGS_LOCATION_GRANTED = "permission_settings_location_granted";
    public static final String SETTINGS_PHONE_DENIED = "permission_settings_phone_denied";
    public static final String SETTINGS_PHONE_DENIED_FOREVER = "permission_settings_phone_denied_forever";
    public static final String SETTINGS_PHONE_GRANTED = "permission_settings_phone_granted";
    public static final String SMS_DENIED = "permission_sms_denied";
    public static final String SMS_DENIED_FOREVER = "permission_sms_denied_forever";
    public static final String SMS_GRANTED = "permission_sms_granted";
}
