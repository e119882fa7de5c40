/*
 * Adapts a CacheMap to Spring's Cache interface so it can back Spring caching under a given name.
 * The delay is converted to milliseconds once at construction, and every read, write and eviction
 * goes straight to that map.
 */
package ru.cyratia.programagent.lib.util;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.springframework.cache.Cache;
import org.springframework.cache.support.SimpleValueWrapper;

public class TimeCacheSpringMap implements Cache {

    private final String name;
    private final CacheMap<Object, Object> cacheMap;

    public TimeCacheSpringMap(String name, long delay, TimeUnit timeUnit) {
        this.name = name;
        this.cacheMap = new CacheMap<>(timeUnit.toMillis(delay));
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Object getNativeCache() {
        return this.cacheMap;
    }

    @Override
    public ValueWrapper get(Object key) {
        Object value = cacheMap.get(key);
        // A null from the map is reported as a miss; a stored value is wrapped so callers can tell
        // it apart from no entry.
        return (value != null ? new SimpleValueWrapper(value) : null);
    }

    @Override
    public <T> T get(Object key, Class<T> type) {
        return (T) cacheMap.get(key);
    }

    @Override
    public <T> T get(Object key, Callable<T> valueLoader) {
        // Checked exceptions from the loader are rethrown wrapped in a RuntimeException, so a
        // failing load reaches the caller unchecked.
        return (T)cacheMap.getElsePut(key, ()->{
            try {
                return valueLoader.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void put(Object key, Object value) {
        cacheMap.put(key, value);
    }

    @Override
    public void evict(Object key) {
        cacheMap.remove(key);
    }

    @Override
    public void clear() {
        this.cacheMap.clear();
    }

}
