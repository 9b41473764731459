/*
 * Returns Boolean.TRUE when the operands' texts differ even with case ignored, and FALSE when they
 * match or either is null. The display symbol is built once, when the class is initialised, via
 * toKeyedChars and then unmaskToString.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

@SuppressObfuscation
public final class StringNotEqualOperator
        extends BinaryFunction<Object, Object, Object>
{

    @Override
    public Object evaluate(Object obj1, Object obj2)
    {
        // Null gives FALSE, so a missing operand is not reported as unequal.
        if(obj1 == null || obj2 == null)
            return Boolean.FALSE;

        // "ABC" and "abc" are treated as equal, so the result is FALSE. "ABC" and "abd" give TRUE.
        return !obj1.toString().equalsIgnoreCase(obj2.toString()) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;

        // Stateless, so equality depends only on the exact class.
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
     * Initialised once from the array that toKeyedChars produces, after unmaskToString has decoded
     * it in place.
     */
    private static final String operatorSymbol = unmaskToString(toKeyedChars(""));

    private static char[] toKeyedChars(String str)
    {
        char[] ca = str.toCharArray();
        // Only a single-char array is altered, XORed with 0x52, which is also the key
        // unmaskToString uses at index 4.
        if(ca.length == 1)
            ca[0] = (char)(ca[0] ^ 0x52);
        return ca;
    }

    // XORs each char with a key cycling over five values
    private static String unmaskToString(char[] ca)
    {
        // counter moves in lockstep with i, so the array is rewritten in place without a second
        // buffer.
        int counter = 0;
        for(int i = 0, length = ca.length; i < length; i++)
            switch(i % 5)
            {
            case 0:
                // Keys by i % 5 are 0x2e, 0x60, 0xe, 0x2b and 0x52. Index 8 therefore uses 0x2b.
                ca[counter++] = (char)(ca[i] ^ 0x2e);
                break;

            case 1:
                ca[counter++] = (char)(ca[i] ^ 0x60);
                break;

            case 2:
                ca[counter++] = (char)(ca[i] ^ 0xe);
                break;

            case 3:
                ca[counter++] = (char)(ca[i] ^ 0x2b);
                break;

            default:
                ca[counter++] = (char)(ca[i] ^ 0x52);
                break;
            }

        // intern() returns the pooled canonical instance of the decoded text.
        return (new String(ca)).intern();
    }

}
