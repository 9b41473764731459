/*
 * Maps a name to a Class and reports any failure as the checked ResolvingException, whose four
 * constructors mirror those of Exception.
 */
package com.elrorio.util.io.xml.bean;

public interface ClassResolver {

    Class resolve( String name ) throws ResolvingException;

    class ResolvingException extends Exception {

        public ResolvingException() {
        }

        public ResolvingException( String s ) {
            super( s );
        }

        public ResolvingException( String s, Throwable throwable ) {
            super( s, throwable );
        }

        public ResolvingException( Throwable throwable ) {
            super( throwable );
        }
    }
}
