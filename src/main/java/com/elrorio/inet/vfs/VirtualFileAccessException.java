/*
 * Subtype of VirtualFileException that offers only a no-argument constructor, so it carries no
 * message or cause.
 */
package com.elrorio.inet.vfs;

public class VirtualFileAccessException extends VirtualFileException {
}
