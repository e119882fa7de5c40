/*
 * Carries a notification's title, description and priority; Lombok generates accessors, both
 * constructors, a builder and toString, and BackClientServiceImpl fills it through the builder.
 */
package ru.cyratia.programagent.lib.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Модель нового оповещения
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class NewNotificationModel {

    /**
     * Название
     */
    private String title;

    /**
     * описание
     */
    private String description;

    /**
     * приоритет
     */
    private Priority priority;

    /**
     * BackClientServiceImpl.newNotification passes the caller's value into the builder unchanged.
     */
    public enum Priority {
        HIGH, MEDIUM, LOW
    }
}
