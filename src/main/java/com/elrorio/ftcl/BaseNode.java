/*
 * Tree node that keeps a parent link, a position-indexed child array that grows on demand, an
 * integer kind naming the node through NodeNames.NAMES, and an optional Context2. Builders such as
 * NodeStack link nodes with setParent and setChild, visitors dispatch through accept, and
 * acceptChildren forwards a visitor to each child in index order. dump prints the subtree, one
 * node per line, indented by depth.
 */
package com.elrorio.ftcl;

/**
 * Base implementation of the Node interface.
 */

public class BaseNode implements Node {
    /**
     * Shared static switch that these methods, CharStream and NodeStack read into a local on
     * entry; at its default 0 the normal paths run, while a nonzero value makes several loops stop
     * after one pass.
     */
    public static int flag;

    protected Node parent;
    protected Node[] children;
    protected int kind;
    protected Context2 context;

    public BaseNode(int kind) {
        this.kind = kind;
    }

    public BaseNode(Context2 context, int kind) {
        this(kind);
        this.context = context;
    }

    public void enter() {
    }

    public void exit() {
    }

    public void setParent(Node n) {
        parent = n;
    }

    public Node getParent() {
        return parent;
    }

    /**
     * The array grows to exactly i + 1 slots, so setting index 2 first yields length 3 with slots
     * 0 and 1 still null until they are set.
     */
    public void setChild(Node n, int i) {
        if (children == null) {
            children = new Node[i + 1];
            if (flag == 0) {
                children[i] = n;
                return;
            }
        }
        // Grows by copying into a fresh array of size i + 1; existing children keep their indexes.
        if (i >= children.length) {
            Node c[] = new Node[i + 1];
            System.arraycopy(children, 0, c, 0, children.length);
            children = c;
        }
        children[i] = n;
    }

    public Node getChild(int i) {
        return children[i];
    }

    public int getChildCount() {
        // Reports the array length, which counts slots that have never been set.
        return (children == null) ? 0 : children.length;
    }

    public Object accept(CommandVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    /**
     * Each child's return value is discarded and the same data object is handed back.
     */
    public Object acceptChildren(CommandVisitor visitor, Object data) throws FTCLException {
        int nj_code = flag;
        if (children != null) {
            int i = 0;
            do {
                if (i >= children.length) {
                    break;
                }
                children[i].accept(visitor, data);
                i++;
            }
            while (nj_code == 0);
        }
        return data;
    }

    /* These two methods can be overridden in subclasses */
    @Override
    public String toString() {
        // kind must be a valid index into NodeNames.NAMES, or this throws.
        return NodeNames.NAMES[kind];
    }

    public String prefixed(String prefix) {
        return prefix + toString();
    }

    /**
     * Prints this node after the prefix, then recurses with one extra space per level, so depth
     * shows as indentation.
     */
    public void dump(String s) {
        int nj_code = flag;
        System.out.println(prefixed(s));
        if (children != null) {
            int i = 0;
            do {
                if (i >= children.length) {
                    return;
                }
                // Assumes every child is a BaseNode; null slots are skipped.
                BaseNode b = (BaseNode) children[i];
                if (b != null) {
                    b.dump(s + " ");
                }
                i++;
            }
            while (nj_code == 0);
        }
    }
}
