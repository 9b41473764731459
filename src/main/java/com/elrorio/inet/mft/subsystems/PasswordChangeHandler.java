/*
 * Handles path events that carry a password change. It looks up the account named by the event's
 * path and checks it, validates the new password by firing an AuthenticationEvent, and then stores
 * the password and announces the change. The handler binds itself to PathEvent on the shared
 * EventContext when it is built, and on each protocol event's state as well. It reports every
 * outcome back on the event, through setHandled or setFailure with a specific exception, rather
 * than throwing.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.PasswordRepeatedException;
import com.elrorio.inet.PasswordNotCompliantException;
import com.elrorio.inet.PathEvent;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.PasswordChangeNotAllowedException;
import com.elrorio.inet.WrongPasswordException;
import com.elrorio.inet.PasswordChangeFailedException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.PasswordRulesViolatedException;
import com.elrorio.inet.mft.PasswordRepeatedFailure;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PasswordChangeHandler implements TransferEventHandler, SessionEventHandler {

    public PasswordChangeHandler(EventContext context) {
        // A null context is rejected before binding, because bindHandlers registers on it at once.
        Assert.notNull(context);
        this.context = context;
        bindHandlers();
    }

    public void handle(PathEvent event) {
        Account loginUser = findAccount(context, event.getPath());
        // An unknown login, or an account lookup that was rejected, ends with a generic change
        // failure.
        if (loginUser == null) {
            event.setFailure(new PasswordChangeFailedException());
            return;
        }
        if (event.isReadable() && !loginUser.password().equals(event.getLabel().toCharArray())) {
            event.setFailure(new WrongPasswordException());
            return;
        }
        // Writable events are refused when the account does not permit changing its password.
        if (event.isWritable() && !loginUser.getPasswordChangingAllowed()) {
            event.setFailure(new PasswordChangeNotAllowedException());
            return;
        }
        // The destination text carries the new password.
        char[] loginPassword = event.getDestination().toCharArray();
        try {
            // Nothing is stored until the AuthenticationEvent fires without throwing. A rules or
            // history failure raised in this block is handled by the catch clauses below.
            new AuthenticationEvent(context, loginUser, loginPassword).fire();
            loginUser.setPassword(loginPassword);
            // After the new password is set, one stored option is dropped from the account and the
            // reset-required flag is cleared.
            loginUser.getOptions().remove(strings);
            loginUser.setPasswordResetRequired(false);
            // The account change is dispatched before UserPasswordChangedEvent, which also carries
            // the new password text.
            new AccountEvent(context, loginUser).dispatch();
            new UserPasswordChangedEvent(context, loginUser, event.getDestination()).fire();
            event.setHandled();
        } catch (PasswordRulesViolatedException e) {
            // Each minimum count becomes a flag: a rule of 2 digits and 0 uppercase gives true for
            // digits and false for uppercase. Only the minimum length is passed on as a number.
            event.setFailure(new PasswordNotCompliantException(e.getMinimumLength(), e.getMinimumDigits() > 0,
                    e.getMinimumUppercase() > 0, e.getMinimumLowercase() > 0, e.getMinimumSpecial() > 0));
        } catch (PasswordRepeatedFailure e) {
            // The error argument is cast to Integer; any other type throws ClassCastException,
            // which this catch does not cover.
            event.setFailure(new PasswordRepeatedException((Integer) e.getErrorArgument()));
        } catch (Exception e) {
            // Any other failure is reduced to a generic change failure, without its cause.
            event.setFailure(new PasswordChangeFailedException());
        }
    }

    public void handle(ProtocolEvent event) {
        // Binds this handler for PathEvent on each protocol event's state, so path events inside
        // that session also reach it.
        event.getState().bind(PathEvent.class, this);
    }

    private void bindHandlers() {
        context.bind(PathEvent.class, this);
    }

    /**
     * Returns null only when the AccountRequest is rejected with RequestException; other runtime
     * exceptions propagate.
     */
    private Account findAccount(EventContext context, String login) {
        try {
            return context.post(new AccountRequest(login)).getAccount();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    private final EventContext context;

    static {
        
        String str = decode(toXorChars(""));
        strings = str;
    }

    /**
     * A single character gets the last key here, before decode XORs it again with the position-0
     * key.
     */
    private static char[] toXorChars(String s) {
	    char[] chars = s.toCharArray();
	    // one-character strings get an extra XOR with the last key
	    if (chars.length == 1) {
	        chars[0] = (char) (chars[0] ^ 7);
	    }
	    return chars;
	}

	/**
	 * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
	 * result.
	 */
	private static String decode(char chars[]) {
	    for (int i = 0, l = chars.length; i < l; i++)
	        switch (i % 5) {
	            case 0:
	                chars[i] = (char) (chars[i] ^ '*');
	                break;

	            case 1:
	                chars[i] = (char) (chars[i] ^ '0');
	                break;

	            case 2:
	                chars[i] = (char) (chars[i] ^ 'd');
	                break;

	            case 3:
	                chars[i] = (char) (chars[i] ^ 'g');
	                break;

	            default:
	                chars[i] = (char) (chars[i] ^ 7);
	                break;
	        }

	    return (new String(chars)).intern();
	}

	private static final String strings;
}
