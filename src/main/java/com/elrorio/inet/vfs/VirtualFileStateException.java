/*
 * Subtype of VirtualFileException with only a no-argument constructor.
 */
package com.elrorio.inet.vfs;

public class VirtualFileStateException extends VirtualFileException {
}
