/*
 * Expression node that calls a function registered by name in the ExpressionContext. evaluate
 * first evaluates every parameter expression against the same context, collects the results into
 * an Object array in list order, and then passes that array to the function found under
 * functionName. The function is looked up at each evaluation, so it can be registered or replaced
 * after the expression is built. toString formats the name and the rendered parameters through a
 * format pattern.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressObfuscation
public class FunctionExpression extends UnaryFunction<ExpressionContext, Object> {

    /**
     * The constructor only checks for null, while setFunctionName applies Assert.isValidString, so
     * the two paths accept different names.
     */
    private String functionName;
    /**
     * Kept by reference, not copied, so later changes to the caller's list change what this
     * expression evaluates.
     */
    private List<UnaryFunction<ExpressionContext, Object>> parameters;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public FunctionExpression(String functionName, List<UnaryFunction<ExpressionContext, Object>> parameters) {
        Assert.notNull(functionName);
        this.functionName = functionName;
        Assert.notNull(parameters);
        this.parameters = parameters;
    }

    public FunctionExpression() {
        // Empty name and an empty parameter list.
        this("", new LinkedList<UnaryFunction<ExpressionContext, Object>>());
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        Assert.isValidString(functionName);
        this.functionName = functionName;
    }

    public List<UnaryFunction<ExpressionContext, Object>> getParameters() {
        return parameters;
    }

    public void setParameters(List<UnaryFunction<ExpressionContext, Object>> parameters) {
        Assert.notNull(parameters);
        this.parameters = parameters;
    }

    /**
     * Evaluates this expression.
     * @param subject expression context
     * @return result of the expression evaluation in the given context
     */
    @Override
    public Object evaluate(ExpressionContext subject) {
        // Map.get returns null for a name that was never registered, so calling evaluate on that
        // result then throws a NullPointerException.
        UnaryFunction<Object[], Object> function = subject.getFunction(functionName);
        // All arguments are evaluated before the function is called; the function receives one
        // array element per parameter, in list order.
        return function.evaluate(evaluateParameters(subject));
    }

    /**
     * Returns string representation of this expression.
     * @return string representation of this expression
     */
    @Override    
    public String toString() {
        // The format pattern gets the function name as its first argument and the joined parameter
        // text as its second.
        return String.format(STRINGS[0], functionName, argumentsToString());
    }

    private String argumentsToString() {
        final int counter = ExpressionContext.flowCounter;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (UnaryFunction expression : parameters) {
            // The separator goes only before parameters after the first, so the output has no
            // leading or trailing separator.
            if (i++ > 0) {
                builder.append(STRINGS[1]);
            }
            builder.append(expression.toString());
            if (counter != 0) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Pairs each parameter with a UnaryFunction.Evaluator bound to subject, feeds each result into
     * a list appender, and copies that list into an Object array.
     */
    private Object[] evaluateParameters(final ExpressionContext subject) {
        CollectionAppender evaluated = CollectionAppender.listAppender();
        Iterator iterator = TransformIterator.iterator(parameters, new UnaryFunction.Evaluator(subject));
        Algorithms.forEach(iterator, evaluated);
        return Algorithms.toArray(evaluated.getCollection(), Object.class);
    }

    // Decodes the XOR-masked string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
