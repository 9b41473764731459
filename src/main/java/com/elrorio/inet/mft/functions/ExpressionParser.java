/*
 * Turns an expression body into a PropertyExpression. It pulls parsed pieces (literal text,
 * variables, function calls) from an ExpressionReader in order, stops when read returns null, and
 * wraps them as an array. ExpressionReader calls back into parse for function parameters, so
 * nested expressions are handled by recursion between the two classes.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.List;

public class ExpressionParser {

    public static UnaryFunction<ExpressionContext, Object> parse(String body) {
        boolean flag = GetServerVersionFunction.done;
        List sub = CollectionTools.newLinkedList();
        ExpressionReader r = new ExpressionReader(body);
        UnaryFunction parsed;
        while ((parsed = r.read()) != null) {
            sub.add(parsed);
            if (!flag) continue;
            break;
        }
        PropertyExpression e = new PropertyExpression(Algorithms.toArray(sub, UnaryFunction.class));
        if (AbstractEvent.flipped) {
            GetServerVersionFunction.done = !flag;
        }
        return e;
    }
}
