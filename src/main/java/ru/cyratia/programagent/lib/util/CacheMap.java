/*
 * Provides a Map whose entries expire after a lifetime in milliseconds. Values sit in a
 * ConcurrentHashMap under Key wrappers that carry an absolute expiry instant. Key equality and
 * hashing use only the wrapped key, so lookups build a throwaway Key with lifetime 0 and still
 * find the stored entry. A background sweep scheduled for each instance removes entries whose
 * instant has passed. Reads do not check expiry, so an expired value stays visible until the next
 * sweep.
 */
package ru.cyratia.programagent.lib.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CacheMap<K, V> implements Map<K, V> {
    /**
     * One minimum-priority daemon thread runs the sweeps of every CacheMap, so it does not keep
     * the JVM alive.
     */
    private static final ScheduledExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor((r) -> {
        Thread thread = new Thread(r, "ExecutorCacheMap");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });
    /**
     * Lifetime used by put(key, value), putAll and getElsePut.
     */
    private final long defaultTimeoutMillis;
    private final ConcurrentHashMap<Key<K>, V> mapData;

    public CacheMap(long time) {
        this(time, TimeUnit.MILLISECONDS);
    }

    public CacheMap(long time, TimeUnit timeUnit) {
        this.defaultTimeoutMillis = timeUnit.toMillis(time);
        this.mapData = new ConcurrentHashMap<>();
        // Sweeps every fifth of the timeout in milliseconds, e.g. 10 s gives a 2 s period, and at
        // least every millisecond, as the scheduler rejects period 0.
        long period = Math.max(defaultTimeoutMillis / 5L, 1L);
        EXECUTOR_SERVICE.scheduleAtFixedRate(this::clearProcessing, period, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the clock once per sweep; ConcurrentHashMap's weakly consistent key view lets entries
     * be removed while iterating without an exception.
     */
    private void clearProcessing() {
        long timeCurrent = System.currentTimeMillis();

        for (Key<K> k : mapData.keySet()) {
            // An entry is dead once the current time reaches timeLife; for example, put at t=1000
            // with time 500 is removed by the first sweep at or after t=1500.
            if (!k.isLive(timeCurrent)) {
                mapData.remove(k);
            }
        }
    }

    @Override
    public int size() {
        return mapData.size();
    }

    @Override
    public boolean isEmpty() {
        return mapData.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        // The cast is unchecked, and the probe's lifetime does not matter because Key.equals
        // ignores timeLife.
        return mapData.containsKey(new Key<>((K) key, 0L));
    }

    @Override
    public boolean containsValue(Object value) {
        return mapData.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return mapData.get(new Key<>((K) key, 0L));
    }

    /**
     * Adds a value that lives for the default timeout.
     */
    @Nullable
    @Override
    public V put(K key, V value) {
        return put(key, value, defaultTimeoutMillis);
    }

    /**
     * time is a lifetime in milliseconds counted from now. A zero or negative time makes the entry
     * expire at the next sweep. A null value is ignored, and any existing entry is kept.
     */
    public V put(K key, V value, long time) {
        if (value == null) return null;
        // On an existing key ConcurrentHashMap keeps the old Key, so that Key is removed first and
        // the new one carries the new lifetime.
        Key<K> k = new Key<>(key, time);
        V old = mapData.remove(k);
        mapData.put(k, value);
        return old;
    }

    @Override
    public V remove(Object key) {
        return mapData.remove(new Key(key, 0L));
    }

    @Override
    public void putAll(@NotNull Map<? extends K, ? extends V> m) {
        // Each entry gets the default lifetime, and entries with null values are skipped by put.
        final Set<? extends Entry<? extends K, ? extends V>> entries = m.entrySet();
        for (Entry<? extends K, ? extends V> entry : entries) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        mapData.clear();
    }

    @NotNull
    @Override
    public Set<K> keySet() {
        // Returns a new set of the unwrapped keys, so changes to it do not reach the cache.
        return mapData.keySet().stream().map(kKey -> kKey.key).collect(Collectors.toSet());
    }

    @NotNull
    @Override
    public Collection<V> values() {
        // A live view of the backing map, so it can still hold expired values that have not yet
        // been swept.
        return mapData.values();
    }

    @NotNull
    @Override
    public Set<Entry<K, V>> entrySet() {
        Set<Entry<K, V>> set = new HashSet<>();
        Set<Entry<Key<K>, V>> entries = mapData.entrySet();

        for (Entry<Key<K>, V> entry : entries) {
            set.add(new Entry<K, V>() {
                // The value is copied into the entry, so setValue changes only this copy and not
                // the cache.
                private V value = entry.getValue();

                @Override
                public K getKey() {
                    return entry.getKey().key;
                }

                @Override
                public V getValue() {
                    return this.value;
                }

                @Override
                public V setValue(V value) {
                    V old = this.value;
                    this.value = value;
                    return old;
                }
            });
        }

        return set;
    }

    /**
     * On a hit, returns the stored value without extending its expiry. On a miss, stores create's
     * result with the default lifetime; a null result is returned without storing anything.
     */
    public V getElsePut(K key, Supplier<V> create) {
        Key<K> k = new Key<>(key, defaultTimeoutMillis);
        V v = mapData.get(k);

        if (v == null) {
            v = create.get();
            if (v == null) return null;
            mapData.put(k, v);
        }

        return v;
    }

    @Override
    public String toString() {
        return "CacheMap(defaultTimeoutMillis=" + defaultTimeoutMillis + ", mapData=" + mapData + ")";
    }

    private final static class Key<K> {
        private final K key;
        private final long timeLife;

        private Key(K key, long timeLife) {
            this.key = key;
            // Stores an absolute instant, for example now=1000 with lifetime 500 gives 1500, which
            // isLive compares against.
            this.timeLife = System.currentTimeMillis() + timeLife;
        }

        boolean isLive(long timeCurrent) {
            return timeCurrent < this.timeLife;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                Key<?> other = (Key) o;
                // timeLife is left out of the comparison so that probe Keys match stored Keys.
                return Objects.equals(this.key, other.key);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return this.key != null ? this.key.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "CacheMap.Key(key=" + this.key + ", timeLife=" + this.timeLife + ")";
        }
    }
}
