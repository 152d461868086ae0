// Local stand-in for the Smaato SOMA SDK, not vendor code: written from the project's callers.
package com.smaato.soma;

/**
 * The object that fetched a banner; passed to listeners with the result.
 */
public interface AdDownloaderInterface {
}
