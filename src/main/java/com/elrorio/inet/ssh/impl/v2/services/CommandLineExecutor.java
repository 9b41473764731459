/*
 * Runs a command line for a connection on a given channel and reports failure through the checked
 * ExecutionException. NullExecutor is the built-in implementation that runs nothing and always
 * fails with a fixed message.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.inet.ConnectionContext;

public interface CommandLineExecutor {

    public void execute(String commandLine, ConnectionContext ctx, Channel channel) throws ExecutionException;

    /**
     * A checked exception, so every caller of execute must catch or declare it.
     */
    @SuppressWarnings({"EmptyClass", "serial"})
public class ExecutionException extends Exception {

        public ExecutionException() { }

        public ExecutionException(String message) {
            super(message);
        }

        public ExecutionException(String message, Throwable cause) {
            super(message, cause);
        }

        public ExecutionException(Throwable cause) {
            super(cause);
        }
    }

    @SuppressWarnings("EmptyClass")
public class NullExecutor implements CommandLineExecutor {

        public void execute(
                String commandLine,
                ConnectionContext ctx,
                Channel channel) throws ExecutionException {
            // Ignores all three arguments; every call throws.
            throw new ExecutionException(strings);
        }

        private static char[] toChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 111;
            }
            return chars;
        }

        private static String xorDecode(char[] chars) {
            for (int i = 0, length = chars.length; i < length; i++) {
                chars[i] = (char) (chars[i] ^ keyAt(i));
            }
            return new String(chars).intern();
        }

        private static int keyAt(int index) {
            switch (index % 5) {
                case 0: return 21;
                case 1: return 56;
                case 2: return 126;
                case 3: return 83;
                default: return 111;
            }
        }

    /**
     * Static text for the failure message, built by xorDecode when NullExecutor loads.
     */
    private static final String strings=xorDecode(toChars(""));
}
}
