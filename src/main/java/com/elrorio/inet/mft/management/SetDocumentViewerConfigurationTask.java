/*
 * Installs a document viewer configuration. The configuration object given at construction is
 * handed to the Manager service, which is found in Registry under a key decoded once at class
 * load. The getter exposes that same object, and ManagementTask tracks the outcome of each run.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetDocumentViewerConfigurationTask extends ManagementTask {

    private final DocumentViewerConfiguration documentViewerConfiguration;
    /**
     * The static initializer sets it by running toCharArray and then decode.
     */
    private static final String registryKey = decode(toCharArray(""));
    public SetDocumentViewerConfigurationTask(EventContext context, DocumentViewerConfiguration documentViewerConfiguration) {
        super(context);
        Assert.notNull(documentViewerConfiguration);
        this.documentViewerConfiguration = documentViewerConfiguration;
    }

    /**
     * Returns the reference that was stored by the constructor.
     */
    public DocumentViewerConfiguration getDocumentViewerConfiguration() {
        return documentViewerConfiguration;
    }

    /**
     * A ClassCastException results if the object under this key is not a Manager.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).setDocumentViewerConfiguration(documentViewerConfiguration);
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // This key equals the index-0 key in _decode, so for a one-character input the two
            // XORs cancel and the character comes out unchanged.
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        // Index 0 and index 4 share one key, so only four distinct keys cycle over each group of
        // five positions.
        for (int i=0, length=chars.length; i < length; i++) {
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0x3a;
                    break;
                case 1:
                    chars[i] ^= 0x4e;
                    break;
                case 2:
                    chars[i] ^= 0xd;
                    break;
                case 3:
                    chars[i] ^= 0x1e;
                    break;
                default:
                    chars[i] ^= 0x3a;
                    break;
            }
        }
        return chars;
    }
}
