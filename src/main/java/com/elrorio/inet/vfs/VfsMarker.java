/*
 * Empty marker interface; LocalDescriptorProcessor extends it.
 */
package com.elrorio.inet.vfs;

public interface VfsMarker {
}
