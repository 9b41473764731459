package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public final class NumberLessOperator
        extends NullSafeOperator
{
    @Override
    protected boolean test(Object obj1, Object obj2)
    {
        // Fractions are dropped first, so 1.2 < 1.8 is false.
        return ((Number)obj1).longValue() < ((Number)obj2).longValue();
    }

    @Override
    public String toString()
    {
        return "<";
    }
}
