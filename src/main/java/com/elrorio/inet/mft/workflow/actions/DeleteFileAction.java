/*
 * Deletes one configured local file. execute calls init to turn the path into a File, then
 * deleteFile to hand that File to FileTools.delete, then setResultMessage to format the absolute
 * path into the result text. setFile must be called before execute, because init reads file. The
 * static initializer at the bottom of the class fills DESCRIPTION, the two strings and the
 * descriptors before any instance exists, using prepareChars and decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class DeleteFileAction extends AbstractAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] strings;

    protected String file;
    protected File target;

    public String getDescription() {return DESCRIPTION;}
    public PropertyDescriptor[] getPropertyDescriptors() { return DESCRIPTORS; }

    public DeleteFileAction() {
        // In this class, strings[0] is the constructor name and strings[1] is the result format.
        super(strings[0]);
    }

    public void setFile(String file) {
        // The path is checked by Assert before it is stored, so init only sees a value that passed
        // that check.
        Assert.isValidString(file);
        this.file = file;
    }

    @Override
    protected void execute() throws Exception {
        init();
        deleteFile();
        setResultMessage();
    }

    protected void init() {
        // The File is only a path wrapper, and nothing about the file is checked until deletion.
        target = new File(file);
    }

    protected void deleteFile() {
        // Deletion goes through FileTools rather than FileOperations, so no age filter or listener
        // applies here.
        FileTools.delete(target, false);
    }

    protected void setResultMessage() {
        // The format takes one argument, the absolute path of the deleted target.
        resultMessage = String.format(strings[1], new Object[] {
            target.getAbsolutePath()
        });
    }

    /**
     * Copies the text into a char array. A one-character string has its character XORed with the
     * same key that decodeString applies at positions 4, 9 and so on.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ ':');
        }
        return chars;
    }

    // Reverses the XOR encoding applied to the string constants
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        int length = decodedChars.length;
        // Each character is XORed with a key chosen by i % 5. For example, index 6 uses the case-1
        // key.
        for (int i = 0; i < length; i++) {
            char c;
            switch (i % 5) {
            case 0:
                c = '\024';
                break;
            case 1:
                c = ',';
                break;
            case 2:
                c = '\002';
                break;
            case 3:
                c = '|';
                break;
            default:
                c = ':';
                break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ c);
        }

        // Interning means equal decoded texts share one String instance.
        return new String(decodedChars).intern();
    }

    static {
        // as[0] becomes the constructor name and as[1] the result format. Both must be assigned
        // before strings is published.
        String as[] = new String[2];
        DESCRIPTION = decodeString(prepareChars(""));
        as[0] = decodeString(prepareChars(""));
        as[1] = decodeString(prepareChars(""));
        strings = as;
        // Only the file path is required, followed by the shared error-message and logging
        // descriptors.
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
        };
    }
}
