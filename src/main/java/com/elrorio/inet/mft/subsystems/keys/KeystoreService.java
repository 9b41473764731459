/*
 * Keeps four key stores in memory: certificates, public keys, key pairs and a PGP keystore. Each
 * store is loaded from its own DataFile when the service starts, and each replacement is written
 * to its file before the in-memory field changes. actualStart must run before any request arrives,
 * because the fields stay null until then and handlers are attached only after loading.
 * Replacement requests write first, then swap the fields, then post a change event that carries
 * the new references. When a domain is created, the service also registers itself on that domain,
 * so requests posted there reach the same shared stores.
 */
package com.elrorio.inet.mft.subsystems.keys;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.KeystoreChangedEvent;
import com.elrorio.inet.mft.events.PgpKeystoreChangedEvent;
import com.elrorio.inet.mft.PgpKeystoreRequest;
import com.elrorio.inet.mft.SessionRequestHandler;
import com.elrorio.inet.mft.KeystoreRequest;
import com.elrorio.inet.mft.KeystoreRequestHandler;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.KeyPairRequestHandler;
import com.elrorio.inet.mft.PgpKeystoreRequest2;
import com.elrorio.inet.mft.PgpKeystoreRequestHandler;
import com.elrorio.inet.mft.NoopRequest;
import com.elrorio.inet.mft.KeystoreRequest2;
import com.elrorio.inet.mft.KeystoreRequestHandler2;
import com.elrorio.inet.KeyMapsEventHandler;
import com.elrorio.inet.KeyMapsEvent;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeystoreService  extends AbstractService<EventContext> implements KeystoreRequestHandler2, KeystoreRequestHandler, DomainCreatedEvent.Handler, KeyPairRequestHandler, KeyMapsEventHandler, SessionRequestHandler, PgpKeystoreRequestHandler {

    /**
     * Backing files for the four stores: each is read once in actualStart and rewritten on every
     * replacement, including when a failed write is rolled back.
     */
    private final DataFile<CertificateMap> certificateFile;
    private final DataFile<PublicKeyMap> publicKeyFile;
    private final DataFile<KeyPairMap> keyPairFile;
    private final DataFile<PgpKeystore> pgpKeystoreFile;

    private final Logger logger;

    /**
     * Current stores, null until actualStart; they are reassigned only after the matching file
     * write has succeeded.
     */
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private KeyPairMap keyPairMap;
    private PgpKeystore pgpKeystore;

    public KeystoreService(
            DataFile<CertificateMap> certificateFile,
            DataFile<PublicKeyMap> publicKeyFile,
            DataFile<KeyPairMap> keyPairFile,
            DataFile<PgpKeystore> pgpKeystoreFile) {

        Assert.notNull(certificateFile);
        this.certificateFile = certificateFile;

        Assert.notNull(publicKeyFile);
        this.publicKeyFile = publicKeyFile;

        Assert.notNull(keyPairFile);
        this.keyPairFile = keyPairFile;

        Assert.notNull(pgpKeystoreFile);
        this.pgpKeystoreFile = pgpKeystoreFile;

        logger = Logger.getLogger(strings[1]);

        // toString runs here while the four store fields are still null, so the CONFIG log shows
        // them as null.
        logCreated();
    }

    /**
     * Hands the request the live store references held at this moment, with no copying in this
     * method.
     */
    public synchronized void handle(KeystoreRequest2 request, EventContext context) {
        request.setKeystores(certificateMap, publicKeyMap, keyPairMap, pgpKeystore);
    }

    @Override
    public synchronized void handle(KeystoreRequest request, EventContext context) throws Request.RequestException {
        // Writes all four files in a fixed order before touching any field, so if any write
        // throws, the fields keep their previous stores.
        int count = counter;
        try {
            CertificateMap newCertificateMap = request.getCertificateMap();
            PublicKeyMap newPublicKeyMap = request.getPublicKeyMap();
            KeyPairMap newKeyPairMap = request.getKeyPairMap();
            PgpKeystore newPgpKeystore = request.getPgpKeystore();

            storeCertificates(newCertificateMap);
            storePublicKeys(newPublicKeyMap);
            storeKeyPairs(newKeyPairMap);
            storePgpKeystore(newPgpKeystore);

            certificateMap = newCertificateMap;
            publicKeyMap = newPublicKeyMap;
            keyPairMap = newKeyPairMap;
            pgpKeystore = newPgpKeystore;

            // Posted after the swap because the event is built from the fields, not from the
            // request's values.
            postKeystoreChanged();

        } catch (Exception e) {
            // Any failure, whether from a write or from posting, reaches the caller as a
            // RequestException tied to this request.
            throw new Request.RequestException(request, e);
        }
        if (AbstractEvent.flag) {
            count++;
            counter = count;
        }
    }

    /**
     * Binds this service for KeyMapsEvent and attaches it for key-pair and both PGP keystore
     * requests on the new domain, so that domain shares this service's stores.
     */
    public void handle(DomainCreatedEvent event, EventContext context) {
        Domain domain = event.getDomain();
        domain.bind(KeyMapsEvent.class, this);
        domain.attach((Request.RequestHandler) this, KeyPairRequest.class);
        domain.attach((Request.RequestHandler) this, PgpKeystoreRequest.class);
        domain.attach((Request.RequestHandler) this, PgpKeystoreRequest2.class);
    }

    @Override
    public synchronized void handle(KeyPairRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        // A name that is not present is rejected with a formatted RequestException, and nothing is
        // set on the request.
        if (!keyPairMap.contains(name)) {
            throw new Request.RequestException(request, String.format(strings[6], name));
        } else {
            request.setKeyPairRecord(keyPairMap.get(name));
        }
    }

    /**
     * setMaps runs only if posting the NoopRequest returns normally; any exception from either
     * step is swallowed, which can leave the event without maps.
     */
    public synchronized void handleEvent(KeyMapsEvent service) {
        try {
            context.post(new NoopRequest());
            service.setMaps(certificateMap, publicKeyMap);
        } catch (Exception ignore) { // ignore exception
        }
    }

    @Override
    public synchronized void visitSessionRequest(PgpKeystoreRequest request, EventContext context) {
        request.setKeystore(pgpKeystore);
    }

    @Override
    public void handle(PgpKeystoreRequest2 request, EventContext context) throws Request.RequestException {
        try {
            PgpKeystore newPgpKeystore = request.getKeystore();
            storePgpKeystore(newPgpKeystore);
            pgpKeystore = newPgpKeystore;
            postPgpKeystoreChanged();
        } catch (IOException e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public String toString() {
        // Builds a labelled dump of all file and store fields; while counter is nonzero, each call
        // also flips AbstractEvent.flag.
        int count = counter;
        String text = strings[8] + certificateFile +
                strings[10] + publicKeyFile +
                strings[12] + keyPairFile +
                strings[14] + pgpKeystoreFile +
                strings[11] + certificateMap +
                strings[9] + publicKeyMap +
                strings[7] + keyPairMap +
                strings[13] + pgpKeystore +
                '}';
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return text;
    }

    @Override
    protected void actualStart() throws Exception {
        certificateMap = loadCertificates();
        publicKeyMap = loadPublicKeys();
        keyPairMap = loadKeyPairs();
        pgpKeystore = loadPgpKeystore();

        logStarted();

        attachHandlers();
    }

    @Override
    protected void actualStop() {
        detachHandlers();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private void attachHandlers() {
        // KeystoreRequest2, KeystoreRequest, DomainCreatedEvent and KeyPairRequest are attached,
        // and KeyMapsEvent is registered through bind instead.
        context.attach((Request.RequestHandler) this, KeystoreRequest2.class);
        context.attach((Request.RequestHandler) this, KeystoreRequest.class);
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.attach((Request.RequestHandler) this, KeyPairRequest.class);

        context.bind(KeyMapsEvent.class, this);
    }

    private void detachHandlers() {
        // Mirrors attachHandlers for the same four types and the same KeyMapsEvent binding.
        context.detach((Request.RequestHandler) this, KeystoreRequest2.class);
        context.detach((Request.RequestHandler) this, KeystoreRequest.class);
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.detach((Request.RequestHandler) this, KeyPairRequest.class);

        context.unbind(KeyMapsEvent.class, this);
    }

    /**
     * On an IOException, rewrites the file with the current field, which still holds the previous
     * store, and rethrows the original exception; if that restoring write also fails, its
     * exception propagates instead.
     */
    private void storeCertificates(CertificateMap storedCertificateMap) throws IOException {
        try {
            certificateFile.write(storedCertificateMap);
        } catch (IOException e) {
            certificateFile.write(certificateMap);
            throw e;
        }
    }

    /**
     * A file that readAllowed rejects yields an empty store and a CONFIG log rather than an error;
     * failures from read itself propagate to actualStart.
     */
    private CertificateMap loadCertificates() throws Exception {
        if (!certificateFile.readAllowed()) {
            logCertificatesMissing();
            return new CertificateMap();
        }
        return certificateFile.read();
    }

    /**
     * Same write-then-restore pattern as storeCertificates, restoring from publicKeyMap.
     */
    private void storePublicKeys(PublicKeyMap storedPublicKeyMap) throws IOException {
        try {
            publicKeyFile.write(storedPublicKeyMap);
        } catch (IOException e) {
            publicKeyFile.write(publicKeyMap);
            throw e;
        }
    }

    /**
     * Same fallback as loadCertificates, returning an empty PublicKeyMap.
     */
    private PublicKeyMap loadPublicKeys() throws Exception {
        if (!publicKeyFile.readAllowed()) {
            logPublicKeysMissing();
            return new PublicKeyMap();
        }
        return publicKeyFile.read();
    }

    /**
     * Same write-then-restore pattern, restoring from keyPairMap.
     */
    private void storeKeyPairs(KeyPairMap storedKeyPairMap) throws IOException {
        try {
            keyPairFile.write(storedKeyPairMap);
        } catch (IOException e) {
            keyPairFile.write(keyPairMap);
            throw e;
        }
    }

    /**
     * Same fallback, returning an empty KeyPairMap.
     */
    private KeyPairMap loadKeyPairs() throws Exception {
        if (!keyPairFile.readAllowed()) {
            logKeyPairsMissing();
            return new KeyPairMap();
        }
        return keyPairFile.read();
    }

    /**
     * Same write-then-restore pattern, restoring from pgpKeystore; the PgpKeystoreRequest2 handler
     * relies on it too.
     */
    private void storePgpKeystore(PgpKeystore storedPgpKeystore) throws IOException {
        try {
            pgpKeystoreFile.write(storedPgpKeystore);
        } catch (IOException e) {
            pgpKeystoreFile.write(pgpKeystore);
            throw e;
        }
    }

    /**
     * Same fallback, returning an empty PgpKeystore.
     */
    private PgpKeystore loadPgpKeystore() throws Exception {
        if (!pgpKeystoreFile.readAllowed()) {
            logPgpKeystoreMissing();
            return new PgpKeystore();
        }
        return pgpKeystoreFile.read();
    }

    /**
     * Must run after pgpKeystore is assigned, since the event takes the field's value.
     */
    private void postPgpKeystoreChanged() {
        context.post(new PgpKeystoreChangedEvent(pgpKeystore));
    }

    private void postKeystoreChanged() {
        context.post(new KeystoreChangedEvent(certificateMap, publicKeyMap, keyPairMap, pgpKeystore));
    }

    /**
     * The INFO message and the CONFIG dump are gated separately, so toString is built only when
     * CONFIG logging is enabled.
     */
    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[17]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[4]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[3]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[16]);
        }
    }

    private void logCertificatesMissing() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[5]);
        }
    }

    private void logPublicKeysMissing() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[2]);
        }
    }

    private void logKeyPairsMissing() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[15]);
        }
    }

    private void logPgpKeystoreMissing() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[0]);
        }
    }

    /**
     * Static and public, so it is shared by all instances: handle(KeystoreRequest) increments it
     * only while AbstractEvent.flag is true, and toString flips that flag whenever it is nonzero.
     */
    public static int counter;

    /**
     * Message and format table built once at class loading; every log call, the logger name and
     * the toString labels index into it.
     */
    private static final String strings[] = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Flips a single-character input with 74 before decode; inputs of any other length pass
     * through unchanged.
     */
    private static char[] toChars(String value) {
        char[] c = value.toCharArray();
        if (c.length == 1) {
            c[0] ^= 74;
        }
        return c;
    }

    /**
     * XORs each character in place with a key that repeats every five positions (75, 11, 99, 71,
     * 74), so position 7 uses 7 % 5 = 2, giving 99, and then interns the result.
     */
    private static String decode(char[] data) {
        int dataLength = data.length;
        char[] decodedData = data;
        for (int i = 0; dataLength > i; i++) {
            decodedData[i] = (char) (decodedData[i] ^ (i % 5 == 0 ? 75 : i % 5 == 1 ? 11 : i % 5 == 2 ? 99 : i % 5 == 3 ? 71 : 74));
        }
        return new String(decodedData).intern();
    }
}
