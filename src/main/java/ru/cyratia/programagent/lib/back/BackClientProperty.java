/*
 * Holds the back-end client settings bound from the program-agent.client prefix. It logs them once
 * after binding.
 */
package ru.cyratia.programagent.lib.back;

import jakarta.annotation.PostConstruct;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("program-agent.client")
@Getter
@Setter
@ToString
@Slf4j
public class BackClientProperty {

    private String host;

    private String myHost;

    /**
     * Excluded so that the toString logged at startup never prints the configured token.
     */
    @ToString.Exclude
    private String token;

    private Long timeDelaySend;

    @PostConstruct
    public void init(){
        log.info("Data programAgent: "+ this);
    }

}
