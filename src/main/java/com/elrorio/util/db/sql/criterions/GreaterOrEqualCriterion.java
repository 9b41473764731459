/*
 * Compares a field against one value. Parameter binding comes from TerminalCriterion, and toString
 * follows the field name with an operator text decoded once in the static initializer.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.db.sql.Field;

public class GreaterOrEqualCriterion extends TerminalCriterion
{

    public GreaterOrEqualCriterion(Field field, Object value)
    {
        super(field, value);
    }

    public String toString()
    {
        return field.getName() + greaterOrEqualOperator;
    }

    /**
     * Only when the string has exactly one char is that char XORed with a fixed mask; other
     * lengths come back unchanged in a fresh array.
     */
    private static char[] stringToChars(String string)
    {
        char temp[] = string.toCharArray();
        if(temp.length == 1)
            temp[0] = (char)(temp[0] ^ 0x74);
        return temp;
    }

    // Decodes an XOR-masked string with a five-value rolling key
    private static String xorToString(char array[])
    {
        // The result overwrites the passed array, and the key cycles by i mod 5, so index 5 reuses
        // the index-0 key.
        char cloned[] = array;
        int mod = 5;
        for(int i = 0; i < (mod = cloned.length); i++)
        {
            char c = cloned[i];
            int j;
            switch(i % 5)
            {
            case 0: // '\0'
                j = 93;
                break;

            case 1: // '\001'
                j = 121;
                break;

            case 2: // '\002'
                j = 6;
                break;

            case 3: // '\003'
                j = 18;
                break;

            default:
                j = 116;
                break;
            }
            cloned[i] = (char)(c ^ j);
        }

        return (new String(cloned)).intern();
    }

    private static final String greaterOrEqualOperator;

    static 
    {
        char temp[] = stringToChars("");
        greaterOrEqualOperator = xorToString(temp);
    }
}
