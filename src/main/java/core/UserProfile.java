package core;

/**
 * Targeting values the host app gave through ESDK.setTargetingOptions, read by the ad adaptors.
 */
public class UserProfile {

    /** "male", "female" or other text. */
    public String gender;
    /** As the host gave it; parsed by UserInfoUtils.parseBirthday. */
    public String birthday;
    /** Comma-separated. */
    public String keywords;
}
