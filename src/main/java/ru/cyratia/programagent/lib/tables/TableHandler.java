/*
 * Supplies a named table's title, description, column headers and row data.
 */
package ru.cyratia.programagent.lib.tables;

public interface TableHandler {
    String name();
    String title();
    String description();

    String[] headers();

    Object[][] rows();
}
