/*
 * A background task that runs a ServiceUpdateCommand replacing one service descriptor with another
 * for a named tool, with its title taken from a string resource. executeAndWait starts the task
 * and then asserts success, so a caller sees a failed update as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore;

import com.elrorio.inet.mft.management.ServiceUpdateCommand;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DataStoreUpdateTask extends BackgroundTask2 {

    /**
     * The title key is built once at class load through toCharArray and then decode.
     */
    private static final String title = decode(toCharArray(""));

    public DataStoreUpdateTask(EventContext context, String toolName, ServiceDescriptor oldDescriptor, ServiceDescriptor newDescriptor) {
        // The title is resolved through StringResource when the task is constructed, and the
        // command receives both the old and the new descriptor.
        super(context, new StringResource(context, title).toString(), new ServiceUpdateCommand(context, toolName, oldDescriptor, newDescriptor, true));
    }

    public void executeAndWait() throws Throwable {
        start();
        // Checked right after start, and any failure it reports propagates to the caller.
        assertSuccess();
    }

    /**
     * Only a one-character literal is XORed first, with 75; all other literals are unchanged.
     */
    private static char[] toCharArray(String literal) {
        char[] data = literal.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 75);
        }
        return data;
    }

    // XORs each character with a five-step repeating key
    private static String decode(char[] data) {
        // The keys by i % 5 are 38, 103, 42, 36 and 75. For example, index 8 gives 8 % 5 = 3 and
        // uses 36.
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 75;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
