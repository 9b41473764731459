package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

/**
 * The value of a variable of the expression context.
 */
@SuppressObfuscation
public class VariableExpression extends UnaryFunction<ExpressionContext, Object> {

    private String variableName;

    public VariableExpression(String variableName) {
        setVariableName(variableName);
    }

    public VariableExpression() {
        // This default name is passed through the same check the setter applies.
        this("variable");
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        Assert.isValidString(variableName);
        this.variableName = variableName;
    }

    @Override
    public Object evaluate(ExpressionContext subject) {
        // A variable missing from the context gives null.
        return subject.getVariable(variableName);
    }

    @Override
    public String toString() {
        // Printed as the name between percent signs, the same form VariableDateRangeExpression
        // uses.
        return '%' + variableName + '%';
    }
}
