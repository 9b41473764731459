/*
 * Empty subclass of VirtualFileException2 with only the default constructor.
 */
package com.elrorio.inet.vfs;

public class VirtualFileAccessException2 extends VirtualFileException2 {
}
