/*
 * Tests a field for equality with one value. Binding is inherited from TerminalCriterion, and
 * toString appends an operator text, decoded once in the static initializer, to the field name.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.db.sql.Field;

public class EqualCriterion extends TerminalCriterion
{

    public EqualCriterion(Field field, Object value)
    {
        super(field, value);
    }

    public String toString()
    {
        return field.getName() + equalOperator;
    }

    /**
     * Only a one-character string is altered, by XOR with a fixed mask; other lengths return as a
     * fresh, unchanged array.
     */
    private static char[] stringToChars(String string)
    {
        char temp[] = string.toCharArray();
        if(temp.length == 1)
            temp[0] = (char)(temp[0] ^ 0x7b);
        return temp;
    }

    // Decodes an XOR-masked string with a five-value rolling key
    private static String xorToString(char array[])
    {
        // The array is written in place, and position i uses key i mod 5, so index 5 reuses the
        // index-0 key.
        char cloned[] = array;
        int mod = 5;
        for(int i = 0; i < (mod = cloned.length); i++)
        {
            char c = cloned[i];
            int j;
            switch(i % 5)
            {
            case 0: // '\0'
                j = 106;
                break;

            case 1: // '\001'
                j = 45;
                break;

            case 2: // '\002'
                j = 126;
                break;

            case 3: // '\003'
                j = 88;
                break;

            default:
                j = 123;
                break;
            }
            cloned[i] = (char)(c ^ j);
        }

        return (new String(cloned)).intern();
    }

    private static final String equalOperator;

    static 
    {
        char temp[] = stringToChars("");
        equalOperator = xorToString(temp);
    }
}
