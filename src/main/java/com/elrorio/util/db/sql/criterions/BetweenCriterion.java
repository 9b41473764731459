/*
 * Binds a field between two bounds. addTo sets the lower bound and then the upper bound as two
 * consecutive parameters and returns the next free index. toString puts the field name before a
 * keyword that the static initializer decodes once. The constructor also touches state shared
 * across the package: it raises TerminalCriterion.counter by one when AbstractEvent.toggleFlag is
 * set, and InCriterion's toString flips that flag.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.event.AbstractEvent;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BetweenCriterion
    implements Criterion
{

    public BetweenCriterion(Field field, Object lowerBound, Object upperBound)
    {
        // The counter is read before the checks and written back only under the flag, so each
        // construction with the flag set adds exactly one to the value seen on entry.
        int counter = TerminalCriterion.counter;
        Assert.notNull(field);
        this.field = field;
        Assert.notNull(lowerBound);
        this.lowerBound = lowerBound;
        Assert.notNull(upperBound);
        this.upperBound = upperBound;
        // Bump the shared counter while the event flag is set
        if(AbstractEvent.toggleFlag)
        {
            counter++;
            TerminalCriterion.counter = counter;
        }
    }

    public int addTo(PreparedStatement statement, int parameterIndex)
        throws SQLException
    {
        // No SQL type is passed here, so the driver maps each bound object by its Java type.
        // Starting at index 3, this fills 3 and 4 and returns 5.
        statement.setObject(parameterIndex++, lowerBound);
        statement.setObject(parameterIndex++, upperBound);
        return parameterIndex;
    }

    public String toString()
    {
        return field.getName() + betweenKeyword;
    }

    private static char[] stringToChars(String string)
    {
        char temp[] = string.toCharArray();
        if(temp.length == 1)
            temp[0] = (char)(temp[0] ^ 0x75);
        return temp;
    }

    // Decodes an XOR-masked string with a five-value rolling key
    private static String xorToString(char array[])
    {
        char cloned[] = array;
        int mod = 5;
        for(int i = 0; i < (mod = cloned.length); i++)
        {
            char c = cloned[i];
            int j;
            switch(i % 5)
            {
            case 0: // '\0'
                j = 47;
                break;

            case 1: // '\001'
                j = 81;
                break;

            case 2: // '\002'
                j = 59;
                break;

            case 3: // '\003'
                j = 15;
                break;

            default:
                j = 117;
                break;
            }
            cloned[i] = (char)(c ^ j);
        }

        return (new String(cloned)).intern();
    }

    private final Field field;
    private final Object lowerBound;
    private final Object upperBound;
    private static final String betweenKeyword;

    static 
    {
        char temp[] = stringToChars("");
        betweenKeyword = xorToString(temp);
    }
}
