/*
 * Records one event: the screen and action it came from, whether the call was business, incoming
 * or in the phonebook, its date string, data source and phone, and a rating and review. Two
 * constructors cover plain and review events; the plain one leaves review null and rating 0. Bo
 * reads these getters to build the JSON info string and logs toString when inserting.
 */
package com.dalvevo.android.db.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Immutable.
 */
public class EventModel {
    
    /**
     * Screens an event can come from
     */
    public enum Screen {
        /**
         * Screen names are lowercased into the screen= key of Bo's info string, so renaming a
         * constant changes the exported value.
         */
        REDIAL,
        MISSED,
        COMPLETED,
        AUTOSUGGEST,
        SEARCH,
        UNKNOWN
    }
    
    /**
     * Event types
     */
    public enum Action {
        PHONECALL,
        IMPRESSION,
        CALL,
        SAVE,
        REVIEW,
        REENGAGE,
        SPAM
    }
    
    /**
     * The pattern puts colons between year, month and day and uses a 24-hour time, and the US
     * locale keeps the digits the same on every device. The date field itself is held as an
     * already formatted string.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
    private Screen screen;
    private Action action;
    private boolean business;
    private boolean incoming;
    private boolean phonebook;
    private String date;
    private String datasourceId;
    private String phone;
    
    // Only set for reviews
    private String review;
    private int rating;
    
    // For events without a review
    public EventModel(Screen s, boolean business, boolean incoming, boolean phonebook, Action action, String date,
                      String datasourceId, String phone) {
        this.screen = s;
        this.business = business;
        this.phonebook = phonebook;
        this.incoming = incoming;
        this.action = action;
        this.datasourceId = datasourceId;
        this.date = date;
        this.phone = phone;
    }
    
    // For review events
    public EventModel(Screen s, boolean business, boolean incoming, boolean phonebook, Action action, String date,
                      String datasourceId, String phone, int rating, String review) {
        this.screen = s;
        this.business = business;
        this.phonebook = phonebook;
        this.incoming = incoming;
        this.action = action;
        this.datasourceId = datasourceId;
        this.date = date;
        this.rating = rating;
        this.phone = phone;
        this.review = review;
    }
    
    public String getPhone() {
        return phone;
    }
    
    public String getDatasourceId() {
        return datasourceId;
    }
    
    public int getRating() {
        return rating;
    }
    
    public String getDate() {
        return date;
    }
    
    public Screen getScreen() {
        return screen;
    }
    
    public boolean isBusiness() {
        return business;
    }
    
    public boolean isIncoming() {
        return incoming;
    }
    
    public boolean isPhonebook() {
        return phonebook;
    }
    
    public Action getAction() {
        return action;
    }
    
    public String getReview() {
        return review;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("EventModel [screen=").append(screen)
                .append(", action=").append(action)
                .append(", business=").append(business)
                .append(", incoming=").append(incoming)
                .append(", phonebook=").append(phonebook)
                .append(" ,date=").append(getDate())
                .append(" ,datasource_id=").append(datasourceId)
                .append(" ,phone=").append(phone);
        // Rating and review are appended only for REVIEW events, directly after the phone value
        // with no separator; the device's default display language follows the closing bracket.
        if (action == Action.REVIEW) {
            sb.append("rating=").append(rating);
            sb.append("review=").append(review);
        }
        sb.append("]");
        sb.append("Locale=").append(Locale.getDefault().getDisplayLanguage());
        return sb.toString();
    }
    
    
}
