// Local stand-in for the Smaato SOMA SDK, not vendor code: written from the project's callers.
package com.smaato.soma.internal.requests.settings;

/**
 * User targeting sent with a banner request.
 */
public class UserSettings {

    public enum Gender {
        UNSET, MALE, FEMALE
    }

    private double latitude;
    private double longitude;
    private Gender userGender = Gender.UNSET;
    private int age;
    private String keywordList;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUserGender(Gender userGender) {
        this.userGender = userGender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setKeywordList(String keywordList) {
        this.keywordList = keywordList;
    }
}
