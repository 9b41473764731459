/*
 * Turns an element's text into its first character; any further characters are ignored, and empty
 * text throws StringIndexOutOfBoundsException.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public class CharacterExpression extends ShortenedExpression {


    @Override
    protected Object evaluate() throws Exception {
        return data.toString().charAt( 0 );
    }

    public static class Creator implements ExpressionCreator {

        public CharacterExpression create( Map<String, String> attributes ) throws CreationException {
            return new CharacterExpression();
        }

    }
}
