package com.elrorio.util.workflow.operators;

import com.elrorio.util.functor.BinaryFunction;

/**
 * The common body of the operators that answer false for a null operand
 * and compare operators by their class.
 */
abstract class NullSafeOperator
        extends BinaryFunction<Object, Object, Object>
{
    @Override
    public Object evaluate(Object obj1, Object obj2)
    {
        // A null on either side answers false before test runs, so even the not-equal operators
        // give false when given null.
        if(obj1 == null || obj2 == null)
            return Boolean.FALSE;

        return test(obj1, obj2) ? Boolean.TRUE : Boolean.FALSE;
    }

    /** Applies the operator to two operands that are not null. */
    protected abstract boolean test(Object obj1, Object obj2);

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        // Equality depends only on the exact class, since these operators hold no state.
        if(obj == null || getClass() != obj.getClass())
            return false;
        return true;
    }
}
