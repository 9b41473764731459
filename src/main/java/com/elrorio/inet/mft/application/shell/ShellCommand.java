package com.elrorio.inet.mft.application.shell;

/**
 * A command of the console shell: its name (the first word of a line), its description and the
 * request it makes of the rest of the line. A command gives either its name, description and
 * request, or its prompt, title and session: each is the other's form.
 */
public interface ShellCommand {

    /**
     * Each default calls its pair, so an implementation must override at least one of each pair.
     * Otherwise the calls recurse until StackOverflowError.
     */
    default String getName() {
        return getPrompt();
    }

    default String getDescription() {
        return getTitle();
    }

    default ShellRequest createRequest(String argument) {
        return createSession(argument);
    }

    default String getPrompt() {
        return getName();
    }

    default String getTitle() {
        return getDescription();
    }

    default ShellRequest createSession(String argument) {
        return createRequest(argument);
    }
}
