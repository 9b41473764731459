/*
 * Tests a field against a list of values. addTo binds each value in turn with the field's SQL type
 * and returns the next free index. toString writes the field name, a keyword, and a separator
 * between elements, using two strings decoded once in the static initializer. Both methods read
 * TerminalCriterion.counter; when it is non-zero they handle only the first element, and toString
 * then also flips AbstractEvent.toggleFlag, which BetweenCriterion's constructor reads.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.event.AbstractEvent;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InCriterion
    implements Criterion
{

    /**
     * Only the array reference is checked and kept; its elements are not checked here.
     */
    public InCriterion(Field field, Object values[])
    {
        Assert.notNull(field);
        this.field = field;
        Assert.notNull(values);
        this.values = values;
    }

    public int addTo(PreparedStatement statement, int parameterIndex)
        throws SQLException
    {
        int counter = TerminalCriterion.counter;
        // With counter zero, three values starting at index 1 fill 1, 2 and 3 and return 4. With
        // counter non-zero, only index 1 is bound and 2 is returned. An empty array returns the
        // index unchanged.
        for(int i = 0; i < values.length; i++)
        {
            Object o = values[i];
            statement.setObject(parameterIndex++, o, field.getType());
            // A non-zero shared counter stops after the first value
            if(counter != 0)
                break;
        }

        return parameterIndex;
    }

    public String toString()
    {
        int counter = TerminalCriterion.counter;
        StringBuffer res = new StringBuffer(field.getName());
        res.append(inKeywords[1]);
        for(int i = 0; i < values.length; i++)
        {
            // inKeywords[0] goes between elements, so three values get two separators.
            if(i > 0)
                res.append(inKeywords[0]);
            res.append("");
            // Each call with a non-empty list and a non-zero counter flips the shared flag once,
            // so two such calls restore it.
            if(counter != 0)
            {
                AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
                break;
            }
        }

        res.append("");
        return res.toString();
    }

    private static char[] stringToChars(String string)
    {
        char temp[] = string.toCharArray();
        if(temp.length == 1)
            temp[0] = (char)(temp[0] ^ 0x6a);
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
                j = 121;
                break;

            case 1: // '\001'
                j = 82;
                break;

            case 2: // '\002'
                j = 82;
                break;

            case 3: // '\003'
                j = 89;
                break;

            default:
                j = 106;
                break;
            }
            cloned[i] = (char)(c ^ j);
        }

        return (new String(cloned)).intern();
    }

    private final Field field;
    private final Object values[];
    private static final String inKeywords[];

    static 
    {
        char temp_0[] = stringToChars("");
        char temp_1[] = stringToChars("");
        inKeywords = (new String[] {
            xorToString(temp_0), xorToString(temp_1)
        });
    }
}
