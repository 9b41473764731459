/*
 * Returns Boolean.TRUE when the left operand's text does not contain the right operand's text, and
 * FALSE otherwise. The display symbol is built once, when the class is initialised, by passing a
 * literal through toKeyedChars and then unmaskToString. toString returns that interned result.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

@SuppressObfuscation
public final class NumberNotContainOperator
        extends BinaryFunction<Object, Object, Object>
{

    @Override
    public Object evaluate(Object obj1, Object obj2)
    {
        // Null on either side gives FALSE, so a missing value is never counted as lacking the
        // substring.
        if(obj1 == null || obj2 == null)
            return Boolean.FALSE;

        // indexOf returns -1 only when the text is absent. For example, 1203 with 20 is found at
        // index 1, which gives FALSE.
        return obj1.toString().indexOf(obj2.toString()) < 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;

        // The class is stateless, so every instance of it equals every other.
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
     * The array from toKeyedChars is handed straight to unmaskToString, which rewrites it and
     * wraps it in the String kept here.
     */
    private static final String operatorSymbol = unmaskToString(toKeyedChars(""));

    private static char[] toKeyedChars(String str)
    {
        char[] ca = str.toCharArray();
        // Only a one-character input is changed, XORed with 0x48, the same key unmaskToString
        // applies at index 4. Any other length comes back untouched.
        if(ca.length == 1)
            ca[0] = (char)(ca[0] ^ 0x48);
        return ca;
    }

    // XORs each char with a key cycling over five values
    private static String unmaskToString(char[] ca)
    {
        // counter advances in step with i, so each char is written back in place at its own index.
        int counter = 0;
        for(int i = 0, length = ca.length; i < length; i++)
            switch(i % 5)
            {
            case 0:
                // The key depends on i % 5: index 0 uses 0x66, index 1 uses 0x43, and so on up to
                // index 4, and index 5 wraps back to 0x66.
                ca[counter++] = (char)(ca[i] ^ 0x66);
                break;

            case 1:
                ca[counter++] = (char)(ca[i] ^ 0x43);
                break;

            case 2:
                ca[counter++] = (char)(ca[i] ^ 0x34);
                break;

            case 3:
                ca[counter++] = (char)(ca[i] ^ 0x7a);
                break;

            default:
                ca[counter++] = (char)(ca[i] ^ 0x48);
                break;
            }

        // intern() hands back the pooled canonical instance of this text.
        return (new String(ca)).intern();
    }

}
