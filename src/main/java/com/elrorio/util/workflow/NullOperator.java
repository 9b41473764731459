package com.elrorio.util.workflow;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

/**
 * Represents <i>NULL</i> operator.
 */
@SuppressObfuscation
public final class NullOperator extends BinaryFunction<Object, Object, Object> {

    private static final String TEXT = decode(toChars(""));

    /**
     * Evaluates given operands.
     * @param leftOperand left operand
     * @param rightOperand right operand
     * @return evaluation result
     */
    @Override
    public Object evaluate(Object leftOperand, Object rightOperand) {
        return null;
    }

    /**
     * Compares this operator with another one.
     * @param o other operator
     * @return <code>true</code> if operators are equal, <code>false</code> otherwise 
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return !(o == null || getClass() != o.getClass());
    }

    /**
     * Returns string representation of this operator.
     * @return string representation of this operator
     */
    @Override
    public String toString() {
        return TEXT;
    }

    // Decodes the XOR-masked string constant.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
