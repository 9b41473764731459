package com.elrorio.util.db.sql;

/**
 * A table column: its name and its SQL type (a {@link java.sql.Types} constant).
 */
public class Field {

    public static int counter;

    private final String name;
    private final int type;

    /**
     * type must be a java.sql.Types constant. Insert and Update pass it to setObject when binding
     * values for this field.
     */
    public Field(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
