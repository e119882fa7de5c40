/*
 * Describes a progress source; ProgressBarServiceImpl reads these four values into a model.
 */
package ru.cyratia.programagent.lib.progressbar;

/**
 * Обработчик прогресс-бара
 */

public interface ProgressBarHandler {

    /**
     * Used as the registry key, so a later handler with the same name replaces the earlier one.
     */
    String name();

    String description();

    boolean isProcessing();

    float progress();
}
