/*
 * Parses the collected text as a Float, accepting forms such as 1.5 or 2e3; its Creator ignores
 * attributes.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public class FloatExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return new Float(data.toString());
    }

    public static class Creator implements ExpressionCreator {
        public FloatExpression create(Map<String, String> attributes) throws CreationException {
            return new FloatExpression();
        }
    }
}
