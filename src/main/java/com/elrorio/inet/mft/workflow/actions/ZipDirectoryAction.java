/*
 * Compresses a directory as a workflow action, writing either to a given destination file or in
 * place, and can remove the source directory afterwards. Setters fill the directory path, the
 * optional destination and the delete flag. execute calls init to build the source File, then
 * compressDirectory, then deleteSource when the flag is set, and last setResultMessage using the
 * source path. All constants come from decodeString at class load, and the constructor passes
 * messages[0] to AbstractAction.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.CompressionException;
import com.elrorio.Settings;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipDirectoryAction extends AbstractAction {

    
    private static final String DESCRIPTION = decodeString(prepareChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR,
    };

    private String directory;
    private String destination;
    private boolean deleteSource;

    protected File source;

    public ZipDirectoryAction() {
        super(messages[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);

        this.directory = directory;
    }

    /**
     * Unlike setDirectory, this stores the value without the Assert call, so null or empty is
     * accepted. compressDirectory treats such a value as no destination.
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        // compressDirectory and deleteSource both read the source field that init sets. Deletion
        // comes after compression, so the directory still exists when it is compressed.
        init();
        compressDirectory();
        if (deleteSource) {
            deleteSource();
        }
        setResultMessage();
    }

    protected void init() {
        source = new File(directory);
    }

    protected void compressDirectory() throws CompressionException {
        Settings settings = new Settings();
        // StringTools.isValidString picks the branch. With a destination string the output goes to
        // that file through compressTo; otherwise compressInPlace is called with only the source.
        if (StringTools.isValidString(destination)) {
            settings.compressTo(source, new File(destination));
        } else {
            settings.compressInPlace(source);
        }
    }

    /**
     * This goes through FileTools.delete(source, true) instead of File.delete, which by itself
     * removes a directory only when it is empty.
     */
    protected void deleteSource() {
        FileTools.delete(source, true);
    }

    protected void setResultMessage() {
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
            srcChar[0] ^= 127;
        }
        return srcChar;
    }

    /**
     * Each character is XORed in place with a five-step repeating key selected by i % 5, and the
     * text is then interned. A one-character input was already XORed once in prepareChars, so its
     * only character is XORed twice.
     */
    private static String decodeString(char[] srcChar) {
        char[] x = srcChar;
        for (int i = 0, len = srcChar.length; i < len; i++) {
            x[i] = (char) (x[i] ^ (char) switch(i%5){
            case 0: yield '0';
            case 1: yield '<';
            case 2: yield '4';
            case 3: yield 'a';
            default: yield 127;
        });
        }
        return new String(x).intern();
    }
}
