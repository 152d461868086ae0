// Local stand-in for Flurry, not vendor code: written from the project's callers.
package com.flurry.android.ads;

/**
 * Targeting sent with a native ad request.
 */
public class FlurryAdTargeting {

    private float latitude;
    private float longitude;
    private FlurryGender gender;
    private int age;

    public void setLocation(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setGender(FlurryGender gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
