/*
 * Builds a display label for a virtual file descriptor by double dispatch. describe hands this
 * object to the descriptor, and the descriptor calls back the local or the remote method, which
 * formats the label from the owning dialog's resources. Both kinds use one resource pattern with
 * three arguments. The first is the virtual path, replaced by the path separator when empty. The
 * second is the real path or the remote name, and the third is the permissions formatted by the
 * dialog's shared formatter. The result passes through a field between the callback and the
 * return, so one instance must not describe two descriptors at once.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.LocalDescriptorProcessor;
import com.elrorio.inet.vfs.VirtualPathTools;

class DescriptorLabelVisitor
implements LocalDescriptorProcessor,
VirtualRemoteFileDescriptor.Handler {
    /**
     * Written by a callback during accept and read by describe immediately afterwards.
     */
    private String label;
    final AccountDetailsDialog owner;
    private static final String resourceKey = decodeStrings(xorChars(""));

    private DescriptorLabelVisitor(AccountDetailsDialog accountDetailsDialog) {
        this.owner = accountDetailsDialog;
    }

    /**
     * Any exception from accept, checked or unchecked, is rethrown wrapped in a RuntimeException,
     * so callers need not declare it.
     */
    public String describe(VirtualFileDescriptor descriptor) {
        try {
            descriptor.accept(this);
            return this.label;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void processDescriptor(VirtualLocalFileDescriptor descriptor) {
        // An empty virtual path, as for a root mapping, is shown as the separator instead of a
        // blank; the second argument is the local real path.
        this.label = this.owner.resources.getString(resourceKey, descriptor.getPath().length() > 0 ? descriptor.getPath() : VirtualPathTools.getSeparator(), descriptor.getRealPath(), AccountDetailsDialog.permissionFormatter.format(descriptor.getAccessPermissions()));
    }

    @Override
    public void handle(VirtualRemoteFileDescriptor remoteDescriptor) {
        // Same pattern as for local descriptors, but the second argument is the remote
        // descriptor's name.
        this.label = this.owner.resources.getString(resourceKey, remoteDescriptor.getPath().length() > 0 ? remoteDescriptor.getPath() : VirtualPathTools.getSeparator(), remoteDescriptor.getName(), AccountDetailsDialog.permissionFormatter.format(remoteDescriptor.getAccessPermissions()));
    }

    /**
     * The adapter argument is ignored; only the owning dialog is kept.
     */
    DescriptorLabelVisitor(AccountDetailsDialog owner, PanelCloseAdapter adapter) {
        this(owner);
    }

    /**
     * Only a one-character input is altered, by XOR with 3; other lengths pass through.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 3);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String decodeStrings(char[] chars) {
        // Rewrites the array in place with the key chosen by index % 5. For example, index 3 uses
        // key 125, and index 4 keeps the default 3.
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (length > index) {
            char current = buffer[index];
            int position = index % 5;
            int key = 3;
            switch (position) {
                case 0: {
                    key = 15;
                    break;
                }
                case 1: {
                    key = 114;
                    break;
                }
                case 2: {
                    key = 96;
                    break;
                }
                case 3: {
                    key = 125;
                }
            }
            chars[index] = (char)(current ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
