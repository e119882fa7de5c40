/*
 * A Lombok data holder with four double memory figures, each set separately.
 */
package ru.cyratia.programagent.lib.model;

import lombok.Data;

/**
 * Память JVM в MiB
 */
@Data
public class ServerMemoryJVM {

    private double used;

    private double max;

    private double total;

    private double nativeMemory;
}
