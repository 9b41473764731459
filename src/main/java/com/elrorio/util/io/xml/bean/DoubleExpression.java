/*
 * Parses the text gathered through withData as a Double; its Creator ignores attributes and
 * returns a new instance per call.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public class DoubleExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return new Double(data.toString());
    }

    public static class Creator implements ExpressionCreator {
        public DoubleExpression create(Map<String, String> attributes) throws CreationException {
            return new DoubleExpression();
        }
    }
}
