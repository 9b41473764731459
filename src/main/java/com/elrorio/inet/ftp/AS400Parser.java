/*
 * Turns each line of a server directory listing into an FtpFile and converts the stored date and
 * time text into Date values. parse reads lines until end of stream, hands each one to parseLine,
 * and keeps only the non-null results. parseLine reads five whitespace-separated fields in a fixed
 * order: group, size, date, time and a flag. The flag decides, through isSkippable and
 * isDirectory, whether the line is dropped and whether it names a directory. Every remaining token
 * becomes the filename. The string constants are built once at class load by toCodeChars followed
 * by decodeString.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class AS400Parser implements FtpFileParser {
    private static final String parentDirToken;
    private static final String currentDirToken;
    /**
     * getFileDate uses entries 0 and 1 as its first and fallback patterns; getDateTime uses
     * entries 2 and 3 the same way.
     */
    private static final String[] dateFormats = new String[]{
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) )
    };

    /**
     * An empty stream yields an empty enumeration. An IOException from readLine propagates, and
     * the entries gathered so far are discarded with the local Vector.
     */
    public Enumeration parse( BufferedReader bufferedReader ) throws IOException {
        Vector vector = new Vector();
        String s;
        while ((s = bufferedReader.readLine()) != null) {
            FtpFile ftpFile = parseLine( s );
            if (ftpFile != null) {
                vector.add( ftpFile );
            }
        }
        return vector.elements();
    }

    private FtpFile parseLine( String line ) {
        StringTokenizer stringtokenizer = new StringTokenizer( line );
        // The check asks for at least six tokens, the five fixed fields plus at least one filename
        // token. Shorter lines, such as blank lines, return null so that parse drops them.
        if (stringtokenizer.countTokens() < 6) {
            return (FtpFile)null;
        }
        FtpFile ftpfile = new FtpFile( "", line, this );
        ftpfile.setGroup( stringtokenizer.nextToken() );
        ftpfile.setFilesize( stringtokenizer.nextToken() );
        ftpfile.setDate( stringtokenizer.nextToken() );
        ftpfile.setTime( stringtokenizer.nextToken() );
        // The flag is tested before the filename is built, so a skipped line returns without
        // consuming the rest of the tokenizer.
        String flag = stringtokenizer.nextToken();
        if (isSkippable( flag )) {
            return (FtpFile)null;
        }
        ftpfile.setDirectory( isDirectory( flag ) );
        // The filename takes all remaining tokens, so names with spaces survive. Runs of several
        // spaces collapse to one because the tokenizer drops the separators.
        ftpfile.setFilename( joinRemaining( stringtokenizer ) );
        return ftpfile;
    }

    /**
     * Each token is prefixed with one space and the leading space is trimmed at the end, so tokens
     * "a","b" give " a", then " a b", then "a b". With no tokens left the result is "".
     */
    private String joinRemaining( StringTokenizer tokenizer ) {
        String result = "";
        while (tokenizer.hasMoreElements()) {
            result = (result + " ") + tokenizer.nextToken();
        }
        return result.trim();
    }

    /**
     * Returns true whenever the flag does not begin with currentDirToken. A flag starting with
     * that token is treated as a plain file.
     */
    private boolean isDirectory( String flag ) {
        boolean isDir = false;
        if (!flag.startsWith( currentDirToken )) {
            isDir = true;
        }
        return isDir;
    }

    /**
     * Returns false only when the flag exactly equals one of the two tokens. Any other flag makes
     * parseLine return null for the line.
     */
    private boolean isSkippable( String flag ) {
        boolean skippable = true;
        if (flag.equals( parentDirToken ) || flag.equals( currentDirToken )) {
            skippable = false;
        }
        return skippable;
    }

    /**
     * A new SimpleDateFormat with the default locale and time zone is built on each call. If the
     * fallback pattern also fails, its ParseException reaches the caller.
     */
    public Date getFileDate( String s ) throws ParseException {
        Object obj = null;
        try {
            obj = new SimpleDateFormat( dateFormats[0] ).parse( s );
        }
        catch (ParseException _ex) {
            obj = new SimpleDateFormat( dateFormats[1] ).parse( s );
        }
        return (Date)obj;
    }

    /**
     * Date and time are joined with a single space before parsing, so both patterns must expect
     * that separator. If the fallback pattern also fails, its ParseException propagates.
     */
    public Date getDateTime( FtpFile ftpfile ) throws ParseException {
        Object obj = null;
        try {
            obj = new SimpleDateFormat( dateFormats[2] ).parse( ftpfile.getDate() + " " + ftpfile.getTime() );
        }
        catch (ParseException _ex) {
            obj = new SimpleDateFormat( dateFormats[3] ).parse( ftpfile.getDate() + " " + ftpfile.getTime() );
        }
        return (Date)obj;
    }

    /**
     * toCharArray returns a fresh array, so decodeString can change it in place. Only a
     * one-character string is XORed here, with 0x49, the same key decodeString applies at
     * positions 4, 9 and so on; empty and longer strings pass through unchanged.
     */
    private static char[] toCodeChars( String s ) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x49);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString( char chars[] ) {
        // The key for each character is chosen by its position modulo 5. For example, index 7
        // gives 7 % 5 = 2, so that character is XORed with 0x68. The result is interned.
        int k = chars.length;
        for (int i = 0; i < k; i++) {
            char x = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(x ^ 0x4d);
                    break;

                case 1:
                    chars[i] = (char)(x ^ 0x33);
                    break;

                case 2:
                    chars[i] = (char)(x ^ 0x68);
                    break;

                case 3:
                    chars[i] = (char)(x ^ 0x39);
                    break;

                default:
                    chars[i] = (char)(x ^ 0x49);
                    break;
            }
        }
        return new String( chars ).intern();
    }

    static {
        // isSkippable and isDirectory compare every listing flag against these two values, which
        // are assigned once when the class loads.
        parentDirToken = decodeString( toCodeChars( "" ) );
        currentDirToken = decodeString( toCodeChars( "" ) );
    }
}
