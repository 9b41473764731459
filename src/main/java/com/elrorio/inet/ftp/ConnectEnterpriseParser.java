/*
 * Turns directory listing lines into FtpFile entries and rebuilds Date values from their date and
 * time text. parse feeds each line to parseLine and keeps the non-null results. parseLine reads
 * permission, a discarded field, owner, group, size, a two-token date and a time, then joins the
 * remaining tokens as the filename. getDateTime parses the stored date and time with one pattern,
 * falling back to a second, and getFileDate parses a single string. On the first pattern's
 * success, both methods replace the parsed year with the current year.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ConnectEnterpriseParser implements FtpFileParser {
    /**
     * Entry 0 is getFileDate's pattern, entry 2 is getDateTime's first pattern and entry 1 its
     * fallback. Entry 3 is not used as a pattern; parseLine uses it as replacement time text.
     */
    private static final String dateFormats[] = {
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) ),
        decodeString( toCodeChars( "" ) )
    };

    /**
     * An empty stream yields an empty enumeration. An IOException from readLine propagates.
     */
    public Enumeration parse( BufferedReader bufferedReader ) throws IOException {
        Vector vector = new Vector();
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            FtpFile ftpFile = parseLine( line );
            if (ftpFile != null) {
                vector.add( ftpFile );
            }
        }
        return vector.elements();
    }

    /**
     * A null locale falls back to Locale.US. The time zone is applied only to the first pattern;
     * the fallback pattern uses the default time zone and keeps whatever year it parses. If the
     * fallback fails too, its ParseException reaches the caller.
     */
    public Date getDateTime( FtpFile ftpFile, TimeZone timeZone, Locale locale )
            throws ParseException {
        Date date = null;
        try {
            SimpleDateFormat sdf = null;
            if (locale != null) {
                sdf = new SimpleDateFormat( dateFormats[2], locale );
            }
            else {
                sdf = new SimpleDateFormat( dateFormats[2], Locale.US );
            }
            if (timeZone != null) {
                sdf.setTimeZone( timeZone );
            }
            date = sdf.parse( ftpFile.getDate() + " " + ftpFile.getTime() );
            Calendar currentCalendar = new GregorianCalendar();
            // Calendar field 1 is Calendar.YEAR. If the first pattern has no year field,
            // SimpleDateFormat yields 1970, and this step moves the date to the current year
            // instead.
            int year = currentCalendar.get( 1 );
            Calendar updateCal = new GregorianCalendar();
            updateCal.setTime( date );
            updateCal.set( 1, year );
            date = updateCal.getTime();
        }
        catch (ParseException _ex) {
            if (locale != null) {
                date = new SimpleDateFormat( dateFormats[1], locale ).parse( ftpFile.getDate() +
                        " " + ftpFile.getTime() );
            }
            else {
                date = new SimpleDateFormat( dateFormats[1], Locale.US ).parse( ftpFile.getDate() +
                        " " + ftpFile.getTime() );
            }
        }
        return date;
    }

    /**
     * Passing nulls means Locale.US and the default time zone are used.
     */
    public Date getDateTime( FtpFile ftpfile ) throws ParseException {
        return getDateTime( ftpfile, null, null );
    }

    /**
     * Eight tokens are needed: seven fixed fields plus the time. With exactly eight tokens the
     * filename is the empty string.
     */
    private FtpFile parseLine( String line ) {
        StringTokenizer stringtokenizer = new StringTokenizer( line );
        if (stringtokenizer.countTokens() < 8) {
            return (FtpFile)null;
        }
        FtpFile ftpfile = new FtpFile( "", line, this );
        ftpfile.setPermission( stringtokenizer.nextToken() );
        // The second token is read only to step past it; its value is not stored.
        stringtokenizer.nextToken();
        ftpfile.setOwner( stringtokenizer.nextToken() );
        ftpfile.setGroup( stringtokenizer.nextToken() );
        ftpfile.setFilesize( stringtokenizer.nextToken() );
        // The date is made from two tokens joined by one space, so tokens "A" and "B" are stored
        // as "A B".
        String dateStr = stringtokenizer.nextToken() + " " + stringtokenizer.nextToken();
        ftpfile.setDate( dateStr );
        String timeStr = stringtokenizer.nextToken();
        // A time token that lacks the tested substring is replaced by the constant dateFormats[3]
        // before being stored.
        if (timeStr.indexOf( "" ) == -1) {
            timeStr = dateFormats[3];
        }
        ftpfile.setTime( timeStr );
        // Tokens are joined with single spaces and no trailing space, because a space is appended
        // only while more tokens remain; "a","b" gives "a b".
        StringBuffer fileFilename = new StringBuffer();
        do {
            if (!stringtokenizer.hasMoreTokens())
                break;
            fileFilename.append( stringtokenizer.nextToken() );
            if (stringtokenizer.hasMoreTokens()) {
                fileFilename.append( " " );
            }
        }
        while (true);
        ftpfile.setFilename( fileFilename.toString() );
        return ftpfile;
    }

    /**
     * The year is forced to the current year, as in getDateTime. A ParseException is swallowed
     * here, so a string that does not match returns null instead of throwing.
     */
    public Date getFileDate( String s ) throws ParseException {
        Date date = null;
        try {
            date = new SimpleDateFormat( dateFormats[0], Locale.US ).parse( s );
            int year = Calendar.getInstance().get( 1 );
            Calendar updateCal = Calendar.getInstance();
            updateCal.setTime( date );
            updateCal.set( 1, year );
            date = updateCal.getTime();
        }
        catch (ParseException _ex) {
        }
        return date;
    }

    /**
     * Only a one-character string is XORed here, with 0x57, the key decodeString uses at positions
     * 4, 9 and so on.
     */
    private static char[] toCodeChars( String s ) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x57);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString( char chars[] ) {
        // Each character is XORed with the key chosen by index % 5; for example, index 3 uses
        // 0x17.
        int k = chars.length;
        for (int i = 0; i < k; i++) {
            char x = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(x ^ 0x11);
                    break;

                case 1:
                    chars[i] = (char)(x ^ 0x6a);
                    break;

                case 2:
                    chars[i] = (char)(x ^ 0x4c);
                    break;

                case 3:
                    chars[i] = (char)(x ^ 0x17);
                    break;

                default:
                    chars[i] = (char)(x ^ 0x57);
                    break;
            }
        }
        return new String( chars ).intern();
    }
}
