/*
 * Parses the collected text as an Integer; text such as 1.5 throws NumberFormatException, which
 * ShortenedExpression.evaluate wraps.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public class IntegerExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return new Integer(data.toString());
    }

    public static class Creator implements ExpressionCreator {
        public IntegerExpression create(Map<String, String> attributes) throws CreationException {
            return new IntegerExpression();
        }
    }
}
