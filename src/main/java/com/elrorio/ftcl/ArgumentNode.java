package com.elrorio.ftcl;

/**
 * An argument of a command: a word, a quoted string or a variable.
 */
public class ArgumentNode extends BaseNode {

    private final Token2 token;

    public ArgumentNode(Context2 context, Token2 token) {
        super(context, NodeNames.ARGUMENT);
        this.token = token;
    }

    /**
     * Quoted arguments lose their quotes. A variable's image keeps its leading '$', so the name
     * looked up starts at index 1.
     */
    public String getValue(ScriptSession session) throws FTCLException {
        switch (token.kind) {
            case Context2.QUOTED:
                return ScriptSession.stripQuotes(token.image);
            case Context2.VARIABLE:
                String value = session.getVariable(token.image.substring(1));
                // An unset variable is an error, not an empty value, and the message carries the
                // token's line.
                if (value == null) {
                    throw new FTCLException("Variable not set: " + token.image + " (line " + token.beginLine + ")");
                }
                return value;
            default:
                return token.image;
        }
    }

    @Override
    public String toString() {
        return super.toString() + " " + token.image;
    }
}
