/*
 * Enforces a server license as a service. On start it reads the license from a data file, checks
 * it with the primary validator and picks a LicensePolicy by license type. If reading or checking
 * fails, or the type has no policy, it falls back to the default license, and to the default
 * policy for a missing type. While started it is attached to request types on the context and
 * rejects a request by throwing when the policy forbids it. It also counts connected users across
 * domains and tracks the last clock reading, which time-based limits use and which is saved to a
 * timestamp file.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.AttributeMap;
import com.elrorio.DataFileException;
import com.elrorio.LicenseValidator;
import com.elrorio.VerificationException2;
import com.elrorio.inet.HostRequest;
import com.elrorio.inet.HostRequestHandler;
import com.elrorio.inet.RequestRejection;
import com.elrorio.inet.mft.ClassRequest;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.IndexRequest;
import com.elrorio.inet.mft.IgnoredRequest;
import com.elrorio.inet.mft.IgnoredRequestHandler;
import com.elrorio.inet.mft.IntRequest;
import com.elrorio.inet.mft.NameRequest;
import com.elrorio.inet.mft.NameRequestHandler;
import com.elrorio.inet.mft.NoOpHandler;
import com.elrorio.inet.mft.NoOpRequest;
import com.elrorio.inet.mft.NoopRequest;
import com.elrorio.inet.mft.PassiveRequest;
import com.elrorio.inet.mft.ProfileRequestHandler;
import com.elrorio.inet.mft.RequestFailureException;
import com.elrorio.inet.mft.ResultRequestHandler;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mft.ServerLicenseRequest;
import com.elrorio.inet.mft.ServerLicenseRequestHandler;
import com.elrorio.inet.mft.ServiceStopRequest;
import com.elrorio.inet.mft.ServiceStopRequestHandler;
import com.elrorio.inet.mft.TransferRequestHandler;
import com.elrorio.inet.mft.ValueHandler;
import com.elrorio.inet.mft.VoidRequestHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseEnforcer extends AbstractService<EventContext> implements ServerLicenseRequestHandler, NameRequestHandler, VoidRequestHandler, ResultRequestHandler, ServiceStopRequestHandler, IgnoredRequestHandler, ValueHandler, NoOpHandler, ProfileRequestHandler, HostRequestHandler, TransferRequestHandler, CurrentTimeEvent.Handler, DomainCreatedEvent.Handler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    /**
     * Interval for saving lastCheckTime; see the CurrentTimeEvent handler.
     */
    private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;

    private final DataFile<AttributeMap> licenseFile;
    private final ServerLicense defaultLicense;
    private final LicenseValidator primaryChecker;
    private final LicenseValidator secondaryChecker;
    /**
     * Maps a license type to its policy. A type with no entry makes selectPolicy revert to
     * defaultLicense and defaultPolicy.
     */
    private final Map<String, LicensePolicy> policies;
    private final LicensePolicy defaultPolicy;
    /**
     * Name forced onto NameRequests. It is the only constructor argument that is not asserted
     * non-null, so it may be null.
     */
    private final String redirectTarget;
    private final DataFile<Long> timestampFile;

    private final Logger logger;

    /**
     * Active license and policy. Both are set during actualStart and read by every request
     * handler, so handlers must not run before start.
     */
    private ServerLicense license;
    private LicensePolicy policy;
    /**
     * Latest System.currentTimeMillis value seen by the time handler. Its only assignment is
     * guarded so it never decreases, and the index, value and connection limits receive it with
     * the expiration date.
     */
    private long lastCheckTime;
    /**
     * Users connected across all domains bound to this enforcer. Connect and disconnect events
     * change it under the object lock.
     */
    private long connectionCount;

    public LicenseEnforcer(DataFile<AttributeMap> licenseFile, ServerLicense defaultLicense, LicenseValidator primaryChecker, LicenseValidator secondaryChecker, Map<String, LicensePolicy> policies, LicensePolicy defaultPolicy, String redirectTarget, DataFile<Long> timestampFile) {
        super();

        Assert.notNull(licenseFile);
        this.licenseFile = licenseFile;

        Assert.notNull(defaultLicense);
        this.defaultLicense = defaultLicense;

        Assert.notNull(primaryChecker);
        this.primaryChecker = primaryChecker;

        Assert.notNull(secondaryChecker);
        this.secondaryChecker = secondaryChecker;

        Assert.notNull(policies);
        this.policies = policies;

        Assert.notNull(defaultPolicy);
        this.defaultPolicy = defaultPolicy;

        this.redirectTarget = redirectTarget;

        Assert.notNull(timestampFile);
        this.timestampFile = timestampFile;

        // The logger name is taken from the string table, which is filled before any instance is
        // created.
        this.logger = Logger.getLogger(strings[1]);

        logCreated();
    }

    public void handle(ServerLicenseRequest request, EventContext context) {
        // Gives the request the current license and the policy's service classes, noop flag and
        // options, so the requester can see what the license permits.
        request.initialize(license, policy.getServiceClasses(), policy.isNoopAllowed(), policy.getOptions());
    }

    public void visitNameRequest(NameRequest request, EventContext context) throws Request.RequestException {
        // Only licenses with no expiration date are affected. When the policy also forbids custom
        // names, the requested name is replaced by redirectTarget; otherwise the request is left
        // unchanged.
        if (license.getExpirationDate() == null && !policy.isCustomNameAllowed()) {
            request.setName(redirectTarget);
        }
    }

    public void handle(ClassRequest request, EventContext context) throws Request.RequestException {
        // The policy decides by the requested type; a type it does not allow is rejected.
        if (!policy.isTypeAllowed(request.getType())) {
            throw new Request.RequestException(request, strings[26]);
        }
    }

    /**
     * Synchronized with the time handler, so the lastCheckTime read here is the value that handler
     * last wrote under the same lock.
     */
    public synchronized void handle(IndexRequest request, EventContext context) throws Request.RequestException {
        int index = request.getIndex();
        Date expirationDate = license.getExpirationDate();

        // The request is rejected when the index limit's isAllowed returns true for this index,
        // the expiration date and lastCheckTime. The message carries the license type and the
        // limit resolved from the same date and time.
        if (policy.getIndexLimit().isAllowed(index, expirationDate, lastCheckTime)) {
            throw new Request.RequestException(request, String.format(strings[30], license.getType(), policy.getIndexLimit().resolve(expirationDate, lastCheckTime)));
        }
    }

    public void handle(ServiceStopRequest request, EventContext context) throws Request.RequestException {
        // A descriptor passes only if its exact class is among the policy's service classes.
        // contains compares Class objects with equals, so a subclass of a listed class is
        // rejected.
        if (!CollectionTools.list(policy.getServiceClasses()).contains(request.getServiceDescriptor().getClass())) {
            throw new Request.RequestException(request, String.format(strings[10], request.getServiceDescriptor().getClass().getSimpleName()));
        }

    }

    public void handleIgnoredRequest(IgnoredRequest request, EventContext context) throws Request.RequestException {
        // Rejected unless the policy allows ignored requests.
        if (!policy.isIgnoredRequestAllowed()) {
            throw new Request.RequestException(request, strings[2]);
        }
    }

    public void handleNoopRequest(NoopRequest request, EventContext context) throws Request.RequestException {
        // Depends on the policy's isNoopAllowed flag, the same flag handed out by the
        // ServerLicenseRequest handler.
        if (!policy.isNoopAllowed()) {
            throw new Request.RequestException(request, strings[7]);
        }
    }

    public void process(NoOpRequest request, EventContext context) throws Request.RequestException {
        // This check uses the policy's isNoOpAllowed, a different method from the one used for
        // NoopRequest, and it shares its message entry with the ClassRequest check.
        if (!policy.isNoOpAllowed()) {
            throw new Request.RequestException(request, strings[26]);
        }
    }

    /**
     * Synchronized for the same reason as the IndexRequest handler: lastCheckTime is read under
     * the lock the time handler uses.
     */
    public synchronized void handleIntRequest(IntRequest request, EventContext context) throws Request.RequestException {
        int value = request.getValue();
        Date expirationDate = license.getExpirationDate();

        if (policy.getValueLimit().isAllowed(value, expirationDate, lastCheckTime)) {
            // Unlike the other checks, this one throws RequestFailureException. The message
            // carries the license type and the value limit resolved from the expiration date and
            // lastCheckTime.
            throw new RequestFailureException(request, String.format(strings[28], license.getType(), policy.getValueLimit().resolve(expirationDate, lastCheckTime)));
        }
    }

    public void handle(HostRequest request, EventContext context) throws Request.RequestException {
        // Only secure host requests are checked against the connection limit, using the current
        // connectionCount; requests that are not secure always pass here.
        if (request.isSecure() && policy.getConnectionLimit().isAllowed(connectionCount, license.getExpirationDate(), lastCheckTime)) {
            throw new RequestRejection(request, strings[5]);
        }
    }

    public void handlePassiveRequest(PassiveRequest request, EventContext context) throws Request.RequestException {
        if (!policy.isPassiveAllowed()) {
            throw new Request.RequestException(request, strings[11]);
        }
    }

    public synchronized void handle(CurrentTimeEvent event) {
        // A license without an expiration date never updates lastCheckTime or the timestamp file.
        if (license.getExpirationDate() == null) {
            return;
        }

        long now = System.currentTimeMillis();

        // ignore the clock moving backwards
        if (now < lastCheckTime) {
            return;
        }

        lastCheckTime = now;

        // Saves only when the reading falls exactly on an hour boundary. For example, 7200000 is
        // saved and 7200001 is not, so a tick that misses such a millisecond writes nothing.
        if (lastCheckTime % ONE_HOUR_MILLIS == 0) {
            saveLastCheck();
        }
    }

    public void handle(DomainCreatedEvent event, EventContext context) {
        // Each new domain sends its host requests here and binds its connect and disconnect
        // events, so connectionCount covers every domain created while this service is started.
        Domain domain = event.getDomain();
        domain.attach(this, HostRequest.class);
        domain.bind(UserConnectEvent.class, this);
        domain.bind(UserDisconnectEvent.class, this);
    }

    public synchronized void handle(UserConnectEvent event) {
        ++connectionCount;
    }

    public synchronized void handle(UserDisconnectEvent event) {
        --connectionCount;
    }

    public void validateLicense() throws Exception {
        // Checks the current license with the secondary validator. Unlike start-up, a failure is
        // thrown to the caller and the license is not replaced.
        secondaryChecker.validate(license);
    }

    @Override
    public String toString() {
        // Appends each field after its label from the string table and ends with a closing brace.
        StringBuilder sb = new StringBuilder();
        sb.append(strings[16]).append(licenseFile);
        sb.append(strings[21]).append(defaultLicense);
        sb.append(strings[18]).append(primaryChecker);
        sb.append(strings[24]).append(secondaryChecker);
        sb.append(strings[14]).append(policies);
        sb.append(strings[22]).append(defaultPolicy);
        sb.append(strings[17]).append(redirectTarget).append('\'');
        sb.append(strings[23]).append(timestampFile);
        sb.append(strings[13]).append(license);
        sb.append(strings[20]).append(policy);
        sb.append(strings[19]).append(lastCheckTime);
        sb.append(strings[15]).append(connectionCount).append('}');
        return sb.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        // Order matters: the license must be read and validated before the policy is chosen by its
        // type, and handlers are attached last, after license and policy are set.
        loadLicense();
        applyLicense();
        selectPolicy();
        readLastCheck();
        logStarting();
        attachHandlers();
    }

    @Override
    protected void actualStop() {
        // Handlers are detached before the stop is logged, so the context stops routing these
        // requests and events to this service.
        detachHandlers();
        logStopping();
    }

    @Override
    protected void actualDispose() {
        logDisposing();
    }

    /**
     * Registers the request handlers and binds the time and domain-creation events on the service
     * context. Host requests are attached per domain in the DomainCreatedEvent handler.
     */
    private void attachHandlers() {
        context.attach(this, ServerLicenseRequest.class);
        context.attach(this, NameRequest.class);
        context.attach(this, ClassRequest.class);
        context.attach(this, IndexRequest.class);
        context.attach(this, ServiceStopRequest.class);
        context.attach(this, IgnoredRequest.class);
        context.attach(this, NoopRequest.class);
        context.attach(this, NoOpRequest.class);
        context.attach(this, IntRequest.class);
        context.attach(this, PassiveRequest.class);
        context.bind(CurrentTimeEvent.class, this);
        context.bind(DomainCreatedEvent.class, this);
    }

    private void detachHandlers() {
        context.detach(this, ServerLicenseRequest.class);
        context.detach(this, NameRequest.class);
        context.detach(this, ClassRequest.class);
        context.detach(this, IndexRequest.class);
        context.detach(this, ServiceStopRequest.class);
        context.detach(this, IgnoredRequest.class);
        context.detach(this, NoopRequest.class);
        context.detach(this, NoOpRequest.class);
        context.detach(this, IntRequest.class);
        context.detach(this, PassiveRequest.class);
        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(DomainCreatedEvent.class, this);
    }

    /**
     * Any failure to read or parse the file leaves defaultLicense in place. The catch blocks
     * differ only in what they log: a data-file or verification error is logged as invalid, an
     * IOException as missing, and anything else as a general license error.
     */
    private void loadLicense() {
        try {
            license = new ServerLicense(licenseFile.read());
        } catch (DataFileException e) {
            logInvalidLicense();
            license = defaultLicense;
        } catch (VerificationException2 e) {
            logInvalidLicense();
            license = defaultLicense;
        } catch (IOException e) {
            logMissingLicense();
            license = defaultLicense;
        } catch (Exception e) {
            logLicenseError();
            license = defaultLicense;
        }
    }

    private void applyLicense() {
        try {
            // A license that fails the primary validator is replaced by defaultLicense before the
            // policy is chosen.
            primaryChecker.validate(license);
        } catch (Exception e) {
            logLicenseError();
            license = defaultLicense;
        }
    }

    private void selectPolicy() throws Exception {
        LicensePolicy policy = policies.get(license.getType());

        if (policy != null) {
            this.policy = policy;
            return;
        }

        logPolicyFallback();
        // The license is reset as well, so the default policy is always paired with the default
        // license.
        license = defaultLicense;
        this.policy = defaultPolicy;
    }

    /**
     * Returns the stored timestamp, or the current time when the file cannot be read.
     */
    private long readLastCheck() {
        try {
            return timestampFile.read();
        } catch (Exception e) {
            logReadError(e);
            return System.currentTimeMillis();
        }
    }

    /**
     * A failed write is only logged, so time tracking goes on after a failed save.
     */
    private void saveLastCheck() {
        try {
            timestampFile.write(lastCheckTime);
        } catch (Exception e) {
            logWriteError(e);
        }
    }

    private void logCreated() {
        // Each log helper checks isLoggable first, so nothing is logged unless its level is
        // enabled.
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, strings[12]);
        }
    }

    private void logStarting() {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, strings[3]);
        }
    }

    private void logStopping() {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, strings[0]);
        }
    }

    private void logDisposing() {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, strings[6]);
        }
    }

    private void logPolicyFallback() {
        // The level check also avoids joining the license type to the message when INFO is off.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[4] + license.getType());
        }
    }

    private void logReadError(Exception e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[25], e);
        }
    }

    private void logWriteError(Exception e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[27], e);
        }
    }

    private void logInvalidLicense() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[9]);
        }
    }

    private void logMissingLicense() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[29]);
        }
    }

    private void logLicenseError() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[8]);
        }
    }

    /**
     * Message table read by index throughout the class. Each entry is built when the class loads,
     * by toXorChars and then xorDecode.
     */
    private static final String[] strings = new String[]{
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

    /**
     * Returns the characters of the given text. A one-character input is first XORed with 'c';
     * empty and longer input is returned unchanged.
     */
    private static char[] toXorChars(String result) {
        char[] chars = result.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'c';
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String xorDecode(char[] string) {
        for (int i = 0; i < string.length; ++i) {
            // The factor depends on the index modulo 5, so it repeats every five characters. The
            // array is changed in place and the result is interned.
            string[i] ^= xorFactor(i % 5);
        }
        return new String(string).intern();
    }

    /**
     * Maps a position from 0 to 4 to a character factor; any value above 3 gets 'c'.
     */
    private static int xorFactor(int mod) {
        switch (mod) {
            case 0:
                return '#';
            case 1:
                return 'l';
            case 2:
                return '\u0014';
            case 3:
                return 'j';
            default:
                return 'c';
        }

    }


}
