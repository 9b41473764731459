/*
 * Deletes a configured local directory, either the directory itself or only its contents, and can
 * restrict deletion to files older than a number of days. execute runs three steps in order: init
 * builds the target File and a fresh FileOperations with the age filter applied, deleteDirectory
 * picks the operation from the delete choice, and setResultMessage puts the target's absolute path
 * into the result text. The setters must run before execute, because init reads directory and
 * deleteFilesOlderThan. The display text and property descriptors are built once, in the static
 * initializer, through prepareChars and decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

public class DeleteDirectoryAction extends AbstractAction {
    protected static final String CONTENTS;
    protected static final String DESCRIPTION;
    protected static final String DIRECTORY_AND_CONTENTS;

    protected static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] strings;

    static {
        // Index 0 holds the result-message format used by setResultMessage, and index 1 holds the
        // name passed to the superclass constructor.
        String as[] = new String[2];
        DESCRIPTION = decodeString(prepareChars(""));
        DIRECTORY_AND_CONTENTS = decodeString(prepareChars(""));
        CONTENTS = decodeString(prepareChars(""));
        as[0] = decodeString(prepareChars(""));
        as[1] = decodeString(prepareChars(""));
        strings = as;
        // Descriptors in order: the required directory, the required delete choice between the two
        // mode constants, the optional integer age field, then the shared error-message and
        // logging descriptors.
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[] {
                DIRECTORY_AND_CONTENTS, CONTENTS }), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), decodeString(prepareChars("")),
                new IntegerField(0, 0, 65535, 1), false, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
        };
    }

    protected String directory;
    protected String delete;
    /**
     * A value of zero or below leaves age filtering off (see initUtils).
     */
    protected int deleteFilesOlderThan;
    /**
     * target and utils are rebuilt by every init call, so each execute starts from fresh state.
     */
    protected File target;
    protected FileOperations utils;

    public String getDescription() { return DESCRIPTION; }
    public PropertyDescriptor[] getPropertyDescriptors() { return DESCRIPTORS; }

    public DeleteDirectoryAction() {
        super(strings[1]);
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public void setDelete(String delete) { this.delete = delete; }
    public void setDeleteFilesOlderThan(int deleteFilesOlderThan) { this.deleteFilesOlderThan = deleteFilesOlderThan; }

    @Override
    protected void execute() throws Exception {
        init();
        deleteDirectory();
        setResultMessage();
    }

    protected void init() {
        target = new File(directory);
        initUtils();
    }

    protected void deleteDirectory() throws Exception {
        // Only an exact match with DIRECTORY_AND_CONTENTS removes the directory itself. Any other
        // value, including null, falls through to deleting only the contents. Calling equals on
        // the constant avoids a NullPointerException when delete is unset.
        if (DIRECTORY_AND_CONTENTS.equals(delete)) {
            utils.delete(target);
            // The static flag is shared through AbstractRemoteAction. When it is zero, the method
            // returns after the full delete. Otherwise deleteContents also runs on the same
            // target.
            if (AbstractRemoteAction.controlFlag == 0) {
                return;
            }
        }
        utils.deleteContents(target);
    }

    protected void setResultMessage() {
        // The format takes one argument, the target's absolute path.
        resultMessage = String.format(strings[0],
            new Object[] { target.getAbsolutePath() });
    }

    protected void initUtils() {
        utils = new FileOperations();
        // For example, deleteFilesOlderThan = 30 turns on age filtering with 30 days, while 0
        // leaves FileOperations at its defaults.
        if (deleteFilesOlderThan > 0) {
            utils.setAgeFiltering(true);
            utils.setAgeDays(deleteFilesOlderThan);
        }
    }

    /**
     * Copies the text into a char array. Only a one-character string has its character XORed here,
     * and decodeString then XORs it again with its position-0 key.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'd');
        }
        return chars;
    }

    // Reverses the XOR encoding applied to the string constants
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        int length = decodedChars.length;
        // The key cycles by i % 5 through the five cases. For example, index 7 uses the case-2 key
        // and index 9 uses the default key. XORing twice with the same key restores a character,
        // and the result is interned.
        for (int i = 0; i < length; i++) {
            char c;
            switch (i % 5) {
            case 0:
                c = 'X';
                break;
            case 1:
                c = '"';
                break;
            case 2:
                c = '-';
                break;
            case 3:
                c = 'p';
                break;
            default:
                c = 'd';
                break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ c);
        }

        return new String(decodedChars).intern();
    }
}
