/*
 * Models the SSH identification line as a version, a software version and optional comments, plus
 * any banner lines the peer sent before it. `readFrom` collects lines until one starts with the
 * protocol prefix. That line is then parsed by the two-string constructor, which keeps the
 * original text as `cachedString`. Objects built from parts instead render their text lazily in
 * `toString`. `writeTo` sends banner and identification line, and `isCompatible` and `compareTo`
 * work on the version field alone.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolVersion implements Comparable {

    private final static String empty = "";
    private final static String protocolPrefix = xorDecode(toXorChars(""));
    private final static String space = " ";
    private final static String lineTerminator = xorDecode(toXorChars(""));
    private final static String legacyVersion = xorDecode(toXorChars(""));
    private final static String standardVersion = xorDecode(toXorChars(""));

    private final String banner;
    private final String version;
    private final String softVersion;
    private final String comments;

    private String cachedString = null;

    /**
     * Reads the stream one line at a time and stops at the first line that starts with the
     * protocol prefix.
     */
    public static ProtocolVersion readFrom(InputStream input) throws IOException {
        Assert.notNull(input);
        StringBuffer buffer = new StringBuffer();

        String line;
        // Each line before the identification line goes into the banner with the line terminator
        // appended, so the banner keeps one terminator per line.
        while ((line = ReadUtil.readLine(input)) != null && !line.startsWith(protocolPrefix)) {
            buffer.append(line).append(lineTerminator);
        }

        // A null line means the stream ended before any identification line arrived, and that is
        // reported as an `IOException`.
        if (line == null) {
            throw new IOException(strings[3]);
        }

        return new ProtocolVersion(buffer.toString(), line);
    }

    public ProtocolVersion(String banner,
                           String version,
                           String softVersion,
                           String comments) {
        Assert.notNull(banner);
        Assert.notNull(version);
        Assert.notNull(softVersion);
        Assert.notNull(comments);

        this.banner = banner;
        this.version = version;
        this.softVersion = softVersion;
        this.comments = comments;
    }

    /**
     * Uses the legacy version string as the version.
     */
    public ProtocolVersion(String banner,
                           String softVersion,
                           String comments) {
        this(banner, legacyVersion, softVersion, comments);
    }

    /**
     * Parses the line from `indexOfMinor` onward. The version runs up to `indexOfSoftVersion`, and
     * the software version runs to the next space or the end of the line. The comments are the
     * text after that space, or empty when there is no space.
     */
    public ProtocolVersion(String banner,
                           String versionString) {
        Assert.notNull(banner);
        Assert.notNull(versionString);
        Assert.isTrue(versionString.startsWith(protocolPrefix), strings[1]);

        this.banner = banner;

        int indexOfMinor = versionString.indexOf(empty);
        Assert.greater(indexOfMinor, 0L, strings[2]);

        int indexOfSoftVersion = versionString.indexOf(empty, indexOfMinor + 1);
        Assert.greater(indexOfSoftVersion, 0L, strings[0]);

        int indexOfComments = versionString.indexOf(space, indexOfSoftVersion + 1);

        version = versionString.substring(indexOfMinor + 1, indexOfSoftVersion);
        softVersion = versionString.substring(indexOfSoftVersion + 1, indexOfComments > -1 ? indexOfComments : versionString.length());
        comments = indexOfComments > -1 ? versionString.substring(indexOfComments + 1) : empty;

        // Storing the received line means `toString` and `writeTo` echo it exactly as it came.
        cachedString = versionString;
    }

    public String getBanner() {
        return banner;
    }

    public String getVersion() {
        return version;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Built once on first use and cached. Comments and the space before them are added only when
     * the comments are non-empty.
     */
    public String toString() {
        if (cachedString == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(protocolPrefix);
            buffer.append(version);
            buffer.append(empty);
            buffer.append(softVersion);
            if (comments.length() > 0) {
                buffer.append(space).append(comments);
            }
            cachedString = buffer.toString();
        }
        return cachedString;
    }

    /**
     * True for equal versions, or for a legacy/standard pair in either order, so the check gives
     * the same answer whichever side calls it.
     */
    public boolean isCompatible(ProtocolVersion pver) {
        if (version.equals(pver.version)) {
            return true;
        } else if (version.equals(legacyVersion) && pver.version.equals(standardVersion)) {
            return true;
        }
        return version.equals(standardVersion) && pver.version.equals(legacyVersion);
    }

    public int hashCode() {
        return version.hashCode();
    }

    /**
     * Compares versions numerically as doubles. A version that is not a number throws
     * `NumberFormatException`, and a non-`ProtocolVersion` argument throws `ClassCastException`.
     */
    public int compareTo(Object o) {
        ProtocolVersion other = (ProtocolVersion) o;
        Double d1 = Double.valueOf(version);
        Double d2 = Double.valueOf(other.version);

        return d1.compareTo(d2);
    }

    /**
     * Writes the banner only when it is non-empty, then the identification line with its
     * terminator, then flushes. Each part is encoded with the charset name taken from `strings`.
     */
    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        if (banner.length() > 0) {
            out.write((banner + lineTerminator).getBytes(strings[5]));
        }
        out.write((toString() + lineTerminator).getBytes(strings[4]));
        out.flush();
    }

    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length ; n > i ; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x17;
                    break;
                case 1:
                    c ^= 0x60;
                    break;
                case 2:
                    c ^= 0x08;
                    break;
                case 3:
                    c ^= 0x50;
                    break;
                default:
                    c ^= 0x21;
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
