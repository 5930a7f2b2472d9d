package com.torvito;

/**
 * Receives the result of an {@link AdRequest} on the main thread.
 */
public interface ResponseInterface {

	void onResponse(AdResult response);
}
