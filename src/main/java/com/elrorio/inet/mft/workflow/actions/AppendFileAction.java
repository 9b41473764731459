/*
 * Appends the configured message text to the end of a file, followed by an end-of-line string read
 * once from a system property. execute writes the message and the EOL through one append-mode
 * stream held in the output field, closes it, then sets a result message that names the file.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.MemoField;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class AppendFileAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected static final String EOL;

    protected String file;
    protected String message;

    protected OutputStream output;

    private static final String[] strings;

    static {
        String[] values = new String[2];
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        strings = values;

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new MemoField(), true, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };

        EOL = System.getProperty(decodeString(prepareChars("")));
    }

    public AppendFileAction() {
        super(strings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setFile(String file) {
        // Null is rejected for both file and message, since execute uses them without further
        // checks.
        Assert.notNull(file);
        this.file = file;
    }

    public void setMessage(String message) {
        Assert.notNull(message);
        this.message = message;
    }

    @Override
    protected void execute() throws Exception {
        appendMessage();
        setResultMessage();
    }

    protected void appendMessage() throws Exception {
        // Opening happens outside the try, so if the stream cannot be opened there is nothing for
        // cleanup to close.
        initOutput();
        try {
            writeMessage();
            writeEol();
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The file path is formatted into the decoded template from strings[0].
        resultMessage = String.format(strings[0], file);
    }

    protected void initOutput() throws Exception {
        // The true flag opens the file for appending, creating it if it is absent, so earlier
        // content is kept.
        output = new FileOutputStream(file, true);
    }

    protected void writeMessage() throws Exception {
        // getBytes() with no argument encodes the text using the platform default charset.
        byte[] buf = message.getBytes();
        output.write(buf);
    }

    protected void writeEol() throws Exception {
        byte[] buf = EOL.getBytes();
        output.write(buf);
    }

    protected void cleanup() {
        IOTools.close(output);
    }

    private static char[] prepareChars(String chars) {
        char[] chars1 = chars.toCharArray();
        int charLength = chars1.length;
        // Only single-character input gets this extra XOR with 35 before decodeString applies its
        // own key.
        if (charLength == 1) {
            chars1[0] = (char) (chars1[0] ^ 35);
        }
        return chars1;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned so the same canonical String instance is returned for equal
        // content.
        return new String(chars).intern();
    }
}
