/*
 * Extends the PostgreSQL 9.1 Hibernate dialect to register json, then jsonb, as column types for
 * JDBC Types.OTHER.
 */
package ru.cyratia.programagent.lib.config;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQL91Dialect;

public class WDSDBDialect extends PostgreSQL91Dialect {
    public WDSDBDialect() {
        super();
        this.registerColumnType(Types.OTHER, "json");
        this.registerColumnType(Types.OTHER, "jsonb");
    }
}
