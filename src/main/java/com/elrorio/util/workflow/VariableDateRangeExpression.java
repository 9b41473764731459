package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;
import java.util.Date;

/**
 * True when a date variable of the expression context (a Date or milliseconds) lies between two
 * times, both included.
 */
@SuppressObfuscation
public class VariableDateRangeExpression extends UnaryFunction<ExpressionContext, Object> {

    private final String variableName;
    private final long start;
    private final long end;

    public VariableDateRangeExpression(String variableName, long start, long end) {
        Assert.notNull(variableName);
        this.variableName = variableName;
        this.start = start;
        this.end = end;
    }

    @Override
    public Object evaluate(ExpressionContext subject) {
        // A missing variable, or any type other than Date or Number, gives false rather than an
        // error.
        Object value = subject.getVariable(variableName);
        long time;
        if (value instanceof Date) {
            time = ((Date) value).getTime();
        } else if (value instanceof Number) {
            // longValue drops fractions, so 1500.9 is treated as 1500.
            time = ((Number) value).longValue();
        } else {
            return Boolean.FALSE;
        }
        // Both bounds are included. If start is after end, no time matches.
        return Boolean.valueOf(time >= start && time <= end);
    }

    @Override
    public String toString() {
        // Date.toString formats in the JVM's default time zone.
        return '%' + variableName + "% in [" + new Date(start) + ", " + new Date(end) + ']';
    }
}
