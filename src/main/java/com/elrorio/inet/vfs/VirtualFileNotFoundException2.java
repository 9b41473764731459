/*
 * Empty subclass of VirtualFileIOException with only the default constructor.
 */
package com.elrorio.inet.vfs;

public class VirtualFileNotFoundException2 extends VirtualFileIOException {
}
