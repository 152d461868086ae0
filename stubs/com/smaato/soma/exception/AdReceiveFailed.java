// Local stand-in for the Smaato SOMA SDK, not vendor code: written from the project's callers.
package com.smaato.soma.exception;

public class AdReceiveFailed extends RuntimeException {
}
