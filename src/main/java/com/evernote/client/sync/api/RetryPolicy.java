/*
 * Decides whether to retry, and the delay for a given retry count.
 */
package com.evernote.client.sync.api;

public interface RetryPolicy {
   boolean shouldRetry();

   int nextDelay(int retryCount);
}
