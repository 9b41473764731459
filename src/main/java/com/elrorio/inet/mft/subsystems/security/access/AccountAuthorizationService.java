package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAuthorizationService extends AbstractService<EventContext>
        implements UserLoginEvent.Handler, CurrentTimeEvent.Handler {

    private final int maxAttempts;
    private final long maxTimeout;
    private final long restoringTimeout;
    private final Map<String, AuthorizationLimit> attemptsMap;
    private final Set<DisabledAccount> disabledAccounts;
    private final Logger logger;

    public AccountAuthorizationService(int maxAttempts, long maxTimeout, long restoringTimeout) {
        Assert.greaterOrEqual(maxAttempts, 0L, messages[10]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(maxTimeout, 0L, messages[9]);
        this.maxTimeout = maxTimeout;
        Assert.greaterOrEqual(restoringTimeout, 0L, messages[12]);
        this.restoringTimeout = restoringTimeout;
        attemptsMap = CollectionTools.newMap();
        disabledAccounts = CollectionTools.newSet();
        logger = Logger.getLogger(messages[11]);
        logServiceCreated();
    }

    public void handle(UserLoginEvent event) {
        String username = event.getUsername();
        synchronized (this) {
            if (event.isSuccess()) {
                attemptsMap.remove(username);
                if (!PasswordComplianceService.debugMode) {
                    return;
                }
            }
            AuthorizationLimit limit = attemptsMap.get(username);
            if (limit == null) {
                limit = new AuthorizationLimit(maxAttempts, maxTimeout);
                attemptsMap.put(username, limit);
            }
            limit.incrementAttempts();
            if (limit.isExceeded()) {
                disableAccount(username);
            }
        }
    }

    public void handle(CurrentTimeEvent event) {
        synchronized (this) {
            disableExceededAccounts();
            enableDisabledAccounts();
        }
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(messages[0]).append(maxAttempts);
        sb.append(messages[2]).append(maxTimeout);
        sb.append(messages[1]).append(restoringTimeout);
        sb.append(messages[4]).append(attemptsMap);
        sb.append(messages[3]).append(disabledAccounts);
        sb.append("}");
        return sb.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    protected void attach() {
        context.bind(UserLoginEvent.class, this);
        context.bind(CurrentTimeEvent.class, this);
    }

    protected void detach() {
        context.unbind(UserLoginEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
    }

    private void enableDisabledAccounts() {
        final boolean debugMode = PasswordComplianceService.debugMode;
        if (restoringTimeout == 0) {
            return;
        }
        for (Iterator<DisabledAccount> iterator = disabledAccounts.iterator(); iterator.hasNext();) {
            DisabledAccount disabledAccount = iterator.next();
            if (disabledAccount.enablingAllowed()) {
                try {
                    disabledAccount.enable(context);
                    iterator.remove();
                } catch (Exception e) {
                    logError(messages[8], e);
                }
                if (debugMode) {
                    break;
                }
            }
        }
    }

    private void disableExceededAccounts() {
        final boolean debugMode = PasswordComplianceService.debugMode;
        for (Iterator iterator = attemptsMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            AuthorizationLimit attempt = (AuthorizationLimit) entry.getValue();
            if (attempt.isExceeded()) {
                disableAccount((String) entry.getKey());
                if (!debugMode) {
                    continue;
                }
            }
            if (attempt.isTimeoutExceeded()) {
                iterator.remove();
            }
            if (debugMode) {
                break;
            }
        }
    }

    private void disableAccount(String login) {
        attemptsMap.remove(login);
        try {
            AccountRequest request = new AccountRequest(login);
            Account account = context.post(request).getAccount();
            if (account == null) {
                return;
            }
            if (!account.isEnabled()) {
                return;
            }
            account.setEnabled(false);
            (new AccountEvent(context, account)).dispatch();
            registerDisabledAccount(account);
            (new AccountDisabledEvent(context, account)).fire();
        } catch (Exception e) {
            logError(messages[6], e);
        }
    }

    private void registerDisabledAccount(Account account) {
        if (restoringTimeout > 0) {
            disabledAccounts.add(new DisabledAccount(account.getLogin(), restoringTimeout));
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[5]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[13], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[7], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[14]);
        }
    }

    private void logError(String message, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, e);
        }
    }

    private static final String[] messages = new String[]{decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars(""))};

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int index = 0;
        for (int length = chars.length; index < length; index++) {
            chars[index] ^= index % 5 == 0 ? '\n' : index % 5 == 1 ? 'o' : index % 5 == 2 ? '\u0003' : index % 5 == 3 ? '\u001a' : 'n';
        }
        return new String(chars).intern();
    }

    private static class DisabledAccount {

        private final String login;
        private final long enablingTime;

        private DisabledAccount(String login, long timeout) {
            this.login = login;
            this.enablingTime = System.currentTimeMillis() + timeout;
        }

        public boolean enablingAllowed() {
            return enablingTime <= System.currentTimeMillis();
        }

        public void enable(EventContext context) throws Exception {
            Account account = context.post(new AccountRequest(login)).getAccount();
            account.setEnabled(true);
            (new AccountEvent(context, account)).dispatch();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DisabledAccount that = (DisabledAccount) o;

            return login.equals(that.login);
        }

        @Override
        public int hashCode() {
            return login.hashCode();
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer();
            sb.append(messages[1]).append(login).append('\'');
            sb.append(messages[0]).append(enablingTime).append("");
            return sb.toString();
        }

        private static final String[] messages = new String[]{decodeString(toMaskedChars("")),
                decodeString(toMaskedChars(""))};

        private static char[] toMaskedChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x22;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            int index = 0;
            for (int length = chars.length; index < length; index++) {
                chars[index] ^= index % 5 == 0 ? '\u000e' : index % 5 == 1 ? 'J' : index % 5 == 2 ? 'h' : index % 5 == 3 ? 'f' : '\"';
            }
            return new String(chars).intern();
        }
    }
}
