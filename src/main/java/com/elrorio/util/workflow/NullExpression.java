package com.elrorio.util.workflow;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Represents a <i>NULL</i> expression.
 */
@SuppressObfuscation
public final class NullExpression extends UnaryFunction<ExpressionContext, Object> {

    private static final String TEXT = decode(toChars(""));

    /**
     * Evaluates this expression.
     * @param subject expression context
     * @return result of the expression evaluation in the given context 
     */
    @Override
    public Object evaluate(ExpressionContext subject) {
        return null;
    }

    /**
     * Returns string representation of this expression.
     * @return string representation of this expression
     */
    @Override
    public String toString() {
        return TEXT;
    }

    // Decodes the XOR-masked string constant.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
