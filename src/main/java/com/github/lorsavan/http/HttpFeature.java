package com.github.lorsavan.http;

/**
 * A feature of a request (for example HttpCacheFeature).
 */
public interface HttpFeature {
}
