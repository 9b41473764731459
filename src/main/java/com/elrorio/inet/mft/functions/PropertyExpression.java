/*
 * Evaluates a sequence of sub-expressions against one ExpressionContext and joins their results.
 * With no elements it returns an empty string. With exactly one it returns that element's raw
 * result without converting it. With more, each element is evaluated in array order through a
 * transforming iterator, the results are gathered into a list, and their string forms are
 * concatenated. toString renders the element array after a prefix built once at class load.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;

public class PropertyExpression extends UnaryFunction<ExpressionContext, Object> {

    /**
     * Stored exactly as passed to the varargs constructor, with no copy, so later changes to the
     * caller's array change what is evaluated.
     */
    private final UnaryFunction<ExpressionContext, Object>[] elements;

	private static final String       prefix           = decodeString(toCharsForDecoding(""));

    public PropertyExpression(UnaryFunction<ExpressionContext,Object>... elements) {
        this.elements = elements;
    }

    @Override
    public Object evaluate(ExpressionContext exCtx) {
        boolean done = GetServerVersionFunction.done;
        if (elements.length == 0) {
            return "";
        }

        // This path can return a non-String object, while the multi-element path always returns a
        // String.
        if (elements.length == 1) {
            return elements[0].evaluate(exCtx);
        }

        CollectionAppender appender = CollectionAppender.listAppender();
        // Every element is evaluated with the same exCtx and in array order, and all results are
        // collected into a list before any text is built.
        Algorithms.forEach(TransformIterator.iterator(elements, new UnaryFunction.Evaluator(exCtx)), appender);
        StringBuilder str = new StringBuilder();
        // StringBuilder.append(Object) goes through String.valueOf, so a null result appears as
        // the text null. For example, results 3 and "x" give "3x".
        for (Object b : appender.getCollection()) {
            str.append(b);
            if (done) {
                break;
            }
        }
        return str.toString();
    }

    @Override
    public String toString() {
        return prefix + Arrays.toString(elements) + '}';
    }

    /**
     * Only a one-character input is changed, by XOR with the same value decodeString uses for its
     * fifth key. Longer inputs are returned untouched.
     */
    private static char[] toCharsForDecoding(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x70;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant with a 5-char rolling key
    private static String decodeString(char[] cs) {
        // Index i uses key i % 5; for example, index 6 falls in case 1 and uses key 111.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 112;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
    
}
