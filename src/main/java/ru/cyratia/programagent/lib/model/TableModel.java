package ru.cyratia.programagent.lib.model;

import lombok.Data;

/**
 * Модель таблицы; headers and rows stay null in previews.
 */
@Data
public class TableModel {

    private String name;

    private String title;

    private String description;

    private String[] headers;

    private Object[][] rows;
}
