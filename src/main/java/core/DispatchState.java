package core;

/**
 * Send state of one stored stats row, kept by DispatchTracker.
 */
public enum DispatchState {
    STATUS_PENDING,
    STATUS_DISPATCHED,
    STATUS_COMPLETED
}
