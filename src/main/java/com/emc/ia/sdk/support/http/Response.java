package com.emc.ia.sdk.support.http;

/**
 * A response from the REST service, handed to {@link ResponseFactory#create(Response, Runnable)}.
 */
public interface Response {
}
