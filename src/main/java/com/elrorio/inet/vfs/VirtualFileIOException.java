/*
 * Empty subclass of VirtualFileException2 and the parent of VirtualFileNotFoundException2.
 */
package com.elrorio.inet.vfs;

public class VirtualFileIOException extends VirtualFileException2 {
}
