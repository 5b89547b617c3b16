/*
 * Pushes 14 requests into the singleton loader's large queue and then switches to the small queue.
 * It expects the 12 newest back, newest first, and the two oldest dropped.
 */
package com.evernote.food.photo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

  @Test
  public void smallerQueueKeepsTheNewestRequestsInOrder() {
    ImageLoader loader = ImageLoader.getInstance();
    loader.useLargeQueue();
    ImageRequest[] requests = new ImageRequest[14];
    for (int i = 0; i < requests.length; i++) {
      requests[i] = new ImageRequest(null, null, null, i, null, null);
      loader.queue.push(requests[i]);
    }

    loader.useSmallQueue();

    // Popping from 13 down to 2 is 12 requests in reverse push order; the next pop is null, so
    // requests 0 and 1 are gone.
    for (int i = 13; i >= 2; i--) {
      assertSame(requests[i], loader.queue.pop());
    }
    assertNull(loader.queue.pop());
  }
}
