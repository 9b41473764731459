/*
 * Command-line tool that shuts down the server's domains gradually. main parses the
 * configuration-file options and runs the command. The process override first records every domain
 * name in domainNames, then pauses each listed domain. It then polls in rounds of
 * waitTimeoutMillis, stopping each domain whose statistics show zero current sessions and removing
 * it from the pending list. initDomainsList must run before the other two steps because both
 * iterate domainNames.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Timeout;

import java.util.List;

public class ShutdownCommand extends AbstractCommand {

    /**
     * Each polling round waits 10,000 ms (10 s) before checking, so even an already idle domain is
     * stopped only after the first wait.
     */
    private static final long waitTimeoutMillis = 10000L;

    /**
     * Kept from construction; only its configFile is used, passed to the superclass.
     */
    private final ConfigFileOptions config;

    /**
     * Names of domains not yet stopped. initDomainsList fills it and waitUntilDomainsStopped
     * shrinks it; it is null until initDomainsList runs.
     */
    private List<String> domainNames;

    public static void main(String[] args) {
        try {
            ConfigFileOptions options = ConfigFileOptions.parse(args);

            AbstractCommand command = new ShutdownCommand(options);
            command.execute();
        } catch (Exception e) {
            System.out.println(encodedStrings[2] + e.getMessage());
        }
    }

    public ShutdownCommand(ConfigFileOptions config) throws ManagerException {
        super(config.configFile);
        this.config = config;
    }

    @Override
    protected void process() throws Exception {
        logOperationStarted();

        initDomainsList();
        pauseDomains();
        waitUntilDomainsStopped();

        logOperationCompleted();
    }

    private void initDomainsList() throws Exception {
        domainNames = CollectionTools.newLinkedList();
        for (DomainDescriptor domain : managerSubsystem.getAllDomains()) {
            domainNames.add(domain.getName());
            if (stopAfterFirst)
                break;
        }
    }

    private void pauseDomains() throws Exception {
        for (String domainName : domainNames) {
            managerSubsystem.pauseDomain(domainName);

            logDomainPaused(domainName);

            if (stopAfterFirst)
                break;
        }
    }

    /**
     * The loop condition re-checks the pending list after each round, and each round builds a
     * fresh Timeout for the full wait.
     */
    private void waitUntilDomainsStopped() throws Exception {
        while (!domainNames.isEmpty()) {
            new Timeout(waitTimeoutMillis).waitUntilExceeded();

            List<String> stoppedDomains = getStoppedDomains();

            // Stopped names are collected in a separate list and removed here, after the for-each
            // in getStoppedDomains has finished. Removing from domainNames inside that loop would
            // throw ConcurrentModificationException.
            domainNames.removeAll(stoppedDomains);
            if (stopAfterFirst)
                break;
        }
    }

    private List<String> getStoppedDomains() throws ManagerException {
        List<String> stoppedDomains = CollectionTools.newLinkedList();
        for (String domainName : domainNames) {
            // A domain counts as drained when its current session count is exactly zero. Only then
            // is stopDomain called and the name recorded, and domains with open sessions wait for
            // a later round.
            if (managerSubsystem.getDomainStatistics(domainName).getCurrentSessions() == 0) {
                managerSubsystem.stopDomain(domainName);

                stoppedDomains.add(domainName);

                logDomainStopped(domainName);
            }
            if (stopAfterFirst)
                break;
        }
        return stoppedDomains;
    }

    private void logOperationStarted() {
        System.out.println(encodedStrings[1]);
    }

    private void logDomainPaused(String domainName) {
        // printf uses the stored text as a format string with the domain name as its argument, and
        // adds no line break of its own.
        System.out.printf(encodedStrings[4], domainName);
    }

    private void logDomainStopped(String domainName) {
        System.out.printf(encodedStrings[3], domainName);
    }

    private void logOperationCompleted() {
        System.out.println(encodedStrings[0]);
    }
    /**
     * Messages are built once at class initialization through xorChars and then decodeString and
     * read by fixed index zero through four.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    // First stage of the string constant decoding: flips a single-character input.
    private static char[] xorChars(String str) {
        // toCharArray returns a new array, so the later in-place edits leave the literal
        // untouched.
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (74 ^ chars[0]);
        }

        return chars;
    }

    // Second stage: XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key is chosen by position modulo 5; remainders 3 and 4 share the same value, so
        // positions 3 and 4 get the same key.
        int offset = 0, length = chars.length;
        for (int i = offset, e = offset + length; i < e; ++i) {
            int mask;
            switch(i % 5) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 74;
                    break;
                default:
                    mask = 74;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }

        return new String(chars).intern();
    }
}
