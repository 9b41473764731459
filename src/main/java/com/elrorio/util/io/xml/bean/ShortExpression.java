/*
 * Parses the collected text as a Short; values outside -32768 to 32767 throw
 * NumberFormatException, which ShortenedExpression wraps.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public class ShortExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return new Short(data.toString());
    }

    public static class Creator implements ExpressionCreator {
        public ShortExpression create(Map<String,String> attributes) throws CreationException {
            return new ShortExpression();
        }
    }
}
