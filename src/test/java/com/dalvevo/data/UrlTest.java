/*
 * Checks that a URL entry keeps its type and address through toJson and fromJson, and that an
 * empty object gives an empty address.
 */
package com.dalvevo.data;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlTest {
    @Test
    public void jsonRoundTripKeepsTypeAndAddressAndMissingKeysKeepDefaults() throws Exception {
        Url url = Url.fromJson(new JSONObject("{\"type\":\"stats\",\"address\":\"http://127.0.0.1:1/s\"}"));
        Url back = Url.fromJson(Url.toJson(url));
        assertEquals("stats", back.getType());
        assertEquals("http://127.0.0.1:1/s", back.getAddress());
        // A missing address key reads as "", not null.
        assertEquals("", Url.fromJson(new JSONObject("{}")).getAddress());
    }
}
