package com.elrorio.inet.mft.subsystems.triggers.expression;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import org.junit.Test;

import java.text.ParseException;

import static org.junit.Assert.*;

/** A trigger's condition, as the condition editor (ExpressionController) parses it, evaluated against an event. */
public class ConditionExpressionTest {

    /**
     * Builds the event a condition reads: %size% and %name% resolve to these variables, and
     * lower(...) to the function below.
     */
    private static ExpressionContext event(long size, String name) {
        ExpressionContext context = new ExpressionContext();
        context.setVariable("size", size);
        context.setVariable("name", name);
        context.setFunction("lower", new UnaryFunction<Object[], Object>() {
            @Override
            public Object evaluate(Object[] args) {
                // Only the first argument is read; a call with no arguments would fail here at
                // evaluation, not in the parser.
                return args[0].toString().toLowerCase();
            }
        });
        return context;
    }

    @Test
    public void aConditionComparesTheEventsPropertiesAndReadsBackAsItPrints() throws Exception {
        UnaryFunction<ExpressionContext, Object> condition = ConditionExpression.parse("%size% > 100 && lower(%name%) = \"report.pdf\" || %size% = 7");

        assertEquals(Boolean.TRUE, condition.evaluate(event(200, "Report.PDF")));
        assertEquals(Boolean.FALSE, condition.evaluate(event(50, "Report.PDF")));
        // 7 fails "> 100", so only the "|| %size% = 7" branch can make this true, and it does only
        // if && groups tighter than ||.
        assertEquals(Boolean.TRUE, condition.evaluate(event(7, "other")));      // && binds before ||

        BinaryExpression size = (BinaryExpression) ConditionExpression.parse("(%size% > 100)");
        assertTrue(size.getOperator() instanceof NumberGreaterOperator);
        assertEquals("(%size% > 100)", size.toString());
        assertEquals(size.toString(), ConditionExpression.parse(size.toString()).toString());
        // A bare word on the right, like a quoted one, still yields a string comparison.
        assertTrue(((BinaryExpression) ConditionExpression.parse("%name% = report")).getOperator() instanceof StringEqualsOperator);
    }

    @Test
    public void malformedConditionsAreRefusedWithTheirPosition() {
        String[] wrong = {"(%size% > 100", "%size > 3", "> 3", "%size% > ", "%size% > 3 )", "lower(%name%"};
        for (String text : wrong) {
            try {
                ConditionExpression.parse(text);
                fail("parsed " + text);
            } catch (ParseException refused) {
                // The offset may equal the text's length, for input that ends before the
                // expression does, such as "%size% > ".
                assertTrue(refused.getErrorOffset() >= 0 && refused.getErrorOffset() <= text.length());
            }
        }
    }
}
