package com.elrorio.inet.mft.application.shell;

/**
 * The request of the shell command that takes a domain's name: its statistics.
 */
public class ArgShellSession extends DomainStatisticsRequest {

    /**
     * The name is passed as given; it is empty when the line had no argument.
     */
    public ArgShellSession(String domainName) {
        super(domainName);
    }
}
