/*
 * Holds one client re-engagement: a lowercased name, a path prefix, a message, an optional image
 * as bytes, an image id and a validity interval. The constructor normalizes the name and orders
 * the two dates so the start never follows the end, falling back to the widest possible interval
 * when either date is missing. equals and hashCode cover every field and compare the byte array
 * and dates by content.
 */
package com.dalvevo.android.db.dao;

import android.graphics.Color;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class ReEngagementClient {
    private static final String TAG = ReEngagementClient.class.getSimpleName();
    
    /**
     * Parsed once when the class loads; Color.parseColor throws on a malformed string, which would
     * fail class initialization.
     */
    public static final int COLOR_RED = Color.parseColor("#e6443c");
    public static final int COLOR_DARK_RED = Color.parseColor("#c21f27");
    
    private String name;
    private String prefixPath;
    
    private String message;
    private byte[] bitmapAsByteArray;
    private int imageId;
    /**
     * Index 0 is the start and index 1 the end; every constructor path fills both slots.
     */
    private final Date[] dateInterval = new Date[2];
    
    
    public ReEngagementClient(String name,
                              String prefixPath,
                              String message,
                              byte[] bitmapAsByteArray,
                              int imageId,
                              Date startDate,
                              Date endDate) {
        
        // Lowercasing with the English locale keeps the result the same across device locales, for
        // example avoiding the dotless i of Turkish; a null name stays null.
        if (name != null) {
            this.name = name.toLowerCase(Locale.ENGLISH);
        }
        this.prefixPath = prefixPath;
        this.message = message;
        this.bitmapAsByteArray = bitmapAsByteArray;
        this.imageId = imageId;
        
        // Swaps reversed dates: a start of 10 ms and an end of 5 ms are stored as [5, 10].
        if (startDate != null && endDate != null) {
            if (startDate.getTime() <= endDate.getTime()) {
                this.dateInterval[0] = startDate;
                this.dateInterval[1] = endDate;
            }
            else {
                this.dateInterval[0] = endDate;
                this.dateInterval[1] = startDate;
            }
        }
        else {
            // A missing start or end discards both dates, leaving an interval from the earliest to
            // the latest representable Date, so it contains any date.
            dateInterval[0] = new Date(Long.MIN_VALUE);
            dateInterval[1] = new Date(Long.MAX_VALUE);
        }
        
    }
    
    public String getName() {
        return name;
    }
    
    public String getPrefixPath() {
        return prefixPath;
    }
    
    public String getMessage() {
        return message;
    }
    
    public byte[] getBitmapAsByteArray() {
        return bitmapAsByteArray;
    }
    
    public int getImageId() {
        return imageId;
    }
    
    public Date getStartDate() {
        return dateInterval[0];
    }
    
    public Date getEndDate() {
        return dateInterval[1];
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        ReEngagementClient that = (ReEngagementClient) o;
        
        // The null-safe checks treat two null strings as equal, and Arrays.equals compares the
        // image bytes and both Date entries by content rather than by reference.
        return imageId == that.imageId
                && !(name != null ? !name.equals(that.name) : that.name != null)
                && !(prefixPath != null ? !prefixPath.equals(that.prefixPath) : that.prefixPath != null)
                && !(message != null ? !message.equals(that.message) : that.message != null)
                && Arrays.equals(bitmapAsByteArray, that.bitmapAsByteArray)
                && Arrays.equals(dateInterval, that.dateInterval);
        
    }
    
    @Override
    public int hashCode() {
        // Combines the same six fields that equals compares, using the usual multiply-by-31
        // scheme, so equal objects get equal hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (prefixPath != null ? prefixPath.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(bitmapAsByteArray);
        result = 31 * result + imageId;
        result = 31 * result + Arrays.hashCode(dateInterval);
        return result;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReEngagementClient{");
        sb.append("name='").append(name).append('\'');
        sb.append(", prefixPath='").append(prefixPath).append('\'');
        sb.append(", message='").append(message).append('\'');
        // Prints PNG for any non-empty image instead of its bytes, and null for both a missing and
        // an empty array.
        sb.append(", bitmapAsByteArray=").append(bitmapAsByteArray != null && bitmapAsByteArray.length > 0 ? "PNG" : "null");
        sb.append(", imageId='").append(imageId).append('\'');
        sb.append(", dateInterval=").append(Arrays.toString(dateInterval));
        sb.append('}');
        return sb.toString();
    }
}
