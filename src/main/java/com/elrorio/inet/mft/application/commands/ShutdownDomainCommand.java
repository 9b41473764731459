/*
 * Shuts a domain down in stages: it checks that the domain is known, pauses it, polls its
 * statistics every ten seconds until no sessions remain, and only then stops it. It prints a line
 * at each stage. The value field of PairValueOptions serves as the domain name throughout, and
 * process runs these steps in this fixed order.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.Timeout;

public class ShutdownDomainCommand extends AbstractCommand {

    private static final long pollIntervalMillis = 10000L;

    private final PairValueOptions arguments;
    private static final String[] messages = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };

    /**
     * Any failure in parsing or execution prints a prefix and the exception message. The method
     * then returns normally instead of exiting with a status.
     */
    public static void main(String[] args) {
        try {
            PairValueOptions options = PairValueOptions.parse(args);
            new ShutdownDomainCommand(options).execute();
        } catch (Exception e) {
            System.out.println(messages[1] + e.getMessage());
        }
    }

    public ShutdownDomainCommand(PairValueOptions arguments) throws ManagerException {
        super(arguments.configFile);
        this.arguments = arguments;
    }

    @Override
    protected void process() throws Exception {
        assertDomainExists();
        logOperationStarted();
        pauseDomain();
        waitUntilDomainStopped();
        logOperationCompleted();
    }

    /**
     * The descriptor is discarded. The lookup runs before the pause, so if it fails, the domain is
     * never touched.
     */
    private void assertDomainExists() throws Exception {
        getDomainDescriptor(arguments.value);
    }

    private void pauseDomain() throws Exception {
        managerSubsystem.pauseDomain(arguments.value);
        logDomainPaused();
    }

    /**
     * The do-while waits before the first check, so even a domain with zero sessions is stopped
     * only after at least 10000 ms. The loop ends only when the count reads 0 or a call throws.
     */
    private void waitUntilDomainStopped() throws Exception {
        do {
            new Timeout(pollIntervalMillis).waitUntilExceeded();
        } while (managerSubsystem.getDomainStatistics(arguments.value).getCurrentSessions() != 0);
        managerSubsystem.stopDomain(arguments.value);
        logDomainStopped();
    }

    /**
     * The domain name is the only printf argument, and no newline is added beyond what the message
     * holds.
     */
    private void logOperationStarted() {
        System.out.printf(messages[4], arguments.value);
    }

    private void logDomainPaused() {
        System.out.printf(messages[2], arguments.value);
    }

    private void logDomainStopped() {
        System.out.printf(messages[0], arguments.value);
    }

    private void logOperationCompleted() {
        System.out.printf(messages[3], arguments.value);
    }

    /**
     * A one-character input is XORed with 0x69 before decodeString applies its positional keys.
     */
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; l > i; i++) {
            chars[i] ^= i % 5 == 0 ? 21 :
                    i % 5 == 1 ? 126 :
                            i % 5 == 2 ? 39 :
                                    i % 5 == 3 ? 19 : 105;
        }
        return new String(chars).intern();
    }
}
