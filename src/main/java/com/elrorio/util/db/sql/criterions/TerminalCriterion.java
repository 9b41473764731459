/*
 * Base for criteria that bind one value: addTo sets that value at the given index with the field's
 * SQL type and returns the index plus one.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class TerminalCriterion
    implements Criterion
{
  /**
   * Shared by all instances and classes in the package: BetweenCriterion raises it, and
   * InCriterion reads it.
   */
  public static int counter;

    protected TerminalCriterion(Field field, Object value)
    {
        Assert.notNull(field);
        this.field = field;
        Assert.notNull(value);
        this.value = value;
    }

    public int addTo(PreparedStatement statement, int parameterIndex)
        throws SQLException
    {
        statement.setObject(parameterIndex++, value, field.getType());
        return parameterIndex;
    }

    protected final Field field;
    protected final Object value;
}
