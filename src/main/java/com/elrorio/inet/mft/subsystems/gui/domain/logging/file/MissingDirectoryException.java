/*
 * A checked exception that FileLogController.checkDirectory throws, and save catches, when the
 * directory path is empty.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

class MissingDirectoryException extends Exception {

  private MissingDirectoryException() {

  }

  MissingDirectoryException(ExceptionMarker marker) {
    this();
  }

}
