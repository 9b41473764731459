/*
 * Joins two criteria into one. addTo lets the left criterion bind its parameters and then the
 * right, handing the running index from one to the other. toString places an operator text,
 * decoded once in the static initializer, between the two sides' texts.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.db.sql.Criterion;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OrCriterion
    implements Criterion
{

    /**
     * Neither side may fail Assert.notNull, and both are final, so the operands cannot change
     * after construction.
     */
    public OrCriterion(Criterion leftCriterion, Criterion rightCriterion)
    {
        Assert.notNull(leftCriterion);
        this.leftCriterion = leftCriterion;
        Assert.notNull(rightCriterion);
        this.rightCriterion = rightCriterion;
    }

    public int addTo(PreparedStatement statement, int parameterIndex)
        throws SQLException
    {
        // The binding order must match the text order in toString, where the left side comes
        // first. For example, with an InCriterion of two values on the left and counter zero,
        // binding from 1 fills 1 and 2; a TerminalCriterion subclass on the right then fills 3,
        // and 4 is returned.
        parameterIndex = leftCriterion.addTo(statement, parameterIndex);
        return rightCriterion.addTo(statement, parameterIndex);
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer("");
        result.append(leftCriterion);
        result.append(orOperator);
        result.append(rightCriterion);
        result.append("");
        return result.toString();
    }

    private static char[] stringToChars(String string)
    {
        char temp[] = string.toCharArray();
        if(temp.length == 1)
            temp[0] = (char)(temp[0] ^ 0x46);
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
                j = 34;
                break;

            case 1: // '\001'
                j = 45;
                break;

            case 2: // '\002'
                j = 64;
                break;

            case 3: // '\003'
                j = 65;
                break;

            default:
                j = 70;
                break;
            }
            cloned[i] = (char)(c ^ j);
        }

        return (new String(cloned)).intern();
    }

    private final Criterion leftCriterion;
    private final Criterion rightCriterion;
    private static final String orOperator;

    static 
    {
        char temp[] = stringToChars("");
        orOperator = xorToString(temp);
    }
}
