/*
 * Two cache options holding a cache time of 60 or 0; enum constants are shared, so the setter
 * changes the value for every user.
 */
package com.github.lorsavan.http;

public enum HttpCacheFeature implements HttpFeature{
    hasCache(60),noCache(0);

    private int cache_time;

    HttpCacheFeature(int time){
        this.cache_time = time;
    }

    public int getCache_time() {
        return cache_time;
    }

    public void setCache_time(int cache_time) {
        this.cache_time = cache_time;
    }
}
