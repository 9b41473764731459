/*
 * Holds the SSH key settings that sit on top of AbstractRemoteAction: a private key file, the
 * password for that key, and an adaptive-connection switch. Three static PropertyDescriptors
 * declare these settings as a file field, a password field and a boolean field defaulting to
 * false. Their names are built once, when the class loads, by passing each literal through
 * prepareChars and then decodeString. The setters only store values in protected fields, which
 * subclasses read when they connect.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

public abstract class AbstractSshAction extends AbstractRemoteAction {

    protected static final PropertyDescriptor PRIVATE_KEY_FILE_DESCRIPTOR;
    protected static final PropertyDescriptor PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR;
    protected static final PropertyDescriptor USE_ADAPTIVE_CONNECTION_DESCRIPTOR;

    static {

        // The descriptors are built in the static block, so their name strings are resolved once
        // per class load rather than on each access.
        PRIVATE_KEY_FILE_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, true);
        PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new PasswordField(), false, true);
        USE_ADAPTIVE_CONNECTION_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, true);
    }

    protected String privateKeyFile;
    protected String privateKeyFilePassword;
    protected boolean useAdaptiveConnection;

    public static int sshFlag = 0;


    protected AbstractSshAction(String name) {
        super(name);
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
        this.privateKeyFilePassword = privateKeyFilePassword;
    }

    public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
        this.useAdaptiveConnection = useAdaptiveConnection;
    }

    /**
     * Only a one-character input is changed, by XOR with 0x67; input of any other length comes
     * back as its plain char array.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x67;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] str) {
        // The key depends on the position modulo 5. For example, index 7 gives 7 % 5 = 2 and so
        // key 9, and index 4 falls to the default key 103. The loop overwrites the caller's array
        // in place.
        for (int i = 0, ln = str.length; i < ln; i++) {
            int key = 0;
            int m = i % 5;
            switch (m) {
                case 0:
                    key = 41;
                    break;

                case 1:
                    key = 45;
                    break;

                case 2:
                    key = 9;
                    break;

                case 3:
                    key = 89;
                    break;

                default:
                    key = 103;
                    break;
            }
            str[i] = (char) (str[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(str).intern();
    }
}
