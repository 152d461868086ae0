package core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.dalvevo.ESDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Targeting values for the ad adaptors: the device's last known location and the age and
 * marital status from the host's targeting options.
 */
public class UserInfoUtils {

    private static final String TAG = "UserInfoUtils";
    /** Birth dates are read in these forms, first match wins. */
    private static final String[] BIRTHDAY_FORMATS = {"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "yyyyMMdd"};

    /** Newest last known fix of the network or GPS provider; null without location permission. */
    public static Location getLastKnownLocation(Context context) {
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.w(TAG, "no location permission", e);
        }
        return best;
    }

    /** Null for an empty or unreadable date. */
    public static Calendar parseBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return null;
        }
        for (String format : BIRTHDAY_FORMATS) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setLenient(false);
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateFormat.parse(birthday));
                return calendar;
            } catch (ParseException e) {
                // try the next form
            }
        }
        Logger.d(TAG, "birthday not readable: " + birthday);
        return null;
    }

    /** Full years since the birthday; -1 when unknown. */
    public static int getAge(Calendar birthday) {
        if (birthday == null) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? -1 : age;
    }

    /** The host's MaritalStatus option, or null. */
    public static String getMaritalStatus(Context context) {
        return SdkManager.getInstance(context).getTargetingData().get(ESDK.TargetingOption.MaritalStatus.name());
    }
}
