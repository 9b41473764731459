/*
 * Workflow action that moves or renames one file with File.renameTo. The setters store the source
 * and destination paths. execute calls init to build the File objects, then rename to try the
 * move, then setResultMessage to write both absolute paths into the inherited resultMessage. If
 * renameTo returns false, an exception built from a template and the source path ends the run
 * before the message is set. All message and property texts come from prepareChars and
 * decodeString during class initialisation.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class RenameFileAction extends AbstractAction {

    protected static final String DESCRIPTION;

    /**
     * Two file-typed properties followed by the shared error-trigger and logging descriptors.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String file;
    protected String destinationFile;
    protected File source;
    protected File destination;

    /**
     * Index 0 goes to the superclass constructor, 1 is the success template, and 2 is the failure
     * template.
     */
    private static final String[] strings;

    static {
        String[] values = new String[3];
        DESCRIPTION = decodeString(prepareChars(""));
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        values[2] = decodeString(prepareChars(""));
        strings = values;
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public RenameFileAction() {
        super(strings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFile(String file) {
        // Validation runs when the value is set. If setFile is never called, file stays null and
        // init fails in new File(null).
        Assert.isValidString(file);
        this.file = file;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        // rename and setResultMessage both depend on the File fields that init assigns, so init
        // must come first.
        init();
        rename();
        setResultMessage();
    }

    protected void init() {
        source = new File(file);
        destination = new File(destinationFile);
    }

    protected void rename() throws Exception {
        // A false return from renameTo is the only failure signal, so it is converted into an
        // exception that fails the action.
        if (!source.renameTo(destination)) {
            throw new Exception(String.format(strings[2], source.getAbsolutePath()));
        }
    }

    protected void setResultMessage() {
        // The success template receives the source path first, then the destination path.
        resultMessage = String.format(strings[1], source.getAbsolutePath(), destination.getAbsolutePath());
    }

    /**
     * Strings of any length other than one pass through unchanged. A single character gets an
     * extra XOR before decodeString applies its own key.
     */
    private static char[] prepareChars(final String value) {
        char[] chars = value.toCharArray();
        if (chars.length != 1) {
            return chars;
        } else {
            chars[0] ^= 34;
            return chars;
        }
    }

    // Reverses the XOR string obfuscation using a repeating five-value key.
    private static String decodeString(final char[] chars) {
        final int length = chars.length;
        char[] maskedChars = chars;
        int i = 0;
        // The key repeats every five characters: index i uses the case for i % 5, so index 6 takes
        // the case-1 key. The array is modified in place.
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 34;
                    break;
            }
            maskedChars[i] ^= key;
            i++;
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(maskedChars).intern();
    }

}
