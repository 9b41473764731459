package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountRequestHandler3;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.phonefactor.pfsdk.PFAuth;
import net.phonefactor.pfsdk.PFAuthResult;

/**
 * Handles account requests and initiates the phone factor call to
 * verify the user. The service attaches to its event context when it
 * is started and detaches when it is stopped.
 */
public class PhoneFactorService extends AbstractService<EventContext> implements AccountRequestHandler3 {

    private static final String[] messages = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    private final PFAuth auth;

    private final Logger logger;

    /**
     * Constructs a new phone factor service
     *
     * @param auth the phone factor authentication
     */
    public PhoneFactorService(PFAuth auth) {
        Assert.notNull(auth);
        this.auth = auth;
        logger = Logger.getLogger(messages[4]);
        logInitialized();
    }

    /**
     * Handle account requests. This method places the phone factor call to see
     * if the user should be allowed access. If they are allowed access, it
     * returns true; otherwise it throws a RequestException.
     *
     * @param request the account request
     * @param context the request context
     * @return true if authentication successful
     * @throws Request.RequestException if the user could not be authenticated
     */
    @Override
    public synchronized boolean handle(AccountRequest3 request, EventContext context) throws Request.RequestException {
        Account account = request.getAccount();
        try {
            Phone phone = account.getPhone();
            checkPhone(phone);
            PFAuthResult result = auth.authenticate(account.getLogin(), phone.getCode(), phone.getNumber(), phone.getExtension(), null);
            checkResult(result);
        } catch (Exception e) {
            logFailure(e);
            throw new Request.RequestException(request, messages[10]);
        }
        return true;
    }

    /**
     * Simple toString method that provides all state for debugging and logging.
     *
     * @return a toString representation of this object
     */
    @Override
    public String toString() {
        return messages[3] + auth + '}';
    }

    /**
     * Starts this service. The service will attach to the event bus when it
     * starts.
     *
     * @throws Exception if encountered
     */
    @Override
    protected void actualStart() throws Exception {
        logStarted();
        attachListeners();
    }

    /**
     * Stops the service. The service will detach from the event bus when it is
     * stopped.
     */
    @Override
    protected void actualStop() {
        detachListeners();
        logStopped();
    }

    /**
     * Disposes the service.
     * */
    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Register with the event bus and receive account requests.
     */
    protected void attachListeners() {
        context.attach(this, AccountRequest3.class);
    }

    /**
     * Unregister from the event bus and stop receiving account requests.
     */
    protected void detachListeners() {
        context.detach(this, AccountRequest3.class);
    }

    private void checkPhone(Phone phone) throws Exception {
        if (phone == null) {
            throw new Exception(messages[2]);
        }
    }

    private void checkResult(PFAuthResult result) throws Exception {
        if (!result.getAuthenticated()) {
            String error = messages[8] + result.getCallStatus() + "" + result.getCallStatusString() + messages[9] + result.getMessageError();
            throw new Exception(error);
        }
    }

    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) { logger.log(Level.INFO, messages[0]); }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) { logger.log(Level.INFO, String.format(messages[1], context.getName())); }
        if (logger.isLoggable(Level.CONFIG)) { logger.log(Level.CONFIG, toString()); }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) { logger.log(Level.INFO, String.format(messages[5], context.getName())); }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) { logger.log(Level.INFO, messages[6]); }
    }

    private void logFailure(Exception e) {
        if (logger.isLoggable(Level.FINE)) { logger.log(Level.FINE, messages[7], e); }
    }
    
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x1c;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) xorKey(i);
        }
        return new String(chars).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0:
                return 'Z';
            case 1:
                return '6';
            case 2:
                return 0x19;
            case 3:
                return 'T';
            default:
                return 0x1c;
        }
    }
}
