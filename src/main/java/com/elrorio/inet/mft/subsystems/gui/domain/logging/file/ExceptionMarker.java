/*
 * An empty type whose only use here is as the argument to the MissingDirectoryException
 * constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

class ExceptionMarker {

}
