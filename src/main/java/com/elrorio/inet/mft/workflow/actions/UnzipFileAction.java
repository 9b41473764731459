/*
 * Unpacks one archive file into a target directory as a workflow action, and can remove the
 * archive afterwards. The setters store the file path, the destination directory and the delete
 * flag. execute then runs init, which turns the two paths into File objects, and hands both to a
 * new Settings for decompression. It deletes the source only when the flag is set, and last
 * formats the result message from the source path. The description and descriptor array are static
 * constants built once at class load through decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.Settings;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class UnzipFileAction extends AbstractAction {


    private static final String DESCRIPTION = decodeString(prepareChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR,
    };

    private String file;
    private String destinationDirectory;
    private boolean deleteSource;

    protected File source;
    protected File destination;

    public UnzipFileAction() {
        super(messages[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFile(String file) {
        Assert.isValidString(file);

        this.file = file;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);

        this.destinationDirectory = destinationDirectory;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        // init must run first, because decompressFile and deleteSource read the source and
        // destination fields it sets. new File throws NullPointerException if setFile or
        // setDestinationDirectory was never called.
        init();
        decompressFile();
        if (deleteSource) {
            deleteSource();
        }
        // This runs after any deletion. getAbsolutePath only resolves the path string, so it still
        // works once the file is gone.
        setResultMessage();
    }

    protected void init() {
        source = new File(file);
        destination = new File(destinationDirectory);
    }

    private void decompressFile() throws Exception {
        Settings settings = new Settings();
        settings.decompressTo(source, destination);
    }

    private void deleteSource() {
        source.delete();
    }

    private void setResultMessage() {
        // messages[1] is used as a format string, with the source's absolute path as its single
        // argument.
        resultMessage = String.format(messages[1], source.getAbsolutePath());
    }

    private static final String[] messages = {
            decodeString(prepareChars(""))
            , decodeString(prepareChars(""))
    };


    // Decodes an obfuscated string constant.
    private static char[] prepareChars(String src) {
        char[] srcChar = src.toCharArray();
        if (srcChar.length == 1) {
            srcChar[0] ^= 24;
        }
        return srcChar;
    }

    /**
     * Each character is XORed in place with a key chosen by i % 5, so the caller's array is
     * changed. The result is interned, so equal constants share one String instance.
     */
    private static String decodeString(char[] srcChar) {
        char[] x = srcChar;
        for (int i = 0, len = srcChar.length; i < len; i++) {
            x[i] = (char) (x[i] ^ (char) switch(i%5){
            case 0: yield 'y';
            case 1: yield 'h';
            case 2: yield '1';
            case 3: yield 'L';
            default: yield 24;
        });
        }
        return new String(x).intern();
    }
}
