package com.elrorio.ftcl;

/**
 * Visits the nodes of a parsed FTCL script.
 */
public interface CommandVisitor {

    Object visit(BaseNode node, Object data) throws FTCLException;

    /**
     * CommandNode.accept calls this overload through the node's static type.
     */
    Object visit(CommandNode node, Object data) throws FTCLException;
}
