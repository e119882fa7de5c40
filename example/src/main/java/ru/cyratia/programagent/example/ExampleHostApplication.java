package ru.cyratia.programagent.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

import ru.cyratia.programagent.lib.ProgramAgentLibAutoConfig;

/**
 * A host application: the agent library joins it through @Import, and ExampleHandlers does the
 * host's part.
 */
@SpringBootApplication
@Import(ProgramAgentLibAutoConfig.class)
public class ExampleHostApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleHostApplication.class, args);
    }
}
