/*
 * Base for SSH user-authentication requests that run as tasks, with subclasses supplying execute.
 * onStart resets the result state and registers the failure, success and banner message classes on
 * the transport session. onError records the thrown error, and onDone derives success from whether
 * any error was recorded. receiveResponse skips banner messages and collects their text, and
 * assertSuccess turns the first other reply into a normal return or an exception. User, service
 * name and session must be set before starting, as isValid requires.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractAuthenticationRequest extends AbstractTask implements AuthenticationRequest {

    protected User user;
    protected String serviceName;
    protected TransportClient session;
    protected boolean successful;
    protected String banner;
    protected Throwable error;
    /**
     * Entry 0 is the message assertIsValid uses for an invalid state. Entry 1 prefixes the
     * unexpected-reply error in assertSuccess.
     */
    private static final String[] errorMessages = new String[] {decode(toCharArray("")), decode(toCharArray(""))};

    // Constructors ...............................................................................................

    protected AbstractAuthenticationRequest() {
    }

    /**
     * Copies only the configuration references, so the copy shares the same user and session
     * objects. successful, banner and error keep their defaults until onStart runs.
     */
    protected AbstractAuthenticationRequest(AbstractAuthenticationRequest source) {
        this.user = source.user;
        this.serviceName = source.serviceName;
        this.session = source.session;
    }

    // Mutators ...................................................................................................

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        Assert.isValidString(serviceName);
        this.serviceName = serviceName;
    }

    public TransportClient getTransportSession() {
        return null;
    }

    public void setTransportSession(TransportClient session) {
        Assert.notNull(session);
        this.session = session;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isValid() {
        // Subclasses dereference all three in execute, so a request is valid only when none of
        // them is null.
        return user != null && serviceName != null && session != null;
    }

    public String getBanner() {
        return banner;
    }

    public Throwable getError() {
        return error;
    }

    // Operations .................................................................................................

    public abstract Object clone();

    protected void assertIsValid() {
        Assert.isValidState(isValid(), errorMessages[0]);
    }

    protected void onStart() {
        super.onStart();
        // Results are reset at each start, so a reused request never reports the previous run.
        // banner starts as an empty string so receiveResponse can append to it with +=.
        successful = false;
        banner = "";

        // These registrations supply the classes that receiveResponse and assertSuccess test with
        // instanceof.
        session.registerMessage(51, SshMsgUserauthFailure.class);
        session.registerMessage(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess.class);
        session.registerMessage(53, SshMsgUserauthBanner.class);

        // error is cleared here and set only by onError, so onDone reads success as "no error
        // since this start".
        error = null;
    }

    protected void onDone() {
        super.onDone();
        // Example: if execute throws and onError stores the exception, error is non-null and
        // successful becomes false.
        successful = (error == null);
    }

    protected void onError(Throwable throwable) {
        error = throwable;
    }

    protected Message receiveResponse() throws IOException {
        Message result;
        // Retries on null and on banners until another message arrives. Banner texts are
        // concatenated in arrival order, so "A" followed by "B" gives "AB".
        do {
            result = session.receiveMessage();

            if (result instanceof SshMsgUserauthBanner) {
                banner += ((SshMsgUserauthBanner) result).getMessage();
            }
        } while (result == null || result instanceof SshMsgUserauthBanner);

        return result;
    }

    /**
     * A success message returns normally. A failure message raises RequestFailureException
     * carrying that message. Any other reply raises AuthenticationException with the message's
     * string appended to the prefix.
     */
    protected void assertSuccess(Message message) throws AuthenticationException {
        if (message instanceof SshMsgUserauthSuccess) {
            return;
        }

        if (message instanceof SshMsgUserauthFailure) {
            throw new RequestFailureException((SshMsgUserauthFailure) message);
        }

        throw new AuthenticationException(errorMessages[1] + message);
    }private static char[] toCharArray(String source) {
        // A one-character input is XORed with '\016' here and then with 'A' at index 0 by decode.
        // Longer inputs are returned unchanged.
        char[] array = source.toCharArray();
        if (array.length == 1) {
            array[0] ^= '\016';
        }
        return array;
    }
// Reverses the XOR masking applied to embedded strings.
private static String decode(char source[]) {
        char array[] = source;
        // The key is chosen by index % 5, so index 4 and index 9 both use '\016'. The array is
        // modified in place.
        for (int index = 0, length = array.length; length > index; index++) {
            switch (index % 5) {
                case 0:
                    array[index] = (char)(array[index] ^ 'A');
                    break;

                case 1:
                    array[index] = (char)(array[index] ^ '/');
                    break;

                case 2:
                    array[index] = (char)(array[index] ^ 'x');
                    break;

                case 3:
                    array[index] = (char)(array[index] ^ 'Q');
                    break;

                case 4:
                default:
                    array[index] = (char)(array[index] ^ '\016');
                    break;
            }
        }

        return new String(array).intern();
    }
}
