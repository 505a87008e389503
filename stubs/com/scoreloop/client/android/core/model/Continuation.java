/*
 * Stand-in for the Scoreloop SDK's Continuation, which no registry serves: the callback that
 * receives an answer, or the exception that stopped it.
 */
package com.scoreloop.client.android.core.model;

public interface Continuation<T> {

	void withValue(T value, Exception exception);
}
