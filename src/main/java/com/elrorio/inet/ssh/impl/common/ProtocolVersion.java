/*
 * An immutable value for a protocol version line: major, minor, a required software version and
 * optional comments. It is built either from parts or by matching a whole line against a regular
 * expression whose four groups supply the fields. toString rebuilds the line as
 * name-major.minor-soft, followed by a space and the comments when present.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProtocolVersion
{
    //~ Static Fields ---------------------------------------------------------------------------------------------------------------------------
    private static final String versionPattern;
    private static final String protocolName;
    private static final char DASH = '-';
    private static final char DOT = '.';
    private static final char SPACE = ' ';

    //~ Instance Fields -------------------------------------------------------------------------------------------------------------------------
    private final int major;
    private final int minor;
    private final String softVersion;
    private final String comments;

    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    public ProtocolVersion(int major, int minor, String softVersion, String comments)
    {
        // Major must be greater than 0 and minor at least 0, and both checks share one message.
        // Comments may be null, which toString treats as having no comments.
        Assert.greater(major, 0L, messages[0]);
        this.major = major;
        Assert.greaterOrEqual(minor, 0L, messages[0]);
        this.minor = minor;
        Assert.notNull(softVersion);
        this.softVersion = softVersion;
        this.comments = comments;
    }

    public ProtocolVersion(String versionString)
    {
        // The pattern is compiled anew on each call from the string set at class load.
        Pattern pattern = Pattern.compile(versionPattern);
        Matcher matcher = pattern.matcher(versionString);
        // matches() requires the entire string to match, and callers strip the line terminator
        // with removeEol before parsing.
        Assert.isTrue(matcher.matches(), messages[1]);
        // Groups 1 and 2 are parsed as ints and group 3 becomes the software version. Group 4 is
        // null when it took no part in the match, which leaves comments null.
        major = Integer.parseInt(matcher.group(1));
        minor = Integer.parseInt(matcher.group(2));
        softVersion = matcher.group(3);
        comments = matcher.group(4);
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public String getSoftVersion()
    {
        return softVersion;
    }

    public String getComments()
    {
        return comments;
    }

    @Override
    public String toString()
    {
        // For example, major 2, minor 0, soft "X" and null comments give the protocol name
        // followed by "-2.0-X". With comments "c" the result ends in "-2.0-X c".
        StringBuffer buf = new StringBuffer();
        buf.append(protocolName);
        buf.append(DASH);
        buf.append(major);
        buf.append(DOT);
        buf.append(minor);
        buf.append(DASH);
        buf.append(softVersion);
        if (comments != null)
        {
            buf.append(SPACE);
            buf.append(comments);
        }
        return buf.toString();
    }
    
    // Decodes an obfuscated string constant
    private static String decodeString(char[] charArray)
{
  // Each char is XORed in place with the key char at index ic % 5, and the result is interned.
  for ( int ic = 0, mc = charArray.length; ic < mc; ++ic )
  {
      charArray[ic] = (char)(charArray[ic]^("cr\b)=".toCharArray()[ic%5]));
  }
  return new String(charArray).intern();
}

    private static char[] stringToChars(String s)
{
  char[] charArray = s.toCharArray();
  if ( charArray.length == 1 )
    charArray[0] ^= '=';
  return charArray;
}
    //~ Static initializers ---------------------------------------------------------------------------------------------------------------------
    
    private static final String[] messages;
    static
    {
        // The pattern and protocol name are set once at class load, before any instance is built.
        versionPattern = decodeString(stringToChars(""));
        protocolName = decodeString(stringToChars(""));
        String[] es = new String[2];
        es[0] = decodeString(stringToChars(""));
        es[1] = decodeString(stringToChars(""));
        messages = es;
    }
}
