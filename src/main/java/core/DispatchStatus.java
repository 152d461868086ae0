package core;

/**
 * Result of one dispatch attempt of ESDKStatsCommunicationService, sent back to ESDKStatsReceiver
 * as a Serializable intent extra.
 */
public enum DispatchStatus {
    STATUS_OKAY,
    STATUS_ERROR
}
