/*
 * Carries one progress bar's name, description, running flag and progress value.
 */
package ru.cyratia.programagent.lib.model;

import lombok.Data;

/**
 * Модель прогресс-бара
 */
@Data
public class ProgressBarModel {

    private String name;

    private String description;

    private Boolean isProcessing;

    private float progress;
}
