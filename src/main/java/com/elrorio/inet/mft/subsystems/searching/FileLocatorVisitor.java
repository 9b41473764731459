/*
 * Callback that turns a FileLocator's folder and pattern into a concrete File.
 */
package com.elrorio.inet.mft.subsystems.searching;

import java.io.File;

public interface FileLocatorVisitor extends VisitorBase {
    File visit(FileLocator locator) throws Exception;
}
