/*
 * Leaf expression that returns one fixed, non-null value whatever context it is evaluated in. The
 * value can be replaced through setValue, which rejects null.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

@SuppressObfuscation
public class ConstantExpression extends UnaryFunction<ExpressionContext, Object> {

    /**
     * Guarded by setValue, which the constructor also uses, so it is non-null from construction
     * on.
     */
    private Object value;
    private static final String NULL_VALUE_TEXT = decode(toChars(""));

    public ConstantExpression(Object value) {
        setValue(value);
    }

    public ConstantExpression() {
        // A fresh Object per instance, so each default constant evaluates to its own distinct
        // object.
        this(new Object());
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Evaluates this expression.
     * @param subject expression context
     * @return result of the expression evaluation in the given context
     */
    @Override
    public Object evaluate(ExpressionContext subject) {
        // Returns the same instance on every call, so a mutable value is shared by all
        // evaluations.
        return value;
    }

    /**
     * Returns string representation of this expression.
     * @return string representation of this expression
     */
    @Override
    public String toString() {
        if (value instanceof String) {
            return "" + value + "";
        } else if (value != null) {
            // Values that are not strings are shown through their own toString.
            return value.toString();
        } else {
            return NULL_VALUE_TEXT;
        }
    }

    // Decodes the XOR-masked string constant.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
