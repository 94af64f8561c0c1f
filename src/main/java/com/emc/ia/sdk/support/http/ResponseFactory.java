package com.emc.ia.sdk.support.http;

/**
 * Interface for a factory for creating responses of generic type T.
 * @param <T> The type of the response to create.
 */
public interface ResponseFactory<T> {
	
	/**
	 * Generates a response.
	 * @param response The response from the REST service.
	 * @param release A method closing the response when called.
	 * @return The new response.
	 */
	T create(Response response, Runnable release);
}
