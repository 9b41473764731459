/*
 * Shared base for remote transfer actions. It holds the settings common to every protocol (host,
 * port, timeout, credentials, passive mode, transfer mode, retries, threads, debug file), each set
 * through a setter, and a PropertyDescriptor for each one. Subclasses read these fields when they
 * build their clients. The class also supplies helpers they share: opening an appending debug
 * stream, building a file-name matcher, and firing upload and download events for a local file.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public abstract class AbstractRemoteAction extends AbstractAction
{
    /**
     * Declared before TRANSFER_MODE_DESCRIPTOR, which reads them; static fields initialise in
     * textual order, so moving these lower would leave the choice list holding nulls.
     */
    protected static final String AUTO_MODE = decodeString(prepareChars(""));
    protected static final String ASCII_MODE = decodeString(prepareChars(""));
    protected static final String BINARY_MODE = decodeString(prepareChars(""));

    /**
     * Converts seconds to milliseconds. It is used for timeout in subclasses and for retryInterval
     * here.
     */
    protected static final int TIMEOUT_FACTOR = 1000;

    protected static final PropertyDescriptor HOSTNAME_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")),
            new StringField(), true, false);

    protected static final PropertyDescriptor PORT_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")),
            new IntegerField(21, 1, 65535, 1), true, false);

    protected static final PropertyDescriptor TIMEOUT_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")),
            decodeString(prepareChars("")), new IntegerField(30, 1, 7200, 10), true, false);

    protected static final PropertyDescriptor USERNAME_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false);

    protected static final PropertyDescriptor PASSWORD_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")),
            new PasswordField(), true, false);

    protected static final PropertyDescriptor PASSIVE_MODE_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")),
            new BooleanField(true), false, false);

    protected static final PropertyDescriptor TRANSFER_MODE_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")),
        new ChoiceField(new String[] { BINARY_MODE, AUTO_MODE, ASCII_MODE }), true, false);

    /**
     * Offers the retry limit as a fixed set of choices built from the range 0 to 9.
     */
    protected static final PropertyDescriptor RETRY_LIMIT_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")),
            ChoiceField.createRangeChoice(0, 9), true, true);

    protected static final PropertyDescriptor RETRY_INTERVAL_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")),
            decodeString(prepareChars("")), new IntegerField(60), true, true);

    protected static final PropertyDescriptor THREADS_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")),
            new IntegerField(1, 1, 99, 1), true, true);

    protected static final PropertyDescriptor DEBUG_FILE_DESCRIPTOR =
        new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, true);


    protected String hostname;
    protected int port;
    protected int timeout;
    protected String username;
    protected String password;
    protected boolean passive;
    protected String transferMode;
    protected int retryLimit;
    protected long retryInterval;
    protected int threads;
    protected String debugFile;

    protected AbstractRemoteAction(String type)
    {
        super(type);
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setTimeout(int seconds)
    {
        // Negative values are clamped, so -5 becomes 0; the value stays in seconds until a
        // subclass multiplies it by TIMEOUT_FACTOR.
        this.timeout = Math.max(seconds, 0);
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setPassive(boolean passive)
    {
        this.passive = passive;
    }

    public void setTransferMode(String transferMode)
    {
        this.transferMode = transferMode;
    }

    public void setRetryLimit(int retryLimit)
    {
        this.retryLimit = retryLimit;
    }

    public void setRetryInterval(int seconds)
    {
        // Stored in milliseconds: 60 seconds becomes 60000. The product is computed in int and
        // then widened to long.
        this.retryInterval = seconds * TIMEOUT_FACTOR;
    }

    public void setThreads(int threads)
    {
        this.threads = threads;
    }

    public void setDebugFile(String debugFile)
    {
        this.debugFile = debugFile;
    }

    protected PrintStream openDebugStream() throws Exception
    {
        // Returns null when StringTools.isValidString rejects debugFile; the initLogging methods
        // take null to mean no debug output.
        if (!StringTools.isValidString(debugFile)) {
            return null;
        }

        File file = new File(debugFile);
        // Creates the parent directory first so the stream can be opened in a folder that does not
        // yet exist.
        FileTools.createDirectory(file.getParentFile());
        // The true flag opens in append mode, so each run adds to an existing debug file.
        return new PrintStream(new FileOutputStream(debugFile, true));
    }

    protected Matcher createMatcher(String expression, String matcherClassName) throws Exception
    {
        // An expression is compiled only when it passes StringTools.isValidString; any other value
        // falls back to a PositiveMatcher. ExpressionType.forName resolves matcherClassName.
        if (StringTools.isValidString(expression)) {
            return ExpressionType.forName(matcherClassName).createMatcher(expression);
        }
        else {
            return new PositiveMatcher();
        }
    }

    protected void fireExternalFileUploaded(File file)
    {
        // Reports the local file's name, absolute path and length together with this action's
        // domain, host and port; File.length gives 0 for a file that does not exist.
        new ExternalFileUploadEvent(domain, hostname, port, file.getName(), file.getAbsolutePath(),
            file.length(), false).fire();
    }

    protected void fireExternalFileDownloaded(File file)
    {
        new ExternalFileDownloadEvent(domain, hostname, port, file.getName(), file.getAbsolutePath(),
            file.length(), false).fire();
    }

    // Single-character input gets an extra XOR before decoding
    private static char[] prepareChars(String string)
    {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u0059';
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] encoded)
    {
        int i = 0;
        int length = encoded.length;
        // decoded aliases encoded, so the array from prepareChars is overwritten in place.
        char[] decoded = encoded;

        while (length > i) {
            int index = i;
            char[] chars = decoded;
            char current = chars[index];
            int position = i;
            char key;

            switch(position % 5) {
                case 0:
                    key = '_';
                    break;
                case 1:
                    key = 'b';
                    break;
                case 2:
                    key = '.';
                    break;
                case 3:
                    key = 'E';
                    break;
                default:
                    key = 'Y';
                    break;
            }

            // Key for position i is chosen by i % 5: index 7 uses case 2, which is '.'.
            chars[index] = (char)(current ^ key);
            i++;
        }

        return new String(decoded).intern();
    }

    // Non-zero lets the mode checks in subclasses continue past a match
    public static int fallThroughFlag = 0;
    public static int controlFlag;
    public static int breakRequired;
    public static int flowState;
    public static int SHOULD_FALL_THROUGH_BLOCKS;
}
