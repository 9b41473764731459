package com.elrorio.util.db.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A condition of a WHERE clause. Its {@link #toString()} is the SQL text with a placeholder
 * for each value; {@link #addTo} binds those values in the same order.
 */
public interface Criterion {

    /**
     * Binds the values of this criterion to the statement.
     *
     * @param statement      statement to bind to
     * @param parameterIndex index of the first parameter to bind
     * @return the index of the next free parameter
     * @throws SQLException on errors
     */
    int addTo(PreparedStatement statement, int parameterIndex) throws SQLException;
}
