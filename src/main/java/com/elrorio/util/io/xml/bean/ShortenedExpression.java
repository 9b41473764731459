/*
 * Base for expressions whose value comes from their own text. Text chunks are appended through
 * withData. On the first evaluate, the subclass turns the accumulated text into a value, which is
 * cached and passed to the expression below it on the Context stack. Parameters from children are
 * ignored.
 */
package com.elrorio.util.io.xml.bean;

public abstract class ShortenedExpression implements Expression {

    /**
     * Text may arrive in several chunks, so it builds up here until evaluation.
     */
    protected final StringBuilder data;

    protected Object result;
    protected boolean evaluated;

    // when set, the loops reading it stop after their first pass
    public static boolean stopAfterFirst;

    private static final String[] shortenedLabels = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    protected ShortenedExpression() {
        data = new StringBuilder();
    }

    public ShortenedExpression withParameter(Object parameter) {
        return this;
    }

    public ShortenedExpression withData(String additionalData) {
        data.append(additionalData);
        return this;
    }

    /**
     * Any exception from the subclass, such as a number that fails to parse, is wrapped in
     * EvaluationException and leaves evaluated false, so a later call tries again.
     */
    public Object evaluate(Context context) throws EvaluationException {
        if (evaluated) {
            return result;
        }

        try {
            result = evaluate();
            context.peekPrevios(this).withParameter(result);
            evaluated = true;
            return result;
        } catch (Exception e) {
            throw new EvaluationException(e);
        }
    }

    public String toString() {
        return shortenedLabels[2] + data + shortenedLabels[1] + result + shortenedLabels[0] + evaluated + '}';
    }

    // abstract

    protected abstract Object evaluate() throws Exception;

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();

        if (data.length == 1) {
            data[0] ^= 0xd;
        }

        return data;
    }

    private static String xorDecode(char[] data) {

        for (int x = 0, n = data.length; x < n; x++) {
            switch (x % 5) {
            case 0:
            	data[x] ^= 0x3f;
				break;
			case 1:
				data[x] ^= 0x2d;
				break;
			case 2:
				data[x] ^= 0x7d;
				break;
			case 3:
				data[x] ^= 0x13;
				break;
			default:
				data[x] ^= 0xd;
				break;
			}
        }

        return new String(data).intern();
    }

}
