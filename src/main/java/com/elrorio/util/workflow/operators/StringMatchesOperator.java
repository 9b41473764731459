/*
 * Checks whether the left operand's entire text matches the regular expression in the right
 * operand's text, giving Boolean.TRUE or Boolean.FALSE. The operator displays as "~".
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

import java.util.regex.Pattern;

@SuppressObfuscation
public final class StringMatchesOperator
        extends BinaryFunction<Object, Object, Object>
{

    @Override
    public Object evaluate(Object obj1, Object obj2)
    {
        // A null on either side returns FALSE without compiling anything.
        if(obj1 == null || obj2 == null)
            return Boolean.FALSE;

        // The pattern is compiled per call, and an invalid expression throws
        // PatternSyntaxException.
        Pattern pattern = Pattern.compile(obj2.toString());
        // matches() anchors to the whole input: "abc" against "b" gives FALSE, and against ".b."
        // gives TRUE.
        return pattern.matcher(obj1.toString()).matches() ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;

        // With no state, equality rests only on the exact runtime class.
        if(obj == null || getClass() != obj.getClass())
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        return "~";
    }

}
