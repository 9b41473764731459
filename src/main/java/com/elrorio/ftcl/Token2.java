package com.elrorio.ftcl;

/**
 * A token read from an FTCL script.
 */
public class Token2 {

    /** The kind of the token, one of the constants of {@link Context2}. */
    public int kind;

    /**
     * Where the token starts and ends in the script. The constructor does not set these, so they
     * stay 0 until assigned.
     */
    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;

    /** The text of the token as it stands in the script. */
    public String image;

    /** The token after this one, once it has been read. */
    public Token2 next;

    public Token2(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    @Override
    public String toString() {
        return image;
    }
}
