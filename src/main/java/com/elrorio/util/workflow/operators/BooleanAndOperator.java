package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public final class BooleanAndOperator
        extends NullSafeOperator
{
    @Override
    protected boolean test(Object obj1, Object obj2)
    {
        // Only Boolean.TRUE counts. Any other non-null value, such as the text "true", counts as
        // false.
        return Boolean.TRUE.equals(obj1) && Boolean.TRUE.equals(obj2);
    }

    @Override
    public String toString()
    {
        return "&&";
    }
}
