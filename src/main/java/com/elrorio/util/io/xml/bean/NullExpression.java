/*
 * Stands for a null value. On the first evaluation it passes null as a parameter to the expression
 * below it on the Context stack, and it returns null every time. Parameters and text are ignored.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public class NullExpression implements Expression {

    /**
     * Set only after null has been handed to the parent, so it is passed at most once; if
     * peekPrevios throws, the flag stays false.
     */
    private boolean evaluated;

    private final static String nullLabel = xorDecode(toXorChars(""));

    public NullExpression() {}

    public NullExpression withParameter(Object parameter) {
        return this;
    }

    public NullExpression withData(String data) {
        return this;
    }

    public Object evaluate(Context context) throws EvaluationException {
        if (evaluated) {
            return null;
        }

        context.peekPrevios(this).withParameter(null);

        evaluated = true;

        return null;
    }

    /**
     * Prints the label held in nullLabel, followed by whether evaluation has already happened.
     */
    public String toString() {
        return nullLabel + evaluated + '}';
    }

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();

        if (data.length == 1) {
            data[0] ^= 0x2e;
        }

        return data;
    }

    private static String xorDecode(char[] data) {
        for (int x = 0, n = data.length; x < n; x++) {
            switch (x % 5) {
            case 0:
            	data[x] ^= 0x2f;
				break;
			case 1:
				data[x] ^= 0x2c;
				break;
			case 2:
				data[x] ^= 0x20;
				break;
			case 3:
				data[x] ^= 0x26;
				break;
			default:
				data[x] ^= 0x2e;
				break;
			}
        }

        return new String(data).intern();
    }

    public static class Creator implements ExpressionCreator {
        public NullExpression create(Map<String,String> attributes) throws CreationException {
            return new NullExpression();
        }
    }
}
