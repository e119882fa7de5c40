/*
 * Registers every Spring component in this package and its subpackages through a package-wide
 * component scan.
 */
package ru.cyratia.programagent.lib;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@ComponentScan
@Configuration
public class ProgramAgentLibAutoConfig {
}
