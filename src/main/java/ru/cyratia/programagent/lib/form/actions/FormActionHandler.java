/*
 * Describes a named form action with display text and a type, and receives submitted text through
 * processingText.
 */
package ru.cyratia.programagent.lib.form.actions;

public interface FormActionHandler {

    String getTitle();

    String getName();

    String getDescription();

    String getType();

    String getText();

    void processingText(String text);

}
