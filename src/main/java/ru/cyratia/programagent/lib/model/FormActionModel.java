package ru.cyratia.programagent.lib.model;

import lombok.Data;

/**
 * Модель кнопки действия в заголовке формы
 */
@Data
public class FormActionModel {

    private String title;

    private String name;

    private String description;

    private String type;

    private String text;
}
