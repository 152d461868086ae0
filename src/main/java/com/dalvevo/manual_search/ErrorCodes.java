/*
 * Groups the error codes as public static string constants, so code that reports a failure and
 * code that checks it share the same values.
 */
package com.dalvevo.manual_search;

public class ErrorCodes {

    /**
     * Each constant's value is the same text as its own name, so a logged code such as
     * ERROR_NETWORK reads back directly as the constant it came from.
     */
    public static final String ERROR_PHONENUMBER_NULL = "ERROR_PHONENUMBER_NULL";
    public static final String ERROR_PHONENUMBER_INCORRECT_LENGTH = "ERROR_PHONENUMBER_INCORRECT_LENGTH";

    public static final String ERROR_PHONENUMBER_CONTAINS_ILLEGAL_CHARS = "ERROR_PHONENUMBER_CONTAINS_ILLEGAL_CHARS";
    public static final String ERROR_OPT_IN_NOT_ACCTEPTED = "ERROR_OPT_IN_NOT_ACCTEPTED";
    public static final String ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED = "ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED";
    public static final String ERROR_NETWORK = "ERROR_NETWORK";
    public static final String ERROR_SERVER_NO_RESULT = "ERROR_SERVER_NO_RESULT";
    public static final String ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE = "ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE";
    public static final String ERROR_SERVER_COMM_FAILED = "ERROR_SERVER_COMM_FAILED";
    public static final String ERROR_NEED_PERMISSION_CANT_ASK_AGAIN = "ERROR_NEED_PERMISSION_CANT_ASK_AGAIN";
    public static final String ERROR_NEED_PERMISSION = "ERROR_NEED_PERMISSION";

}
