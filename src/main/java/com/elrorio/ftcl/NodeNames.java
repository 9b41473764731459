package com.elrorio.ftcl;

/**
 * The kinds of the nodes of a parsed FTCL script and their names.
 */
public interface NodeNames {

    int SCRIPT = 0;
    int COMMAND = 1;
    int ARGUMENT = 2;

    /**
     * Indexed by the kind constants above, so SCRIPT (0) is "Script".
     */
    String[] NAMES = {"Script", "Command", "Argument"};
}
