/*
 * Encrypts one file for a public key, optionally signing it with a secret key, and can delete the
 * source afterwards. execute runs init, which builds the source File and resolves the destination,
 * then encrypt, then an optional delete, then the result message. encrypt resolves both keys
 * through the PGPAction lookups and forwards the compress and usePemFormat flags to
 * FACTORY.createEncrypter. By default the output is written beside the source, with EXTENSION
 * appended to the source name.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPEncryptFileAction extends PGPAction {

    protected static final String EXTENSION = decodeString(prepareChars(""));
    protected static final String DESCRIPTION = decodeString(prepareChars(""));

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
                            new ChoiceField(false),
                            true,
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
                            new BooleanField(true),
                            false,
                            false
                    ),
                    new PropertyDescriptor(
                            decodeString(prepareChars("")),
                            new BooleanField(true),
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
    protected String destination;
    protected String file;
    protected String publicEncryptionKey;
    protected String privateSigningKey;
    /**
     * Forwarded unchanged to createEncrypter; as plain booleans they start out false unless a
     * setter is called.
     */
    protected boolean compress;
    protected boolean usePemFormat;
    protected boolean deleteSource;

    protected File source;
    protected File destinationFile;

    public PGPEncryptFileAction() {
        super(strings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void setUsePemFormat(boolean usePemFormat) {
        this.usePemFormat = usePemFormat;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        init();
        encrypt();
        if (deleteSource) {
            deleteSource();
        }
        setResultMessage();
    }

    protected void init() {
        source = new File(file);
        initDestinationFile();
    }

    protected void encrypt() throws Exception {
        // encryption is null when the setting is empty or nothing matches. signing is also null
        // when its ring lacks a signing key.
        PGPPublicKey encryption = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signing = findSigningKey(privateSigningKey);

        // With no signing key, the encrypter gets a null private key and an empty user ID.
        // Otherwise the key is unlocked with the shared PASSWORD and strings[2], and the user ID
        // is the first one on the signing key's public key.
        FACTORY.createEncrypter(encryption, signing != null ?
                signing.extractPrivateKey(PASSWORD, strings[2]) : null,
                signing != null ? getUserId(signing.getPublicKey()) : "", false, compress, usePemFormat
        ).encrypt(source, destinationFile);
    }
    
    protected void deleteSource() {
    	// The boolean result of delete is ignored, so a source that cannot be removed does not
    	// fail the action.
    	source.delete();
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[1], source.getAbsolutePath(), destinationFile.getAbsolutePath());
    }

    protected void initDestinationFile() {
        // Example: with no destination, a source a.txt produces a.txt followed by EXTENSION in the
        // same folder; a bare name with a null parent resolves against the working directory.
        if (!StringTools.isValidString(destination)) {
            String name = source.getName() + EXTENSION;
            destinationFile = new File(source.getParent(), name);
        } else {
            File specified = new File(destination);
            // Only an existing directory gets the source name plus EXTENSION added inside it; any
            // other path is used as the exact output file.
            destinationFile = specified.isDirectory() ? new File(specified, source.getName() + EXTENSION) : specified;
        }
    }

    /**
     * Index 0 is the name passed to super, 1 is the result format taking the source and
     * destination paths, and 2 is the second argument to extractPrivateKey.
     */
    private static final String[] strings;
    static {
        String[] strings0 = new String[3];
        strings0[0] = decodeString(prepareChars(""));
        strings0[1] = decodeString(prepareChars(""));
        strings0[2] = decodeString(prepareChars(""));
        strings = strings0;
    }

    /**
     * Only a one-character argument is changed before decodeString.
     */
    private static char[] prepareChars(String argument) {
        char[] chars = argument.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'W';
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
                    key = 45;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
