/*
 * Parses an element's text as a decimal Byte; text outside -128 to 127 or not a number makes
 * evaluate throw NumberFormatException.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public class ByteExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return new Byte( data.toString() );
    }

    public static class Creator implements ExpressionCreator {

        public ByteExpression create( Map<String, String> attributes ) throws CreationException {
            return new ByteExpression();
        }

    }
}
