package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public final class BooleanEqualsOperator
        extends NullSafeOperator
{
    @Override
    protected boolean test(Object obj1, Object obj2)
    {
        // Uses obj1's equals, so Integer 1 and Long 1 are not equal.
        return obj1.equals(obj2);
    }

    @Override
    public String toString()
    {
        return "=";
    }
}
