package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public final class NumberContainsOperator
        extends NullSafeOperator
{
    @Override
    protected boolean test(Object obj1, Object obj2)
    {
        // Works on toString text, so 1234 contains 23 is true.
        return obj1.toString().indexOf(obj2.toString()) >= 0;
    }

    @Override
    public String toString()
    {
        return "contains";
    }
}
