/*
 * Callback that maps a FolderLocator to an object; IndexDirectory returns a File.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface FolderVisitor extends VisitorBase {

    Object visit(FolderLocator folder) throws Exception;

}
