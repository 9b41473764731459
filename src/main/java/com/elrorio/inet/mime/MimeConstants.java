/*
 * Byte and string constants for the CR, LF, tab, space and punctuation delimiters that MIME header
 * code uses when it builds and splits header lines.
 */
package com.elrorio.inet.mime;

public interface MimeConstants
{
    public static final String CRLF = "\r\n";
    
    public static final byte CR = (byte) 13;
    public static final byte LF = (byte) 10;
    public static final byte TAB = (byte) 9;
    public static final byte SPACE = (byte) 32;
    public static final byte COLON = (byte) ':';
    public static final byte SEMI_COLON = (byte) ';';
    public static final byte EQUALS = (byte) '=';
    public static final byte QUESTION_MARK = (byte) '?';
}
