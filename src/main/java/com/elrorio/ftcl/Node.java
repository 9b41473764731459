package com.elrorio.ftcl;

/**
 * A node of the tree that the parser builds from an FTCL script.
 */
public interface Node {

    void enter();

    void exit();

    void setParent(Node n);

    Node getParent();

    void setChild(Node n, int i);

    Node getChild(int i);

    int getChildCount();

    /**
     * Hands this node to a CommandVisitor along with data, and may throw FTCLException.
     */
    Object accept(CommandVisitor visitor, Object data) throws FTCLException;
}
