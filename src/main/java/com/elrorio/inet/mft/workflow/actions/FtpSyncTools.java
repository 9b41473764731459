/*
 * Maps option strings from workflow settings onto the numeric settings of a FileTransferClient and
 * a ConnectionSettings object. Each setter compares the given value against the constants below
 * and calls the matching setter. Those constants are built once, at class load, by passing a
 * literal through xorChars and then decodeString. A value that matches no constant, including
 * null, leaves the client or settings unchanged, because equals is called on the constant.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.FileTransferClient;
import com.elrorio.inet.mft.TradingPartner;

import java.io.PrintStream;

public class FtpSyncTools {

    // XOR key used to decode the string constants below
    private static final int[] charCodes = new int[]{92, 27, 112, 19, 99};

    public static final String SYNC_TIMESTAMP = decodeString(xorChars(""));
    public static final String SYNC_FILESIZE = decodeString(xorChars(""));
    public static final String SYNC_CHECKSUM = decodeString(xorChars(""));
    public static final String AUTO = decodeString(xorChars(""));
    public static final String ASCII = decodeString(xorChars(""));
    public static final String BINARY = decodeString(xorChars(""));
    public static final String FTP_REGULAR = decodeString(xorChars(""));
    public static final String SFTP_SSH = decodeString(xorChars(""));
    public static final String FTP_SSL = decodeString(xorChars(""));
    public static final String FTP_IMPLICIT = decodeString(xorChars(""));

    /**
     * Used only by the TradingPartner overload of setConnectionType, in place of SFTP_SSH, FTP_SSL
     * and FTP_IMPLICIT. Index 0 selects protocol 3, index 1 selects 2 and index 2 selects 1.
     */
    private static final String[] encodedStrings = new String[] {decodeString(xorChars(""))
            , decodeString(xorChars(""))
                        ,  decodeString(xorChars(""))};


    /**
     * The checks are separate ifs rather than else-ifs. If two constants were equal, the later
     * call would win.
     */
    public static void setSynchronizationMode(FileTransferClient ftpClient, String mode) {
        if (SYNC_FILESIZE.equals(mode))
            ftpClient.setVerbosity(1);
        if (SYNC_TIMESTAMP.equals(mode))
            ftpClient.setVerbosity(0);
        if (SYNC_CHECKSUM.equals(mode))
            ftpClient.setVerbosity(2);
    }

    /**
     * The mode codes are 0 for AUTO, 1 for ASCII and 2 for BINARY. An unrecognised value leaves
     * the client's current mode in place.
     */
    public static void setTransferMode(FileTransferClient ftpClient, String transferMode) {
        if (ASCII.equals(transferMode))
            ftpClient.setMode(1);
        if (AUTO.equals(transferMode))
            ftpClient.setMode(0);
        if (BINARY.equals(transferMode))
            ftpClient.setMode(2);
    }

    /**
     * The protocol codes are 0 for regular FTP, 1 for implicit, 2 for SSL and 3 for SSH.
     */
    public static void setConnectionType(ConnectionSettings connectionSettings, String connectionType) {
        if (FTP_REGULAR.equals(connectionType))
            connectionSettings.setProtocol(0);
        if (SFTP_SSH.equals(connectionType))
            connectionSettings.setProtocol(3);
        if (FTP_SSL.equals(connectionType))
            connectionSettings.setProtocol(2);
        if (FTP_IMPLICIT.equals(connectionType))
            connectionSettings.setProtocol(1);
    }

    /**
     * tp must be non-null, because its protocol is read without a check. This overload assigns the
     * same codes as the String overload but tests encodedStrings instead of the SSH, SSL and
     * implicit constants.
     */
    public static void setConnectionType(ConnectionSettings connectionSettings, TradingPartner tp) {
        String connectionType = tp.getProtocol();
        if (FTP_REGULAR.equals(connectionType))
            connectionSettings.setProtocol(0);
        if (encodedStrings[0].equals(connectionType))
            connectionSettings.setProtocol(3);
        if (encodedStrings[1].equals(connectionType))
            connectionSettings.setProtocol(2);
        if (encodedStrings[2].equals(connectionType))
            connectionSettings.setProtocol(1);
    }

    /**
     * A null stream only skips this step. It does not switch off debugging that is already
     * enabled.
     */
    public static void setDebugStream(FileTransferClient ftpClient, PrintStream out) {
        if (out != null) {
            ftpClient.setDebug(true);
            ftpClient.setOutput(out);
        }
    }

    private FtpSyncTools() {}
    /**
     * Only a string of exactly one character has that character XORed. Longer strings pass through
     * as a fresh array from toCharArray, which decodeString then changes in place.
     */
    private static char[] xorChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x63;
        }
        return buf;
    }

    /**
     * XORs each character with the key, which repeats every five positions; position 7, for
     * example, uses charCodes[2]. The post-increment inside the index expression is what advances
     * the loop. Interning lets equal constants share one instance.
     */
    private static String decodeString(char[] buf) {
        for (int __i = 0, bufLength = buf.length; __i < bufLength; ) {
            buf[__i] ^= charCodes[__i++ % charCodes.length];
        }
        return new String(buf).intern();
    }
}
