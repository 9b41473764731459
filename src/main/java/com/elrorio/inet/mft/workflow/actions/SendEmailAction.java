/*
 * Builds an email from configured fields and sends it over SMTP, optionally wrapped with PGP
 * encryption or signing first. A setter stores each configured property. execute then runs init,
 * which builds the message and then the client, followed by sendMessage and setResultMessage. The
 * message fields and the client are shared state that sendMessage reads, so init must run first.
 * Sending is handed to a SendOperation run by Attemptable with the configured interval and limit.
 * After a successful send, an upload event is fired for each attachment path, and the debug stream
 * is closed whether or not the send succeeded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.smtpclient.BaseSmtpClient;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.email.HtmlEmailMessage;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.smtp.SmtpClient;
import com.elrorio.util.Attemptable;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class SendEmailAction extends PGPEmailAction {

    /**
     * These connection-type constants are read by DESCRIPTORS during static initialization, so
     * they must stay declared above it.
     */
    protected static final String TYPE_PLAIN = decodeString(prepareChars(""));
    protected static final String TYPE_SSL = decodeString(prepareChars(""));
    protected static final String ENCODING = decodeString(prepareChars(""));
    protected static final String TYPE_START_TLS = decodeString(prepareChars(""));
    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    protected static final String HEADER_NOTIFICATION = decodeString(prepareChars(""));
    /**
     * Multiplier from the configured retry interval to the stored retryInterval; being a long, it
     * makes that product computed in long arithmetic.
     */
    protected static final long TIMEOUT_FACTOR = 1000;

    /**
     * The connection-type choice offers exactly TYPE_PLAIN, TYPE_SSL and TYPE_START_TLS, which
     * initClient and createSslClient compare against. The last two entries are inherited
     * descriptors shared with other actions.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new IntegerField(25, 1, 65535, 1), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")),
                               new ChoiceField(new String[] {TYPE_PLAIN, TYPE_SSL, TYPE_START_TLS}), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new PasswordField(), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new MemoField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(true), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(true), false, false),
        new PropertyDescriptor(decodeString(prepareChars("")), ChoiceField.createRangeChoice(0, 9), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), decodeString(prepareChars("")), new IntegerField(30), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };
    protected String hostname;
    protected int port;
    protected String connectionType;
    protected String username;
    protected String password;
    protected String from;
    protected String to;
    protected String cc;
    protected String bcc;
    protected String subject;
    protected String receiptNotificationEmail;
    protected String body;
    protected String attachment1;
    protected String attachment2;
    protected String attachment3;
    protected String publicEncryptionKey;
    protected String privateSigningKey;
    protected int retryLimit;
    protected long retryInterval;
    protected String debugFile;
    /**
     * Built by initMessage and then rewritten in place by the PGP steps; sendMessage sends
     * whatever state it is left in.
     */
    protected EmailMessage message;
    /**
     * Created by initClient; cleanupLogging later reads its debug stream, so it must be set before
     * sendMessage runs.
     */
    protected BaseSmtpClient client;
    /**
     * Filled once in the static block and indexed by position elsewhere in the class, so the
     * indices used by callers must match the slots assigned here.
     */
    private static final String[] strings = new String[13]; static { strings[5] = decodeString(prepareChars("")); strings[2] = decodeString(prepareChars("")); strings[11] = decodeString(prepareChars("")); strings[9] = decodeString(prepareChars("")); strings[0] = decodeString(prepareChars("")); strings[3] = decodeString(prepareChars("")); strings[8] = decodeString(prepareChars("")); strings[4] = decodeString(prepareChars("")); strings[6] = decodeString(prepareChars("")); strings[12] = decodeString(prepareChars("")); strings[10] = decodeString(prepareChars("")); strings[1] = decodeString(prepareChars("")); strings[7] = decodeString(prepareChars("")); }

    public SendEmailAction() {
        super(strings[3]);
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setReceiptNotificationEmail(String receiptNotificationEmail) {
        this.receiptNotificationEmail = receiptNotificationEmail;
    }

    public void setAttachment1(String attachment1) {
        this.attachment1 = attachment1;
    }

    public void setAttachment2(String attachment2) {
        this.attachment2 = attachment2;
    }

    public void setAttachment3(String attachment3) {
        this.attachment3 = attachment3;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }


    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * Converts to the stored unit by multiplying by TIMEOUT_FACTOR, for example 30 becomes 30000;
     * because the factor is a long, large inputs do not overflow int.
     */
    public void setRetryInterval(int interval) {
        this.retryInterval = interval * TIMEOUT_FACTOR;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * Order matters: sendMessage uses the message and client that init creates, and the result
     * message is only set if sending did not throw.
     */
    @Override
    protected void execute() throws Exception {
        init();
        sendMessage();
        setResultMessage();
    }

    protected void init() throws Exception {
        initMessage();
        initClient();
    }

    protected void sendMessage() throws Exception {
        try {
            SendOperation operation = new SendOperation(client, username, password, message);
            // The count passed is retryLimit + 1, one more than the configured limit; for example,
            // a limit of 3 passes 4.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
            // Reached only when call() returns normally, so upload events are never fired for a
            // failed send.
            fireAttachmentsSent();
        } finally {
            // Runs even when every attempt fails, so a debug file opened by initLogging is closed
            // either way.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = strings[5];
    }

    /**
     * Recipients, headers and attachments are all added before applyPGP because the PGP steps
     * serialize the whole message and replace its parts; anything added afterwards would sit
     * outside the encrypted or signed payload.
     */
    protected void initMessage() throws Exception {
        message = new EmailMessage(to, from);
        message.setSubject(subject, ENCODING);
        message.setBody(body, ENCODING);
        setCc();
        setBcc();
        setReceiptNotification();
        addAttachments();
        applyPGP();
    }

    protected void initClient() throws Exception {
        // A null connectionType throws here. Any value other than TYPE_PLAIN goes to
        // createSslClient.
        client = connectionType.equals(TYPE_PLAIN) ? new BaseSmtpClient(hostname) : createSslClient();
        client.setPort(port);
        initLogging();
    }

    /**
     * Blank or null cc and bcc values are skipped rather than set, so the message keeps no empty
     * recipient headers.
     */
    protected void setCc() throws MimeException {
        if (StringTools.isValidString(cc)) {
            message.setCc(cc);
        }
    }

    protected void setBcc() throws MimeException {
        if (StringTools.isValidString(bcc)) {
            message.setBcc(bcc);
        }
    }

    /**
     * Adds one header whose value is the receipt address, and only when that address is a valid
     * string.
     */
    protected void setReceiptNotification() throws MimeException {
        if (StringTools.isValidString(receiptNotificationEmail)) {
            MimeHeader header = new MimeHeader(HEADER_NOTIFICATION, receiptNotificationEmail);
            message.addHeader(header);
        }
    }

    protected void addAttachments() throws Exception {
        addAttachment(attachment1);
        addAttachment(attachment2);
        addAttachment(attachment3);
    }

    /**
     * Blank paths are skipped, so any subset of the three attachment slots may be filled.
     */
    protected void addAttachment(String path) throws Exception {
        if (StringTools.isValidString(path)) {
            File file = new File(path);
            message.addAttachment(new Attachment(file));
        }
    }

    /**
     * Looks up both keys from the configured values; each step below runs only when its key was
     * found.
     */
    protected void applyPGP() throws Exception {
        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);
        if (message instanceof HtmlEmailMessage) {
            message.getMessage();
        }
        // The signing key, which may be null, is passed along so the encrypted payload can also
        // carry a signature.
        if (encryptionKey != null) {
            encryptMessage(encryptionKey, signingKey);
            if (AbstractRemoteAction.fallThroughFlag == 0) {
                return;
            }
        }
        if (signingKey != null) {
            signMessage(signingKey);
        }
    }

    /**
     * The payload is read before removeParts and setBody clear the original content. Afterwards
     * the message holds two parts, in order: the version part, then the encrypted data.
     */
    protected void encryptMessage(PGPPublicKey encryptionKey, PGPSecretKey signingKey) throws Exception {
        MimeHeader contentTypeHeader = getContentTypeHeader();
        String pgpData = getPGPProcessData(contentTypeHeader);
        message.removeParts();
        message.setBody("");
        message.setContentType(strings[4]);
        MimeMessage pgpEncryptionVersionPart = createEncryptionVersionPart();
        message.addPart(pgpEncryptionVersionPart);
        MimeMessage pgpEncryptedDataPart = createEncryptedDataPart(pgpData, encryptionKey, signingKey);
        message.addPart(pgpEncryptedDataPart);
    }

    /**
     * Same capture-then-clear sequence as encryptMessage. The first part added holds the signed
     * content with its header, and the second holds the signature computed over pgpData.
     */
    protected void signMessage(PGPSecretKey signingKey) throws Exception {
        MimeHeader contentTypeHeader = getContentTypeHeader();
        String pgpData = getPGPProcessData(contentTypeHeader);
        message.removeParts();
        message.setBody("");
        message.setContentType(strings[12]);
        MimeMessage pgpSignature = createSignedDataPart(contentTypeHeader, pgpData);
        message.addPart(pgpSignature);
        MimeMessage pgpDataPart = createSignaturePart(pgpData, signingKey);
        message.addPart(pgpDataPart);
    }

    /**
     * Returns null for a message with no parts. Otherwise it returns the existing content-type
     * header with the message's boundary added as an attribute, so the header carried inside the
     * payload still matches the body's boundary.
     */
    protected MimeHeader getContentTypeHeader() throws Exception {
        MimeHeader mimeHeader = null;
        if (message.getParts().hasMoreElements()) {
            mimeHeader = message.getHeader(strings[1]);
            String boundaryValue = message.getBoundary();
            mimeHeader.addAttribute(strings[2], boundaryValue);
        }
        return mimeHeader;
    }

    protected String getPGPProcessData(MimeHeader mh) throws Exception {
        String[] data = splitMessageData(message);
        // Uses the second element of splitMessageData as the body. When a header exists it is
        // prepended, joined by the strings[0] separator; otherwise the body is used alone.
        return mh != null ? mh + strings[0] + data[1] : data[1];
    }

    protected MimeMessage createEncryptionVersionPart() throws Exception {
        MimeMessage pgpEncryptionVersionPart = new MimeMessage();
        pgpEncryptionVersionPart.setContentType(strings[7]);
        pgpEncryptionVersionPart.setBody(strings[6]);
        return pgpEncryptionVersionPart;
    }

    /**
     * Without a signing key, null is passed as the private key and an empty string as the user id.
     */
    protected MimeMessage createEncryptedDataPart(String pgpData, PGPPublicKey encryptionKey, PGPSecretKey signingKey) throws Exception {
        byte[] encryptedData = FACTORY.createEncrypter(
                encryptionKey,
                signingKey != null ? signingKey.extractPrivateKey(null, strings[10]) : null,
                signingKey != null ? getUserId(signingKey.getPublicKey()) : "",
                false,
                true,
                true)
                .encrypt(StringTools.encode(pgpData, strings[8]));
        MimeMessage pgpEncryptedDataPart = new MimeMessage();
        pgpEncryptedDataPart.setContentType(strings[9]);
        pgpEncryptedDataPart.setBody(encryptedData);
        return pgpEncryptedDataPart;
    }

    /**
     * pgpData already starts with the header when one exists, so it is split again and only the
     * body section is kept; the header is attached separately.
     */
    protected MimeMessage createSignedDataPart(MimeHeader signatureHeader, String pgpData) throws Exception {
        MimeMessage pgpDataPart = new MimeMessage();
        if (signatureHeader != null) {
            pgpDataPart.addHeader(signatureHeader);
        }
        String data[] = splitMessageData(pgpData);
        pgpDataPart.setBody(data[1]);
        return pgpDataPart;
    }

    /**
     * Both the private key and the user id come from the same secret key. The payload is encoded
     * with the same charset used in createEncryptedDataPart.
     */
    protected MimeMessage createSignaturePart(String pgpData, PGPSecretKey signingKey) throws Exception {
        byte[] pgpSignature = FACTORY.createSigner(
                signingKey.extractPrivateKey(PASSWORD, strings[10]),
                getUserId(signingKey.getPublicKey()))
                .process(StringTools.encode(pgpData, strings[8]), true);
        MimeMessage pgpSignaturePart = new MimeMessage();
        pgpSignaturePart.setContentType(strings[11]);
        pgpSignaturePart.setBody(pgpSignature);
        return pgpSignaturePart;
    }

    protected SmtpClient createSslClient() {
        SmtpClient smtpClient = new SmtpClient(hostname);
        // Security mode 0 is used for TYPE_SSL and 1 for any other non-plain value, such as
        // TYPE_START_TLS.
        smtpClient.setSecurityMode(connectionType.equals(TYPE_SSL) ? 0 : 1);
        return smtpClient;
    }

    /**
     * Debug output is enabled only when a stream was opened, so with no debug file the client is
     * left unchanged.
     */
    protected void initLogging() throws Exception {
        PrintStream debugStream = openDebugStream();
        if (debugStream != null) {
            client.setDebug(true);
            client.setDebugStream(debugStream);
        }
    }

    protected PrintStream openDebugStream() throws Exception {
        // Opens in append mode, so output from successive runs accumulates in the same file.
        // Returns null when no debug file is configured.
        return StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    protected void fireAttachmentsSent() throws Exception {
        int flag = AbstractRemoteAction.fallThroughFlag;
        String[] attachments = {attachment1, attachment2, attachment3};
        for (String filePath : attachments) {
            if (StringTools.isValidString(filePath)) {
                File file = new File(filePath);
                // Each event carries the file name, absolute path and File.length(); a missing
                // file reports length 0 rather than throwing.
                new ExternalFileUploadEvent(domain, hostname, port, file.getName(), file.getAbsolutePath(), file.length(), true).fire();
            }
            if (flag != 0) {
                break;
            }
        }
    }

    protected void cleanup() {
        cleanupLogging();
    }

    protected void cleanupLogging() {
        IOTools.close(client.getDebugStream());
    }

    /**
     * Holds one send attempt and can be called repeatedly. Every call opens a fresh connection on
     * the same client and closes it afterwards.
     */
    public static class SendOperation implements Callable<Void> {

        private final BaseSmtpClient client;
        private final String username;
        private final String password;
        private final EmailMessage message;

        public SendOperation(BaseSmtpClient client, String username, String password, EmailMessage message) {
            this.client = client;
            this.username = username;
            this.password = password;
            this.message = message;
        }

        /**
         * connect, login and send must happen in this order. If any of them throws, the exception
         * still propagates after the finally block disconnects.
         */
        public Void call() throws Exception {
            try {
                client.connect();
                login();
                client.send(message);
            } finally {
                cleanup();
            }
            return null;
        }

        /**
         * Logs in only when both username and password are non-blank; otherwise the message is
         * sent without authentication.
         */
        private void login() throws Exception {
            if (StringTools.isValidString(username) && StringTools.isValidString(password)) {
                client.login(username, password);
            }
        }

        /**
         * Exceptions from disconnect are swallowed so that a failure while closing cannot replace
         * the exception from connect, login or send.
         */
        private void cleanup() {
            try {
                client.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Transforms each character with a key chosen by its position modulo 5 and returns the
     * interned result. The input array is modified in place.
     */
    private static String decodeString(char[] chars) {
        int loop = chars.length;
        for (int i = 0; loop > i; ++i) {
            char k2;
            switch (i % 5) {
                case 0: {
                    k2 = 27;
                    break;
                }
                case 1: {
                    k2 = 48;
                    break;
                }
                case 2: {
                    k2 = 49;
                    break;
                }
                case 3: {
                    k2 = 21;
                    break;
                }
                default: {
                    k2 = 70;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ k2);
            loop = chars.length;
        }
        return new String(chars).intern();
    }

    /**
     * A one-character input is transformed once here and again at position 0 inside decodeString.
     * Longer inputs pass through unchanged.
     */
    private static final char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 70);
        }
        return chars;
    }

}
