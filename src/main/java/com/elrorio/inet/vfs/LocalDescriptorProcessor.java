/*
 * Hook that receives a VirtualLocalFileDescriptor and may throw any exception; it is typed as a
 * VfsMarker.
 */
package com.elrorio.inet.vfs;

public interface LocalDescriptorProcessor extends VfsMarker {
    void processDescriptor(VirtualLocalFileDescriptor descriptor) throws Exception;
}
