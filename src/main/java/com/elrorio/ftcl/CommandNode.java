package com.elrorio.ftcl;

/**
 * A command of an FTCL script: its name and its arguments as child nodes.
 */
public class CommandNode extends BaseNode {

    private final Token2 name;

    public CommandNode(Context2 context, Token2 name) {
        super(context, NodeNames.COMMAND);
        this.name = name;
    }

    public String getName() {
        return name.image;
    }

    /**
     * This is the line where the name token begins.
     */
    public int getLine() {
        return name.beginLine;
    }

    /**
     * The values of the arguments, with quotes stripped and variables replaced by their values.
     */
    public String[] getArguments(ScriptSession session) throws FTCLException {
        // Each child is cast to ArgumentNode, since the parser only pushes arguments under a
        // command. One unset variable aborts the whole array.
        String[] values = new String[getChildCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((ArgumentNode) getChild(i)).getValue(session);
        }
        return values;
    }

    @Override
    public Object accept(CommandVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    @Override
    public String toString() {
        return super.toString() + " " + getName();
    }
}
