/*
 * Checked exception with only the default constructor; ConnectionListener.onConnect declares it.
 */
package com.elrorio.inet.vfs;

public class FileSystemException extends Exception {
}
