/*
 * Replaces the default cache manager with one that creates a TimeCacheSpringMap for each cache
 * name on first use.
 */
package ru.cyratia.programagent.lib.config;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.cyratia.programagent.lib.util.TimeCacheSpringMap;

@Configuration
public class CacheConfig {

    /**
     * Spring's caching looks up the name cacheManager by default, and Boot's auto-configured
     * manager steps aside when this bean exists.
     */
    @Bean(value = "cacheManager")
    public CacheManager createCacheManager() {
        return new ConcurrentMapCacheManager(){
            @Override
            @NotNull
            protected Cache createConcurrentMapCache(@NotNull final String name) {
                // Every cache name gets the same arguments, 500 and milliseconds, so caches cannot
                // be tuned one by one here.
                return new TimeCacheSpringMap(name, 500, TimeUnit.MILLISECONDS);
            }
        };
    }

}
