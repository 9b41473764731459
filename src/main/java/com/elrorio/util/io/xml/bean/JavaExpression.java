/*
 * Collects the values of its child expressions. On the first evaluation it passes each of them on
 * as a parameter to the expression below it on the Context stack, then returns the collected list.
 * Text content is ignored, and later evaluations return the same list without forwarding again.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.CollectionTools;

import java.util.List;
import java.util.Map;

public class JavaExpression implements Expression {

    /**
     * Values from child expressions in the order they arrive; evaluate returns this list itself
     * rather than a copy.
     */
    private final List<Object> objects;
    private boolean evaluated;

    private static final String label = xorDecode(toXorChars(""));

    public JavaExpression() {
        objects = CollectionTools.newLinkedList();
    }    

    public JavaExpression withParameter(Object parameter) {
        objects.add(parameter);
        return this;
    }

    public JavaExpression withData(String data) {
        return this;
    }

    public Object evaluate(Context context) throws EvaluationException {
    	boolean stopAfterFirst = ShortenedExpression.stopAfterFirst;
        // Values are forwarded only once; without this check, a repeated evaluate would add every
        // value to the parent a second time.
        if (evaluated) {
            return objects;
        }

        Expression previous = context.peekPrevios(this);
        for (Object object : objects) {
            previous.withParameter(object);
            if( stopAfterFirst )break;
        }

        evaluated = true;

        return objects;
    }

    public String toString() {
        return label + objects + '}';
    }

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();

        if (data.length == 1) {
            data[0] ^= 0x77;
        }

        return data;
    }

    private static String xorDecode(char[] data) {

        for (int x = 0, n = data.length; x < n; x++) {
            switch (x % 5) {
            case 0:
            	data[x] ^= 0x30;
				break;
			case 1:
				data[x] ^= 0xB;
				break;
			case 2:
				data[x] ^= 0x3;
				break;
			case 3:
				data[x] ^= 0x4e;
				break;
			default:
				data[x] ^= 0x77;
				break;
			}
        }

        return new String(data).intern();
    }

    public static class Creator implements ExpressionCreator {
        public JavaExpression create(Map<String, String> attributes) throws CreationException {
            return new JavaExpression();
        }
    }
}
