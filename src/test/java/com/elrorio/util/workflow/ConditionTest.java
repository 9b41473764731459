package com.elrorio.util.workflow;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ConditionTest {

    @Test
    public void triggerConditionCombinesVariablesFunctionsAndOperators() {
        List<UnaryFunction<ExpressionContext, Object>> args =
                Arrays.<UnaryFunction<ExpressionContext, Object>>asList(new VariableExpression("file"));
        // The condition is true when upper(file) contains "REPORT" and size is below 1024.
        UnaryFunction<ExpressionContext, Object> condition = new BinaryExpression(
                new BinaryExpression(new FunctionExpression("upper", args), new StringContainsOperator(), new ConstantExpression("REPORT")),
                new BooleanAndOperator(),
                new BinaryExpression(new VariableExpression("size"), new NumberLessOperator(), new ConstantExpression(1024)));
        // The function is registered under the same name the FunctionExpression looks up.
        ExpressionContext context = new ExpressionContext().setFunction("upper", new UnaryFunction<Object[], Object>() {
            public Object evaluate(Object[] values) {
                return values[0].toString().toUpperCase();
            }
        });

        // setVariable returns the context and changes it in place, so each later evaluation still
        // sees the earlier values.
        assertEquals(Boolean.TRUE, condition.evaluate(context.setVariable("file", "report-1.csv").setVariable("size", 10)));
        // file is still "report-1.csv", but 4096 is not below 1024.
        assertEquals(Boolean.FALSE, condition.evaluate(context.setVariable("size", 4096)));
        // size is back to 10, but "DATA.CSV" does not contain "REPORT".
        assertEquals(Boolean.FALSE, condition.evaluate(context.setVariable("size", 10).setVariable("file", "data.csv")));
        // a variable that is not set makes the comparison false
        context.setVariable("file", "report").removeVariable("size");
        assertEquals(Boolean.FALSE, condition.evaluate(context));
    }
}
