package com.elrorio.util.db.sql;

/**
 * A database table: its name and its columns.
 */
public interface Table {

    String getName();

    /**
     * The table's columns, each with its name and JDBC type.
     */
    Field[] getFields();
}
