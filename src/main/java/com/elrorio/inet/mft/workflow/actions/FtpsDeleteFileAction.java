/*
 * A workflow action that deletes one remote file, or every file matching a pattern, over the
 * connection from AbstractFtpsAction. execute calls init, then deleteRemoteFile, which connects,
 * changes into remoteDirectory if one is set, and either deletes fileName directly or passes a
 * regular expression to mdelete. Finally it formats resultMessage. When regularExpression is true,
 * fileName holds the pattern, and expressionType decides whether that pattern is a wildcard that
 * must be converted first.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.Wildcard;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.regex.ExpressionType;

public class FtpsDeleteFileAction extends AbstractFtpsAction {
    // XOR key used to decode the string constants below
    private static final int[] charCodes = new int[]{50, 25, 90, 70, 77};

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * Four descriptors belong to this action: two StringFields, a BooleanField defaulting to false
     * to match regularExpression, and a ChoiceField offering the Java regular expression and
     * wildcard type names.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            CERTIFICATE_FILE_DESCRIPTOR,
            CERTIFICATE_FILE_PASSWORD_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            POSTLOGIN_COMMAND_DESCRIPTOR,
            PASSIVE_MODE_DESCRIPTOR,
            CONNECTION_TYPE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")),
                    new StringField(),
                    true,
                    false),
            new PropertyDescriptor(decodeString(prepareChars("")),
                    new StringField(),
                    false,
                    false),
            new PropertyDescriptor(decodeString(prepareChars("")),
                    new BooleanField(false),
                    true,
                    false),
            new PropertyDescriptor(decodeString(prepareChars("")),
                    new ChoiceField(
                            new String[]{
                                    ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                                    ExpressionType.WILDCARD.getName()
                            },
                            false
                    ),
                    false,
                    false),
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };
    protected String fileName;
    protected String remoteDirectory;
    protected boolean regularExpression;
    /**
     * Defaults to the first ChoiceField option. Any value other than the wildcard name is treated
     * as a Java regular expression.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();

    /**
     * Index 0 is the action name passed to super. Index 1 is the message format for a single-file
     * delete and index 2 the format for a pattern delete. Both take fileName.
     */
    private static final String[] encodedStrings = new String[]{
            decodeString(prepareChars(""))
            ,  decodeString(prepareChars(""))
            , decodeString(prepareChars(""))};

    public FtpsDeleteFileAction() {
        super(encodedStrings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    /**
     * Passing null is rejected by the assertion.
     */
    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    @Override
    protected void execute() throws Exception {
        init();

        deleteRemoteFile();

        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    /**
     * The format is chosen by the same flag that chose the delete path, so the message describes
     * the operation that actually ran.
     */
    protected void setResultMessage() {
        resultMessage = regularExpression ?
                String.format(encodedStrings[2], fileName) :
                String.format(encodedStrings[1], fileName);
    }

    /**
     * prepareOperation runs after connect but before any delete, so fileName and the pattern
     * resolve inside remoteDirectory when it is set. cleanup in finally releases the connection
     * even when the directory change or the delete throws.
     */
    protected void deleteRemoteFile() throws Exception {
        try {
            connect();

            prepareOperation();

            if (regularExpression) {
                deleteMatchedFiles();
            } else {
                client.deleteFile(fileName);
            }
        } finally {
            cleanup();
        }
    }

    /**
     * A wildcard such as *.txt is converted by Wildcard.toRegularExpression. Any other
     * expressionType passes fileName to mdelete unchanged, as a Java regular expression.
     */
    protected void deleteMatchedFiles() throws Exception {
        String expression = ExpressionType.WILDCARD.getName().equals(
                expressionType) ? Wildcard.toRegularExpression(fileName)
                : fileName;
        client.mdelete(expression);
    }

    /**
     * A hook that subclasses can extend with further steps before the delete. Here it only changes
     * directory.
     */
    protected void prepareOperation() throws Exception {
        setRemoteDirectory();
    }

    /**
     * When StringTools.isValidString rejects remoteDirectory, the client stays in the directory it
     * had after connect, and the delete applies there.
     */
    protected void setRemoteDirectory() throws Exception {
        if (StringTools.isValidString(remoteDirectory)) {
            client.setDir(remoteDirectory);
        }
    }
    /**
     * Only a one-character string has its character XORed. Any other string is returned as an
     * unchanged copy for decodeString to change in place.
     */
    private static char[] prepareChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x4d;
        }
        return buf;
    }

    /**
     * XORs position i with charCodes[i % 5] in place; position 5, for example, wraps back to
     * charCodes[0]. The result is interned.
     */
    private static String decodeString(char[] buf) {
        for (int __i = 0, bufLength = buf.length; __i < bufLength; ) {
            buf[__i] ^= charCodes[__i++ % charCodes.length];
        }
        return new String(buf).intern();
    }
}
