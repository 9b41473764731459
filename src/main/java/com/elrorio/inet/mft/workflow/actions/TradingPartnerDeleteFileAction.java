/*
 * Deletes one file, or every file matching a pattern, on a remote trading partner. execute chains
 * init, deleteRemoteFile and setResultMessage. deleteRemoteFile connects, then prepareOperation
 * optionally changes into remoteDirectory, and then either hands a pattern to client.mdelete or
 * deletes fileName by name; cleanup always runs in finally. expressionType decides whether
 * fileName is first converted from a wildcard to a regular expression. regularExpression also
 * picks which result-message template is used.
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

/**
 * Deletes a file, or the files matching a regular expression or wildcard, from the remote trading partner.
 */
public class TradingPartnerDeleteFileAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));

    private static final String[] STRINGS = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    protected static final PropertyDescriptor[] DESCRIPTORS = {
            PARTNER_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[]{
                    ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()
            }, false), false, false),
            PASSIVE_MODE_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR,
    };

    protected String remoteDirectory;

    protected String fileName;

    protected boolean regularExpression;

    /**
     * Defaults to the Java regular expression name, so without setExpressionType a pattern delete
     * uses fileName as a regex.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();

    public TradingPartnerDeleteFileAction() {
        super(STRINGS[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // Not validated. A null or invalid value later makes setRemoteDirectory() skip the
        // directory change.
        this.remoteDirectory = remoteDirectory;
    }

    public void setFileName(String fileName) {
        Assert.notNull(fileName);
        this.fileName = fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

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

    protected void deleteRemoteFile() throws Exception {
        try {
            // The connection must exist before prepareOperation, because changing directory is a
            // command on the live client.
            connect();

            prepareOperation();

            // When false, control goes straight to the single-file delete below.
            if (regularExpression) {
                deleteMatchedFiles();
                if (AbstractRemoteAction.fallThroughFlag == 0) {
                    return;
                }
            }
            // fileName is resolved relative to the directory chosen in prepareOperation, if one
            // was set.
            client.deleteFile(fileName);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // STRINGS[2] is used for pattern deletes and STRINGS[1] for single-file deletes. In both
        // cases fileName, the name or the pattern, fills the placeholder.
        resultMessage = regularExpression ?
                String.format(STRINGS[2], fileName) :
                String.format(STRINGS[1], fileName);
    }

    protected void deleteMatchedFiles() throws Exception {
        // Conversion happens only when expressionType equals the wildcard name exactly. Any other
        // value, including the default, passes fileName to mdelete as written.
        String filePattern = ExpressionType.WILDCARD.getName().equals(expressionType) ? Wildcard.toRegularExpression(fileName) : fileName;
        client.mdelete(filePattern);
    }

    protected void prepareOperation() throws Exception {
        setRemoteDirectory();
    }

    protected void setRemoteDirectory() throws Exception {
        // If the value is null or invalid, no setDir is issued and the working directory stays
        // wherever connect left it.
        if (StringTools.isValidString(remoteDirectory)) {
            client.setDir(remoteDirectory);
        }
    }

    private static char[] prepareChars(String source) {
        char[] buffer = source.toCharArray();
        // A one-character input is pre-XORed with 0x36. Combined with key 0x16 at position 0, the
        // net XOR is 0x20.
        if (buffer.length == 1) {
            buffer[0] ^= 0x36;
        }
        return buffer;
    }

    private static String decodeString(char[] buffer) {
        for (int i = 0, len = buffer.length; i < len; ++i) {
            // The per-position XOR uses getKey's five-value cycle. The interned result is shared
            // with equal pooled strings.
            buffer[i] ^= getKey(i);
        }
        return new String(buffer).intern();
    }

    private static int getKey(int pos) {
        // pos % 5 selects the key. For example, position 9 maps to the default branch and uses
        // 0x36.
        switch (pos % 5) {
            case 0:
                return 0x16;
            case 1:
                return 0x6e;
            case 2:
                return 0x3d;
            case 3:
                return 0x37;
            default:
                return 0x36;
        }
    }

}
