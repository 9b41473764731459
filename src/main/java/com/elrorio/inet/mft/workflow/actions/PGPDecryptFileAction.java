/*
 * Decrypts one PGP file to a chosen location, optionally checking it against verification keys and
 * deleting the source afterwards. execute runs init, which resolves the source File and the
 * destination, then decrypt, then an optional delete, then the result message. The key settings
 * are resolved through the PGPAction lookups, so an empty setting reaches the factory as a null
 * ring. When no explicit file name is given, the output name strips a known encrypted extension
 * or, if none matches, appends ADDED_EXTENSION.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPDecryptFileAction extends PGPAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    protected static final String ADDED_EXTENSION = decodeString(prepareChars(""));
    /**
     * Checked in array order by createDestinationName, and the first suffix that matches wins, so
     * if one entry ends with another, their order decides which part is cut off.
     */
    protected static final String[] EXTENSIONS = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    protected static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{
                    new PropertyDescriptor(
                            decodeString(prepareChars("")),
                            new FileField(),
                            true,
                            false
                    ),
                    new PropertyDescriptor(
                            decodeString(prepareChars("")),
                            new PathField(),
                            false,
                            false
                    ),
                    new PropertyDescriptor(
                            decodeString(prepareChars("")),
                            new ChoiceField(true),
                            false,
                            false
                    ),
                    new PropertyDescriptor(
                            decodeString(prepareChars("")),
                            new ChoiceField(true),
                            false,
                            false
                    ),
                    new PropertyDescriptor(
                            decodeString(prepareChars("")),
                            new BooleanField(false),
                            false,
                            false
                    ),
                    TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                    LOG_ACTION_DESCRIPTOR
            };

    /**
     * These hold the raw settings; source and destinationFile are derived from them in init on
     * each execute.
     */
    protected String file;
    protected String destination;
    protected String privateDecryptionKey;
    protected String verificationKey;
    protected boolean deleteSource;

    protected File source;
    protected File destinationFile;

    public PGPDecryptFileAction() {
        super(strings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Setters store values without checks; a null file makes new File(file) in init throw a
     * NullPointerException.
     */
    public void setFile(String file) {
        this.file = file;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }
    
    public void setDeleteSource(boolean deleteSource) {
    	this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        init();
        decrypt();
        if (deleteSource) {
        	deleteSource();
        }
        setResultMessage();
    }

    protected void init() {
        source = new File(file);
        initDestinationFile();
    }

    protected void decrypt() throws Exception {
        // Either ring can be null, either because its setting is empty or because the keystore has
        // no match; both are passed to createDecrypter as they are.
        PGPSecretKeyRing decryption = findDecryptionKeys(privateDecryptionKey);
        PGPPublicKeyRing verification = findVerificationKeys(verificationKey);
        FACTORY.createDecrypter(decryption, PASSWORD, verification)
                .decrypt(source, destinationFile);
    }
    
    protected void deleteSource() {
    	// The boolean result of delete is ignored, so a source that cannot be removed does not
    	// make the action fail.
    	source.delete();
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[1], source.getAbsolutePath(), destinationFile.getAbsolutePath());
    }

    protected void initDestinationFile() {
        // With no destination, the output goes beside the source; for a bare file name getParent
        // is null, and File with a null parent resolves the name against the working directory.
        if (!StringTools.isValidString(destination)) {
            String name = createDestinationName();
            destinationFile = new File(source.getParent(), name);
        } else {
            File specified = new File(destination);
            // Only an existing directory gets the derived name added inside it; any other path,
            // including one that does not exist yet, is used as the exact output file.
            destinationFile = specified.isDirectory() ? new File(specified, createDestinationName()) : specified;
        }
    }

    protected String createDestinationName() {
        String name = source.getName();
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) {
                // The matched ending is cut off the name, so a name that is exactly an extension
                // leaves an empty file name.
                return name.substring(0, name.length() - extension.length());
            }
        }
        // Reached only when no entry of EXTENSIONS matches the end of the source name.
        return name + ADDED_EXTENSION;
    }

    /**
     * Index 0 is the name passed to super; index 1 is the result format, filled with the source
     * path and then the destination path.
     */
    private static final String[] strings;
    static {
        String[] strings0 = new String[2];
        strings0[0] = decodeString(prepareChars(""));
        strings0[1] = decodeString(prepareChars(""));
        strings = strings0;
    }

    /**
     * Only a one-character argument is changed before decodeString.
     */
    private static char[] prepareChars(String argument) {
        char[] chars = argument.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u001a';
        }
        return chars;
    }

    // XORs each character with a repeating five-value key to recover the embedded string
    private static String decodeString(char[] chars) {
        // Changes the array in place, with the key chosen by the position modulo five, and interns
        // the result.
        for (int i = 0, size = chars.length; i < size; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
