package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.Wildcard;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.regex.ExpressionType;

public class SftpDeleteFileAction extends AbstractSftpAction {

    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String fileName;

    protected String remoteDirectory;

    protected boolean regularExpression;

    protected String expressionType;

    private static final String[] strings;

    static {
        String[] values = new String[3];
        DESCRIPTION = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        strings = values;

        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                PRIVATE_KEY_FILE_DESCRIPTOR,
                PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                new PropertyDescriptor(decode(toChars("")), new StringField(), true, false),
                new PropertyDescriptor(decode(toChars("")), new StringField(), false, false),
                new PropertyDescriptor(decode(toChars("")), new BooleanField(false), false, false),
                new PropertyDescriptor(decode(toChars("")),
                        new ChoiceField(new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                                ExpressionType.WILDCARD.getName()}, false), false, false),
                USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
                START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Class constructor.
     */
    public SftpDeleteFileAction() {
        super(strings[0]);
        expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    }

    /**
     * Returns array of property descriptors.
     *
     * @return the array of property descriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Returns the action's component description.
     *
     * @return the action's component description
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Sets the name of the file to delete on the remote side
     *
     * @param fileName name of the file to delete on the remote side
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Sets the name of the remote directory
     *
     * @param remoteDirectory new remote directory
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Sets the regular expression flag.
     *
     * @param regularExpression if true, a regular expression will be expected in the fileName field
     */
    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    /**
     * Sets regular expression type
     *
     * @param expressionType the regular expression type
     */
    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    /**
     * Deletes the remote file
     *
     * @throws Exception if exception occurred during delete operation
     */
    @Override
    protected void execute() throws Exception {
        init();
        deleteRemoteFile();
        setResultMessage();
    }

    /**
     * Initializes the client.
     *
     * @throws Exception if exception occurred during delete operation
     */
    protected void init() throws Exception {
        initClient();
    }

    /**
     * Deletes the remote file
     *
     * @throws Exception if exception occurred during delete operations
     */
    protected void deleteRemoteFile() throws Exception {
        try {
            client.connect();
            prepareOperation();
            if (regularExpression) {
                deleteMatchedFiles();
                if (AbstractRemoteAction.fallThroughFlag == 0) {
                    return;
                }
            }
            client.deleteFile(fileName);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = regularExpression ?
                String.format(strings[2], fileName) :
                String.format(strings[1], fileName);
    }

    protected void prepareOperation() throws Exception {
        setRemoteDirectory();
    }

    protected void setRemoteDirectory() throws Exception {
        if (StringTools.isValidString(remoteDirectory)) {
            client.setDir(remoteDirectory);
        }
    }

    protected void deleteMatchedFiles() throws Exception {
        String expression = ExpressionType.WILDCARD.getName().equals(expressionType)
                ? Wildcard.toRegularExpression(fileName)
                : fileName;
        client.mdelete(expression);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    // Decodes a string constant with this class's XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
