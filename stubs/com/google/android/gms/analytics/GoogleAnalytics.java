// Local stand-in for Google Analytics, not vendor code: written from the project's callers.
package com.google.android.gms.analytics;

/**
 * Only used as a field type; the project makes no calls on it.
 */
public class GoogleAnalytics {
}
