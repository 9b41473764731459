/*
 * Returns the collected text unchanged, so an element with no text yields an empty string; its
 * Creator ignores attributes.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public class StringExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return data.toString();
    }

    public static class Creator implements ExpressionCreator {
        public StringExpression create(Map<String, String> attributes) throws CreationException {
            return new StringExpression();
        }
    }
}
