/*
 * Applies password composition rules and password aging to accounts. Authentication events and
 * account password requests run the private assert helpers, which throw private exceptions; each
 * handler turns those into a failure on the event or a thrown request exception. CurrentTimeEvent
 * ticks are counted, and once per 1440 ticks a daemon thread scans all accounts and emails a
 * reminder to those whose password is about to expire. An account option records that a reminder
 * was sent, so an account gets no second reminder while that option is set. A null setting
 * disables the rule that uses it.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.AccountPasswordRequestHandler;
import com.elrorio.inet.mft.AccountRequest2;
import com.elrorio.inet.mft.AccountRequestHandler2;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.AuthenticationEventHandler;
import com.elrorio.inet.mft.CancelledRequestException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.EmailMessageRequest;
import com.elrorio.inet.mft.EmailSettingsRequest;
import com.elrorio.inet.mft.FlagsRequestException;
import com.elrorio.inet.mft.PasswordRulesViolatedException;
import com.elrorio.inet.mft.PasswordRepeatedFailure;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordComplianceService extends AbstractService<EventContext>
        implements CurrentTimeEvent.Handler, AuthenticationEventHandler, AccountPasswordRequestHandler, AccountRequestHandler2 {

    /**
     * Null disables the length check; otherwise the length is compared in chars.
     */
    private final Integer minPasswordLength;
    /**
     * Measured in milliseconds, because getPasswordExpirationDate adds it directly to a Date's
     * time. Null turns off the expiration check and the reminders.
     */
    private final Long maxPasswordAge;
    /**
     * Converted to milliseconds by PasswordAgeVerifier; if either this or maxPasswordAge is null,
     * no reminder scan runs and AccountRequest2 is answered with false.
     */
    private final Integer passwordExpirationNotificationDays;
    /**
     * Null disables the history check. PasswordRepeatedFailure unboxes this value only after
     * assertNotRepeated has found it non-null.
     */
    private final Integer equalPasswordsHistoryLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;
    /**
     * Controls the composition checks only for AccountPasswordRequest; AuthenticationEvent always
     * applies them.
     */
    private final boolean nonCompliantPasswordLoginDenied;
    private final boolean firstTimeLoginResetPasswordRequired;
    private final Logger logger;
    /**
     * Starting at -1 makes the first tick compute (-1+1)%1440 = 0, so a scan runs at once; after
     * that, ticks 1 to 1439 return early and the next scan runs when the counter wraps back to 0.
     */
    private long minutesCounter;

    private static final String DEFAULT_EMAIL_SUBJECT = decodeString(toXorChars(""));
    private static final String DEFAULT_EMAIL_MESSAGE = decodeString(toXorChars(""));

    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    public static boolean debugMode = false;

    public PasswordComplianceService(Integer minPasswordLength,
                                     Long maxPasswordAge,
                                     Integer passwordExpirationNotificationDays,
                                     Integer equalPasswordsHistoryLength,
                                     boolean uppercaseRequired,
                                     boolean lowercaseRequired,
                                     boolean numericRequired,
                                     boolean nonAlphaNumericRequired,
                                     boolean nonCompliantPasswordLoginDenied,
                                     boolean firstTimeLoginResetPasswordRequired){
        super();

        boolean debug = debugMode;

        this.minPasswordLength = minPasswordLength;
        this.maxPasswordAge = maxPasswordAge;
        this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
        this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
        this.firstTimeLoginResetPasswordRequired = firstTimeLoginResetPasswordRequired;
        logger = Logger.getLogger(strings[3]);
        minutesCounter = -1;
        logServiceCreated();

        if (debug) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public void handle(CurrentTimeEvent event) {
        if (passwordExpirationNotificationDays==null || maxPasswordAge==null) {
            return;
        }

        // runs the expiration check once per 1440 minutes (one day)
        minutesCounter = (minutesCounter + 1) % 1440L;
        if (minutesCounter!=0) {
            return;
        }

        // The scan runs on its own thread, so the tick handler returns without waiting for it; as
        // a daemon thread it does not keep the JVM running.
        Thread emailSenderThread = new Thread() {
            @Override
            public void run() {
                verifyPasswordsExpiration();
            }
        };

        emailSenderThread.setDaemon(true);
        emailSenderThread.start();
    }

    public void handle(AuthenticationEvent event) {
        // The rules run in a fixed order, and the first one that fails skips the rest. The history
        // check runs only for account-based events.
        try {
            assertLengthValid(event.getPassword());
            assertUppercaseIncluded(event.getPassword());
            assertLowercaseIncluded(event.getPassword());
            assertNumericIncluded(event.getPassword());
            assertNonAlphaNumericIncluded(event.getPassword());
            if (event.isAccountBased()) {
                assertNotRepeated(event.getPassword(), event.getAccount());
            }
        }
        catch(BadPasswordException e){
            // Failures are reported through setException rather than thrown, and the exception
            // carries every composition setting, not only the rule that failed.
            event.setException(new PasswordRulesViolatedException(
                    minPasswordLength,
                    uppercaseRequired,
                    lowercaseRequired,
                    numericRequired,
                    nonAlphaNumericRequired));
        }
        catch(PasswordRepeatedException e){
            event.setException(new PasswordRepeatedFailure(equalPasswordsHistoryLength.intValue()));
        }
    }

    /**
     * Returns false on every path that completes; a rule violation throws FlagsRequestException,
     * and an expired current password throws CancelledRequestException.
     */
    public boolean handle(AccountPasswordRequest request, EventContext context) throws Request.RequestException {
        try {
            if (nonCompliantPasswordLoginDenied) {
                assertLengthValid(request.getPasswordChars());
                assertUppercaseIncluded(request.getPasswordChars());
                assertLowercaseIncluded(request.getPasswordChars());
                assertNumericIncluded(request.getPasswordChars());
                assertNonAlphaNumericIncluded(request.getPasswordChars());
            }

            Account account = request.getAccount();

            // Accounts that are missing or exempt from aging skip both the expiration check and
            // the first-login reset requirement.
            if (account==null || account.isIgnorePasswordAgingRules()) {
                return false;
            }

            if (!account.isIgnorePasswordAgingRules()) {
                assertNotExpired(request.getPasswordChars(), account);
            }
            // This runs after the expiration check, so an expired password throws before the
            // account can be flagged for a reset.
            verifyResetPasswordRequirement(account);
            return false;
        }
        catch(BadPasswordException e){
            throw new FlagsRequestException(
                    request,
                    minPasswordLength,
                    uppercaseRequired,
                    lowercaseRequired,
                    numericRequired,
                    nonAlphaNumericRequired);
        }
        catch(PasswordExpiredException e){
            throw new CancelledRequestException(request);
        }
    }

    public void handle(AccountRequest2 request, EventContext context) {
        if (passwordExpirationNotificationDays==null || maxPasswordAge==null) {
            request.setEnabled(false);
            return;
        }

        Account account = request.getAccount();
        // The enabled flag reports whether this single account's password falls inside the
        // notification window.
        request.setEnabled(
                new PasswordAgeVerifier(maxPasswordAge, passwordExpirationNotificationDays)
                        .passwordAboutToExpire(account)
        );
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
        // Binds the two events and attaches the two requests; detach removes the same four
        // registrations.
        context.bind(CurrentTimeEvent.class, this);
        context.bind(AuthenticationEvent.class, this);
        context.attach(this, AccountPasswordRequest.class);
        context.attach(this, AccountRequest2.class);
    }

    protected void detach() {
        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(AuthenticationEvent.class, this);
        context.detach(this, AccountPasswordRequest.class);
        context.detach(this, AccountRequest2.class);
    }

    /**
     * Runs on the daemon thread started by the tick handler. Accounts come from firing an
     * AccountsEvent. An exception from fetching accounts or checking them ends the scan with a
     * warning, while sendReminderEmail handles its own failures per account.
     */
    private void verifyPasswordsExpiration() {
        boolean debug = debugMode;

        logger.log(Level.INFO, strings[7]);

        try {
            PasswordAgeVerifier verifier = new PasswordAgeVerifier(maxPasswordAge, passwordExpirationNotificationDays);

            for (Account account : new AccountsEvent(context).fire().getAccounts()) {
                if (verifier.passwordAboutToExpire(account)) {
                    Date expirationDate = verifier.getPasswordExpirationDate(account);
                    sendReminderEmail(account, expirationDate);
                }

                if (debug) {
                    break;
                }
            }

            logger.log(Level.INFO, strings[6]);
        }
        catch(Exception e){
            logger.log(Level.WARNING, strings[8], e);
        }
    }

    private void verifyResetPasswordRequirement(Account account) {
        // The reset flag is set only when the option is enabled and the account has no last login
        // date, that is, on its first login.
        if (!firstTimeLoginResetPasswordRequired || account.getLastLoginDate()!=null) {
            return;
        }

        setRequireResetPassword(account);
    }

    private void setRequireResetPassword(Account account) {
        account.setPasswordResetRequired(true);
        // The modified account is passed on in an AccountEvent so that other handlers receive the
        // new flag.
        new AccountEvent(context, account).dispatch();
    }

    private void sendReminderEmail(Account account, Date expirationDate) {
        // The option under strings[14] marks a reminder already sent, and it blocks further
        // reminders while it is set.
        if (account.getOptions().get(strings[14])!=null) {
            return;
        }

        // An account without a valid email address is logged and skipped; it is not marked, so it
        // is checked again on the next scan.
        if (!StringTools.isValidString(account.getEmailAddress())) {
            logger.log(Level.INFO, strings[12] + account.getLogin() + strings[11]);
            return;
        }

        try {
            String email = account.getEmailAddress();
            String subject = getEmailSubject();
            String message = getEmailBody(account, expirationDate);
            logger.log(Level.INFO, strings[16] + account.getLogin() + strings[17]);
            context.post(new EmailMessageRequest("", email, subject, message));
            // The option is set only after the post returns. A failure goes to the catch below and
            // leaves the option unset, so the next daily scan tries that account again.
            account.getOptions().put(strings[14], Boolean.TRUE);
            new AccountEvent(context, account).dispatch();
            logger.log(Level.INFO, strings[15] + account.getLogin() + strings[10]);
        }
        catch(Throwable e){
            logger.log(Level.WARNING, strings[13] + account.getLogin() + strings[18], e);
        }
    }

    private String getEmailSubject() throws Exception {
        return getEmailResource(strings[0], DEFAULT_EMAIL_SUBJECT);
    }

    private String getEmailBody(Account account, Date expirationDate) throws Exception {
        String message = getEmailResource(strings[1], DEFAULT_EMAIL_MESSAGE);
        return (String)
                TextReplacements.replaceTokenCWithDate(account.getLogin(), expirationDate).evaluate(message);
    }

    private String getEmailResource(String resourceId, String defaultValue) throws Exception {
        // Each call posts a new EmailSettingsRequest, so configured texts are read for every
        // email, and the given default is used when a property is absent.
        return context
                .post(new EmailSettingsRequest())
                .getProperties()
                .getProperty(resourceId, defaultValue);
    }

    private void assertLengthValid(char[] password) throws BadPasswordException {
        if (minPasswordLength!=null && password.length < minPasswordLength) {
            throw new BadPasswordException();
        }
    }

    private void assertUppercaseIncluded(char[] password) throws BadPasswordException {
        boolean debug = debugMode;

        if (!uppercaseRequired) {
            return;
        }

        // The loop returns at the first matching char, and an empty password fails every enabled
        // character-class rule. The lowercase, numeric and non-alphanumeric checks below follow
        // the same pattern.
        for (char c : password){
            if (Character.isUpperCase(c)){
                return;
            }

            if (debug) {
                break;
            }
        }

        throw new BadPasswordException();
    }

    private void assertLowercaseIncluded(char[] password) throws BadPasswordException {
        boolean debug = debugMode;

        if (!lowercaseRequired) {
            return;
        }

        for (char c : password){
            if (Character.isLowerCase(c)) {
                return;
            }

            if (debug) {
                break;
            }
        }

        throw new BadPasswordException();
    }

    private void assertNumericIncluded(char[] password) throws BadPasswordException {
        boolean debug = debugMode;

        if (!numericRequired) {
            return;
        }

        for (char c : password){
            if (Character.isDigit(c)) {
                return;
            }

            if (debug) {
                break;
            }
        }

        throw new BadPasswordException();
    }

    private void assertNonAlphaNumericIncluded(char[] password) throws BadPasswordException {
        boolean debug = debugMode;

        if (!nonAlphaNumericRequired) {
            return;
        }

        for (char c : password){
            // Any char that is neither a letter nor a digit counts, for example '!' or a space.
            if (!Character.isLetterOrDigit(c)) {
                return;
            }

            if (debug) {
                break;
            }
        }

        throw new BadPasswordException();
    }

    private void assertNotRepeated(char[] password, Account account) throws PasswordRepeatedException {
        if (equalPasswordsHistoryLength==null) {
            return;
        }

        // The account's password history decides how many earlier passwords to compare against,
        // using the configured length.
        if (account.password().alreadyUsed(password, equalPasswordsHistoryLength)) {
            throw new PasswordRepeatedException();
        }
    }

    private void assertNotExpired(char[] password, Account account) throws PasswordExpiredException {
        if (maxPasswordAge==null) {
            return;
        }

        // only the account's current password is checked for expiration
        if (!account.password().equals(password)) {
            return;
        }

        // The age limit is passed in milliseconds to the account's password object.
        if (account.password().isExpired(maxPasswordAge)){
            throw new PasswordExpiredException();
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[4]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[2], context.getName()));
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[5], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[9]);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length==1) {
            chars[0] ^= 0x18;
        }

        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i<length; i++) {
            char k;
            switch (i%5) {
                case 0 : {
                    k = ']';
                    break;
                }
                case 1 : {
                    k = 'E';
                    break;
                }
                case 2 : {
                    k = 'W';
                    break;
                }
                case 3 : {
                    k = '\020';
                    break;
                }
                default : {
                    k = '\030';
                }
            }
            chars[i] ^= k;
        }

        return new String(chars).intern();
    }

    /**
     * Computes the reminder window and expiration dates from the configured maximum age and
     * notification lead time. The check and email paths build a new instance each time they run.
     */
    private class PasswordAgeVerifier {
        private final long maxAge;
        private final long notificationTime;

        /**
         * For example, 7 notification days become 7 * 86400000 = 604800000 ms.
         */
        private PasswordAgeVerifier(long maxAge, long passwordExpirationNotificationDays) {
            this.maxAge = maxAge;
            // days to milliseconds
            notificationTime = passwordExpirationNotificationDays * 86400000L;
        }

        public boolean passwordAboutToExpire(Account account){
            // Exempt accounts are never reported; for all others the password object decides
            // whether it expires within notificationTime.
            return !account.isIgnorePasswordAgingRules() && account.password().expiresIn(notificationTime, maxAge);
        }

        public Date getPasswordExpirationDate(Account account){
            Date passwordDate = account.getPasswordDate();
            // The password date must be set. With a 30-day maximum age of 2592000000 ms, a
            // password dated at time t expires at t + 2592000000.
            return new Date(passwordDate.getTime() + maxAge);
        }
    }

    /**
     * This and the two exceptions below are thrown and caught only inside this class, where the
     * handlers translate them into the events' and requests' own failure types.
     */
    private static final class BadPasswordException extends Exception {
    }

    private static final class PasswordRepeatedException extends Exception {
    }

    private static final class PasswordExpiredException extends Exception {
    }
}
