/*
 * Combines two criteria into one. addTo delegates to the left criterion and then the right,
 * passing the parameter index through both. toString joins their texts around a connector that the
 * static initializer decodes once through stringToChars and xorToString.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.db.sql.Criterion;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class AndCriterion
    implements Criterion
{

    /**
     * Both operands go through Assert.notNull before being stored, and the fields are final, so
     * the pair is fixed for the object's life.
     */
    public AndCriterion(Criterion leftCriterion, Criterion rightCriterion)
    {
        Assert.notNull(leftCriterion);
        this.leftCriterion = leftCriterion;
        Assert.notNull(rightCriterion);
        this.rightCriterion = rightCriterion;
    }

    public int addTo(PreparedStatement statement, int parameterIndex)
        throws SQLException
    {
        // Left binds first so its placeholders get the lower indexes, matching its place before
        // the connector in toString. For example, an EqualCriterion on the left binds index 1 and
        // returns 2; a BetweenCriterion on the right then binds 2 and 3, and 4 is returned.
        parameterIndex = leftCriterion.addTo(statement, parameterIndex);
        return rightCriterion.addTo(statement, parameterIndex);
    }

    public String toString()
    {
        StringBuffer result = (new StringBuffer("")).append(leftCriterion);
        result.append(connector);
        result.append(rightCriterion);
        result.append("");
        return result.toString();
    }

    /**
     * Only a one-character string is changed, by one XOR with a fixed mask; strings of other
     * lengths come back as a fresh array, unchanged.
     */
    private static char[] stringToChars(String string)
    {
        char temp[] = string.toCharArray();
        if(temp.length == 1)
            temp[0] = (char)(temp[0] ^ 1);
        return temp;
    }

    // Decodes an XOR-masked string with a five-value rolling key
    private static String xorToString(char array[])
    {
        // The array is written in place rather than copied, and position i uses key i mod 5, so
        // index 5 reuses the index-0 key.
        char cloned[] = array;
        int mod = 5;
        for(int i = 0; i < (mod = cloned.length); i++)
        {
            char c = cloned[i];
            int j;
            switch(i % 5)
            {
            default:
                j = 1;
                break;

            case 0: // '\0'
                j = 73;
                break;

            case 1: // '\001'
                j = 6;
                break;

            case 2: // '\002'
                j = 37;
                break;

            case 3: // '\003'
                j = 59;
                break;
            }
            cloned[i] = (char)(c ^ j);
        }

        return (new String(cloned)).intern();
    }

    private final Criterion leftCriterion;
    private final Criterion rightCriterion;
    private static final String connector;

    static 
    {
        char temp[] = stringToChars("");
        connector = xorToString(temp);
    }
}
