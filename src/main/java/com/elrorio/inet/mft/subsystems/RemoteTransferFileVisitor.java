/*
 * Visitor hook for RemoteTransferFile nodes; visit returns any result or throws
 * Visitable.VisitorException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Visitable;

public interface RemoteTransferFileVisitor extends Visitable.VisitorBase {
	
	Object visit(RemoteTransferFile r) throws Visitable.VisitorException;
}
