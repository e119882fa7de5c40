/*
 * Starts the library as a standalone Spring Boot application. It binds BackClientProperty from
 * configuration and turns on caching and scheduled tasks for the beans it scans.
 */
package ru.cyratia.programagent.lib;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.scheduling.annotation.EnableScheduling;

import ru.cyratia.programagent.lib.back.BackClientProperty;

/**
 * Registers BackClientProperty as a bean bound from configuration, which RetrofitClient takes in
 * its constructor.
 */
@EnableConfigurationProperties(BackClientProperty.class)
@EnableCaching
@EnableScheduling
@SpringBootApplication
public class WdsProgramAgentLibApplication {

    public static void main(String[] args) {
        SpringApplication.run(WdsProgramAgentLibApplication.class, args);
    }

}
