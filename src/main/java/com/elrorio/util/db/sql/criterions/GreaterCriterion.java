/*
 * Compares a field against one value. TerminalCriterion does the binding, and toString appends an
 * operator text, decoded once in the static initializer, after the field name.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.db.sql.Field;

public class GreaterCriterion extends TerminalCriterion
{
    public GreaterCriterion(Field field, Object value)
    {
        super(field, value);
    }

    public String toString()
    {
        return field.getName() + greaterOperator;
    }

    /**
     * A one-character string has its single char XORed with a fixed mask; any other length is
     * returned as a fresh, unchanged array.
     */
    private static char[] stringToChars(String string)
    {
        char temp[] = string.toCharArray();
        if(temp.length == 1)
            temp[0] = (char)(temp[0] ^ 0x34);
        return temp;
    }

    // Decodes an XOR-masked string with a five-value rolling key
    private static String xorToString(char array[])
    {
        // Writes back into the given array instead of a copy, choosing the key by i mod 5, so
        // position 6 uses the index-1 key.
        char cloned[] = array;
        int mod = 5;
        for(int i = 0; i < (mod = cloned.length); i++)
        {
            char c = cloned[i];
            int j;
            switch(i % 5)
            {
            case 0: // '\0'
                j = 10;
                break;

            case 1: // '\001'
                j = 50;
                break;

            case 2: // '\002'
                j = 67;
                break;

            case 3: // '\003'
                j = 4;
                break;

            default:
                j = 52;
                break;
            }
            cloned[i] = (char)(c ^ j);
        }

        return (new String(cloned)).intern();
    }

    private static final String greaterOperator;

    static 
    {
        char temp[] = stringToChars("");
        greaterOperator = xorToString(temp);
    }
}
