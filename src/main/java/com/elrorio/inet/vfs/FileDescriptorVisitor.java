/*
 * Visitor callback for LocalVirtualFile that returns an arbitrary result object.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Visitable;

public interface FileDescriptorVisitor extends Visitable.VisitorBase {

    Object visit(LocalVirtualFile file) throws Visitable.VisitorException;
}
