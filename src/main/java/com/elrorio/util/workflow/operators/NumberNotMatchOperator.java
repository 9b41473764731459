/*
 * Returns Boolean.TRUE when the left operand's full text fails to match the regular expression
 * taken from the right operand's text. It returns FALSE when the text matches or either operand is
 * null. The display symbol is decoded once, when the class is initialised, through toKeyedChars
 * followed by unmaskToString.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

import java.util.regex.Pattern;

@SuppressObfuscation
public final class NumberNotMatchOperator
        extends BinaryFunction<Object, Object, Object>
{

    @Override
    public Object evaluate(Object obj1, Object obj2)
    {
        // Null gives FALSE, not TRUE, so the negation below does not apply to missing operands.
        if(obj1 == null || obj2 == null)
            return Boolean.FALSE;

        // The pattern is recompiled on every call, and bad syntax throws PatternSyntaxException
        // instead of returning a result.
        Pattern pattern = Pattern.compile(obj2.toString());
        // The negated whole-string match means 500 against "5\d" gives TRUE, since only "50" would
        // match, and 500 against "5\d+" gives FALSE.
        return !pattern.matcher(obj1.toString()).matches() ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;

        // Equality depends only on the exact runtime class, because no fields exist.
        if(obj == null || getClass() != obj.getClass())
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        return operatorSymbol;
    }

    /**
     * Initialised once from the array that toKeyedChars returns, after unmaskToString has decoded
     * it in place.
     */
    private static final String operatorSymbol = unmaskToString(toKeyedChars(""));

    private static char[] toKeyedChars(String str)
    {
        char[] ca = str.toCharArray();
        // Only a one-char array is changed, XORed with 0x6f, the key that unmaskToString uses at
        // index 4.
        if(ca.length == 1)
            ca[0] = (char)(ca[0] ^ 0x6f);
        return ca;
    }

    // XORs each char with a key cycling over five values
    private static String unmaskToString(char[] ca)
    {
        // Because counter rises exactly with i, the output overwrites the input array position by
        // position.
        int counter = 0;
        for(int i = 0, length = ca.length; i < length; i++)
            switch(i % 5)
            {
            case 0:
                // The key is chosen by i % 5: 0x22, 0x71, 0x3e, 0x46, then 0x6f. Index 5 starts
                // again at 0x22.
                ca[counter++] = (char)(ca[i] ^ 0x22);
                break;

            case 1:
                ca[counter++] = (char)(ca[i] ^ 0x71);
                break;

            case 2:
                ca[counter++] = (char)(ca[i] ^ 0x3e);
                break;

            case 3:
                ca[counter++] = (char)(ca[i] ^ 0x46);
                break;

            default:
                ca[counter++] = (char)(ca[i] ^ 0x6f);
                break;
            }

        // intern() yields the canonical pooled copy of the decoded text.
        return (new String(ca)).intern();
    }

}
