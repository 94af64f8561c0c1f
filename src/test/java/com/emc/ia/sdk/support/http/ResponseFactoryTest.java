package com.emc.ia.sdk.support.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * A caller's ResponseFactory is handed the response and the action that releases it.
 */
public class ResponseFactoryTest {

  @Test
  public void callerFactoryGetsResponseAndRelease() {
    AtomicInteger released = new AtomicInteger();
    Response response = new Response() { };
    ResponseFactory<Response> factory = (given, release) -> {
      release.run();
      return given;
    };

    assertSame(response, factory.create(response, released::incrementAndGet));
    assertEquals(1, released.get());
  }
}
