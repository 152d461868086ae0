// Local stand-in for Google Mobile Ads, not vendor code: written from the project's callers.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An ad request with targeting: location, gender (0 unknown, 1 male, 2 female), birthday,
 * keywords and network extras.
 */
public class PublisherAdRequest {

    private Location location;
    private int gender;
    private Date birthday;
    private final List<String> keywords = new ArrayList<String>();
    private AdMobExtras networkExtras;

    public static class Builder {

        private final PublisherAdRequest request = new PublisherAdRequest();

        public Builder setLocation(Location location) {
            request.location = location;
            return this;
        }

        public Builder setGender(int gender) {
            request.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            request.birthday = birthday;
            return this;
        }

        public Builder addKeyword(String keyword) {
            request.keywords.add(keyword);
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras networkExtras) {
            request.networkExtras = networkExtras;
            return this;
        }

        public PublisherAdRequest build() {
            return request;
        }
    }
}
