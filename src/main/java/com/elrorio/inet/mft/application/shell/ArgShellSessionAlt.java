package com.elrorio.inet.mft.application.shell;

/**
 * The request of the other shell command that takes a domain's name: its start.
 */
public class ArgShellSessionAlt extends StartDomainByNameRequest {

    /**
     * The name is passed as given; it is empty when the line had no argument.
     */
    public ArgShellSessionAlt(String domainName) {
        super(domainName);
    }
}
