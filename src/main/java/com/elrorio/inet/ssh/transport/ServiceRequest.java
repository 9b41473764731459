/*
 * A task that asks the server for a named SSH service over an existing transport session. Both the
 * service name and the session must be set before it runs, as `isValid` checks. `onStart`
 * registers the request and accept message classes with the session, and `execute` then sends one
 * request and reads one reply. Any exception recorded through `onError` is kept and exposed
 * through `isSuccessful` and `getError`.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public class ServiceRequest extends AbstractTask {

    private String serviceName;
    private TransportClient session;
    private Throwable error;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        Assert.isValidString(serviceName);
        this.serviceName = serviceName;
    }

    public TransportClient getSession() {
        return session;
    }

    public void setSession(TransportClient session) {
        Assert.notNull(session);
        this.session = session;
    }

    /**
     * True only after both setters have run; the setters reject null, so neither can be reset to
     * null afterwards.
     */
    public boolean isValid() {
        return serviceName != null && session != null;
    }

    /**
     * Reports true whenever no error was recorded, and that includes before the task has run.
     */
    public boolean isSuccessful() {
        return error == null;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Maps numbers 5 and 6 to the request and accept classes before `execute` runs, so the session
     * can read the reply as an `SshMsgServiceAccept`.
     */
    protected void onStart() {
        super.onStart();
        session.registerMessage(5, SshMsgServiceRequest.class);
        session.registerMessage(6, SshMsgServiceAccept.class);
    }

    /**
     * Reads exactly one message after the request. Any other message type fails the task with an
     * `IOException`.
     */
    protected void execute() throws Exception {
        SshMsgServiceRequest request = new SshMsgServiceRequest(serviceName);
        session.sendMessage(request);
        Message message = session.receiveMessage();
        if (!(message instanceof SshMsgServiceAccept)) {
            throw new IOException(unexpectedReplyMessage);
        }
    }

    /**
     * Keeps the last reported failure for `getError` and makes `isSuccessful` return false.
     */
    protected void onError(Throwable error) {
        this.error = error;
    }

    private static final String unexpectedReplyMessage = decode(toCharArray(""));

    private static char[] toCharArray(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    /**
     * Modifies the array in place, XORing each character with one of five keys cycled by `i % 5`,
     * and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length ; n > i ; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x7C;
                    break;
                case 1:
                    c ^= 0x5B;
                    break;
                case 2:
                    c ^= 0x25;
                    break;
                case 3:
                    c ^= 0x05;
                    break;
                default:
                    c ^= 0x39;
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
