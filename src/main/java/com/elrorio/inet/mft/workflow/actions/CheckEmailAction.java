/*
 * Downloads mail from a POP or IMAP server, optionally verifies or decrypts PGP content, writes
 * each message and its attachments to configured directories, and can delete each stored message
 * from the server. execute calls processMessages, which builds the debug stream, then a
 * MessageRepository, then opens it and pulls entries one by one until none remain, and finally
 * closes both. For each entry, storeEntry runs applyPGP, storeMessage and storeAttachments in that
 * order, and all three share the currentEntry and currentMessage fields. The debug stream must
 * exist before the repository is built, because the repository constructors take it as an
 * argument.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imapssl.ImapSsl;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.popssl.PopSsl;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class CheckEmailAction extends PGPEmailAction
{
    /**
     * MessageRepository over a Pop store. Messages are addressed by POP message number, taken from
     * 1 up to the count read at open. Each entry carries that number as index and 0 as id.
     */
    public static class POPRepository
        implements MessageRepository
    {

        /**
         * The store must be connected before the count is read. Resetting the index makes each
         * open walk again from the first message.
         */
        public void open()
            throws Exception
        {
            store.connect();
            initTotalMessages();
            messageIndex = 0;
        }

        /**
         * messageIndex counts the entries already returned. With a count of 3 this is true at
         * indexes 0, 1 and 2, so exactly three entries are returned.
         */
        public boolean hasMoreEntries()
        {
            return messageIndex < totalMessages;
        }

        public MessageEntry nextEntry()
            throws Exception
        {
            // The index is raised before use, so the first call asks for message 1 and the last
            // asks for message totalMessages. This matches the 1-based message numbers of POP.
            messageIndex++;
            String s = store.getUid(messageIndex);
            EmailMessage emailmessage = store.getMessage(messageIndex);
            return new MessageEntry(messageIndex, 0, s, emailmessage);
        }

        /**
         * POP entries have id 0, so deletion goes by the message number kept in index.
         */
        public void deleteEntry(MessageEntry messageentry)
            throws Exception
        {
            store.deleteMessage(messageentry.index);
        }

        public void close()
        {
            try
            {
                // Any failure while disconnecting is swallowed, so close never throws out of the
                // finally block in processMessages.
                store.disconnect();
            }
            catch(Exception exception) { }
        }

        @Override
		public String toString()
        {
            return (new StringBuilder()).append(STRINGS[1]).append(store).append(STRINGS[0]).append(totalMessages).append(STRINGS[2]).append(messageIndex).append('}').toString();
        }

        /**
         * A connection type equal to STRINGS[3] builds a plain Pop store. The early return happens
         * only while SHOULD_FALL_THROUGH_BLOCKS is 0; otherwise execution goes on and an SSL store
         * replaces the plain one. Any other type goes straight to the SSL store.
         */
        private void createStore(String hostname, int port, String username, String password, String connectionType)
        {
            if(STRINGS[3].equals(connectionType))
            {
                createPlainStore(hostname, port, username, password);
                if(AbstractRemoteAction.SHOULD_FALL_THROUGH_BLOCKS == 0)
                    return;
            }
            createSslStore(hostname, port, username, password, connectionType);
        }

        /**
         * The Pop constructor takes no port, so the port is set afterwards. The SSL constructor
         * takes it directly.
         */
        private void createPlainStore(String hostname, int port, String username, String password)
        {
            store = new Pop(hostname, username, password);
            store.setPort(port);
        }

        private void createSslStore(String hostname, int port, String username, String password, String connectionType)
        {
            PopSsl popssl = new PopSsl(hostname, port, username, password);
            // STRINGS[4] selects connection type 0 on the SSL store, and every other value that
            // reaches here selects 1.
            popssl.setConnectionType(STRINGS[4].equals(connectionType) ? 0 : 1);
            store = popssl;
        }

        /**
         * Debug output is switched on only when a stream was given. With null, the store keeps its
         * own defaults.
         */
        private void setupLogging(PrintStream debugStream)
        {
            if(debugStream != null)
            {
                store.setDebug(true);
                store.setDebugStream(debugStream);
            }
        }

        /**
         * The count is read once at open, so messages that arrive later are not seen during the
         * same pass.
         */
        private void initTotalMessages()
            throws Exception
        {
            totalMessages = store.getMessageCount();
        }

        private Pop store;
        private int totalMessages;
        private int messageIndex;
        /**
         * Literal table built when the class is initialised, through the two helpers below.
         */
        private static final String STRINGS[] = {
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
        };

        /**
         * A one-character input gets one extra XOR here before charsToString applies its key;
         * longer inputs pass through unchanged.
         */
        private static char[] stringToChars(String str)
        {
            char chars[] = str.toCharArray();
            if(chars.length == 1)
                chars[0] ^= 0x21;
            return chars;
        }

        // Decodes an obfuscated string by XOR with a repeating five-value key
        private static String charsToString(char chars[])
        {
            for(int i = 0; i < chars.length; i++)
            {
                int key;
                switch(i % 5)
                {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 33;
                    break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }

            return (new String(chars)).intern();
        }

        /**
         * Builds and configures the store only. No connection is made until open.
         */
        public POPRepository(String hostname, int port, String username, String password, String connectionType, PrintStream debugStream)
        {
            createStore(hostname, port, username, password, connectionType);
            setupLogging(debugStream);
        }
    }

    /**
     * MessageRepository over an Imap store that walks only the message ids returned by
     * getNewMessageID at open, in the order given. Each entry's id is that server id, its index is
     * a running count from 1, and its uid is the numeric UID as text.
     */
    public static class IMAPRepository
        implements MessageRepository
    {

        /**
         * Connects first, because the id list is fetched from the live store.
         */
        public void open()
            throws Exception
        {
            store.connect();
            initMessageIDs();
            messageIndex = 0;
        }

        public boolean hasMoreEntries()
        {
            // The pass ends when the queue of ids fetched at open is drained.
            return !messageIds.isEmpty();
        }

        public MessageEntry nextEntry()
            throws Exception
        {
            messageIndex++;
            // poll removes the head id. hasMoreEntries must be true beforehand, because poll
            // returns null on an empty queue and intValue would then throw.
            int id = messageIds.poll().intValue();
            int uid = store.getUid(id);
            EmailMessage emailmessage = store.getMessage(id);
            return new MessageEntry(messageIndex, id, Integer.toString(uid), emailmessage);
        }

        public void deleteEntry(MessageEntry messageentry)
            throws Exception
        {
            // IMAP entries are deleted by server id, not by the running index.
            store.deleteMessage(messageentry.id);
        }

        public void close()
        {
            try
            {
                store.disconnect();
            }
            catch(Exception exception) { }
        }

        @Override
		public String toString()
        {
            return (new StringBuilder()).append(STRINGS[2]).append(store).append(STRINGS[3]).append(messageIds).append(STRINGS[4]).append(messageIndex).append('}').toString();
        }

        /**
         * Same selection as in POPRepository: STRINGS[0] gives a plain Imap store. The SSL store
         * is also built when that match is followed by a nonzero SHOULD_FALL_THROUGH_BLOCKS.
         */
        private void createStore(String hostname, int port, String username, String password, String connectionType)
        {
            if(STRINGS[0].equals(connectionType))
            {
                createPlainStore(hostname, port, username, password);
                if(AbstractRemoteAction.SHOULD_FALL_THROUGH_BLOCKS == 0)
                    return;
            }
            createSslStore(hostname, port, username, password, connectionType);
        }

        private void createPlainStore(String hostname, int port, String username, String password)
        {
            store = new Imap(hostname, username, password);
            store.setPort(port);
        }

        private void createSslStore(String hostname, int port, String username, String password, String connectionType)
        {
            ImapSsl imapssl = new ImapSsl(hostname, port, username, password);
            // STRINGS[1] selects connection type 0, and every other non-plain value selects 1.
            imapssl.setConnectionType(STRINGS[1].equals(connectionType) ? 0 : 1);
            store = imapssl;
        }

        private void setupLogging(PrintStream debugStream)
        {
            if(debugStream != null)
            {
                store.setDebug(true);
                store.setDebugStream(debugStream);
            }
        }

        /**
         * A null result leaves the queue empty, so the pass returns nothing. Ids are appended in
         * order to whatever the queue already holds; it is not cleared here. The loop stops after
         * the first id when SHOULD_FALL_THROUGH_BLOCKS is nonzero.
         */
        private void initMessageIDs()
            throws Exception
        {
            int newMessageIds[] = store.getNewMessageID();
            if(newMessageIds == null)
                return;
            for(int i = 0; i < newMessageIds.length; i++)
            {
                Integer integer1 = Integer.valueOf(newMessageIds[i]);
                messageIds.offer(integer1);
                if(AbstractRemoteAction.SHOULD_FALL_THROUGH_BLOCKS != 0)
                    break;
            }

        }

        private Imap store;
        private Queue<Integer> messageIds;
        private int messageIndex;
        private static final String STRINGS[] = {
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
        };

        private static char[] stringToChars(String str)
        {
            char chars[] = str.toCharArray();
            if(chars.length == 1)
                chars[0] ^= 0x69;
            return chars;
        }

        // Decodes an obfuscated string by XOR with a repeating five-value key
        private static String charsToString(char chars[])
        {
            for(int i = 0; i < chars.length; i++)
            {
                int key;
                switch(i % 5)
                {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 105;
                    break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }

            return (new String(chars)).intern();
        }

        /**
         * The queue is created after the store, and in every case before open fills it.
         */
        public IMAPRepository(String hostname, int port, String username, String password, String connectionType, PrintStream debugStream)
        {
            createStore(hostname, port, username, password, connectionType);
            setupLogging(debugStream);
            messageIds = new LinkedList();
        }
    }

    /**
     * Immutable record of one fetched message. For POP, index is the message number and id is 0.
     * For IMAP, index is a running count and id is the server id. uid names the files written for
     * the message.
     */
    public static class MessageEntry
    {

        public final int index;
        public final int id;
        public final String uid;
        public final EmailMessage message;

        @Override
		public String toString()
        {
            return (new StringBuilder()).append(STRINGS[3]).append(index).append(STRINGS[1]).append(id).append(STRINGS[0]).append(uid).append('\'').append(STRINGS[2]).append(message).append('}').toString();
        }

        public MessageEntry(int index, int id, String uid, EmailMessage message)
        {
            this.index = index;
            this.id = id;
            this.uid = uid;
            this.message = message;
        }

        private static final String STRINGS[] = {
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
        };

        private static char[] stringToChars(String str)
        {
            char chars[] = str.toCharArray();
            if(chars.length == 1)
                chars[0] ^= 0x55;
            return chars;
        }

        // Decodes an obfuscated string by XOR with a repeating five-value key
        private static String charsToString(char chars[])
        {
            for(int i = 0; i < chars.length; i++)
            {
                int key;
                switch(i % 5)
                {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 85;
                    break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }

            return (new String(chars)).intern();
        }
    }

    /**
     * Callers open first, then alternate hasMoreEntries and nextEntry, may pass an entry just
     * returned to deleteEntry, and close when done. processMessages closes from a finally block.
     */
    public static interface MessageRepository
    {

        public abstract void open()
            throws Exception;

        public abstract boolean hasMoreEntries();

        public abstract MessageEntry nextEntry()
            throws Exception;

        public abstract void deleteEntry(MessageEntry messageentry)
            throws Exception;

        public abstract void close();
    }


    public CheckEmailAction()
    {
        // Passes STRINGS[7] to the PGPEmailAction constructor.
        super(STRINGS[7]);
    }

	public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

	public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setHostname(String hostname)
    {
        // Null is rejected through Assert. Username, password, key names, directories and
        // debugFile are not checked and may stay null.
        Assert.notNull(hostname);
        this.hostname = hostname;
    }

    public void setPort(int port)
    {
        // Out-of-range ports are rejected through Assert.isValidPort before the field changes.
        Assert.isValidPort(port);
        this.port = port;
    }

    public void setProtocol(String protocol)
    {
        Assert.notNull(protocol);
        this.protocol = protocol;
    }

    public void setConnectionType(String connectionType)
    {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey)
    {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public void setVerificationKey(String verificationKey)
    {
        this.verificationKey = verificationKey;
    }

    public void setMessageDirectory(String messageDirectory)
    {
        this.messageDirectory = messageDirectory;
    }

    public void setAttachmentsDirectory(String attachmentsDirectory)
    {
        this.attachmentsDirectory = attachmentsDirectory;
    }

    public void setDeleteMessages(boolean deleteMessages)
    {
        this.deleteMessages = deleteMessages;
    }

    public void setDebugFile(String debugFile)
    {
        this.debugFile = debugFile;
    }

    @Override
	protected void execute()
        throws Exception
    {
        // The result message is set only when processMessages returns normally. Any exception
        // skips it.
        processMessages();
        setResultMessage();
    }

    protected void processMessages()
        throws Exception
    {
        // The debug stream comes first because the repository constructor takes it.
        initDebugStream();
        initMessageRepository();
        // open sits inside the try, so cleanup runs even when connecting or any message step
        // fails.
        try
        {
            repository.open();
            processRepositoryMessages();
        }
        finally
        {
            cleanup();
        }
    }

    protected void setResultMessage()
    {
        // Formats messageCount into the pattern STRINGS[4].
        resultMessage = String.format(STRINGS[4], new Object[] {
            Integer.valueOf(messageCount)
        });
    }

    protected void initDebugStream()
        throws Exception
    {
        // The file is opened in append mode, so each run adds to earlier debug output. An invalid
        // or empty name leaves debugStream null, and no debug logging is set up.
        debugStream = StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    protected void initMessageRepository()
    {
        // Any protocol value other than IMAP, including null, selects POP.
        repository = IMAP.equals(protocol) ? new IMAPRepository(hostname, port, username, password, connectionType, debugStream) : new POPRepository(hostname, port, username, password, connectionType, debugStream);
    }

    protected void processRepositoryMessages()
        throws Exception
    {
        // The count restarts at zero on every run and rises only after a message is fully
        // processed. With three entries and a zero SHOULD_FALL_THROUGH_BLOCKS it ends at 3. A
        // nonzero value stops the loop after the first message.
        messageCount = 0;
        do
        {
            if(!hasMoreMessages())
                break;
            processNextMessage();
            messageCount++;
            if(AbstractRemoteAction.SHOULD_FALL_THROUGH_BLOCKS != 0)
                break;
        } while(true);
    }

    protected boolean hasMoreMessages()
    {
        return repository.hasMoreEntries();
    }

    protected void processNextMessage()
        throws Exception
    {
        // The entry is kept in currentEntry, because storeEntry and the helpers it calls read its
        // uid and message.
        currentEntry = repository.nextEntry();
        storeEntry();
        // Deletion follows a successful storeEntry. If storing throws, the message stays on the
        // server.
        if(deleteMessages)
            repository.deleteEntry(currentEntry);
    }

    protected void cleanup()
    {
        // repository.close swallows disconnect errors, so the debug stream is still closed
        // afterwards.
        repository.close();
        IOTools.close(debugStream);
    }

    protected void storeEntry()
        throws Exception
    {
        // currentMessage starts as the fetched message, but decryptMessage may replace it.
        // storeMessage and storeAttachments then work on the replaced version.
        currentMessage = currentEntry.message;
        applyPGP();
        storeMessage();
        storeAttachments();
    }

    protected void applyPGP()
        throws Exception
    {
        String s = currentMessage.getContentType();
        // A signed message is verified, and while SHOULD_FALL_THROUGH_BLOCKS is 0 the encryption
        // check is skipped for it. Only unsigned messages reach decryption.
        if(messageSigned(s))
        {
            verifyMessage();
            if(AbstractRemoteAction.SHOULD_FALL_THROUGH_BLOCKS == 0)
                return;
        }
        if(messageEncrypted(s))
            decryptMessage();
    }

    protected void storeMessage()
        throws Exception
    {
        // The file name is FILENAME_FORMAT filled with the entry uid, with characters rejected by
        // normalizeFilename replaced by '_'. A message whose name matches an existing file
        // overwrites it, because store truncates.
        String s = String.format(FILENAME_FORMAT, new Object[] {
            currentEntry.uid
        });
        s = FileTools.normalizeFilename(s, '_');
        File file = new File(messageDirectory, s);
        store(currentMessage.getMessage(), file);
    }

    protected void storeAttachments()
        throws Exception
    {
        // A message without attachments creates no directory at all.
        Enumeration enumeration = currentMessage.getAttachments();
        if(!enumeration.hasMoreElements())
            return;
        // Each message gets its own subdirectory named after its uid, checked by getEntryDirectory
        // before creation.
        File file = FileTools.createDirectory(getEntryDirectory(currentEntry.uid));
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            Attachment attachment = (Attachment)enumeration.nextElement();
            // Attachments with the same final name in one message map to the same file, and the
            // later one replaces the earlier.
            File attachmentFile = getAttachmentFile(file, attachment.getFilename());
            store(attachment.getFileData(), attachmentFile);
            // The event reports the size as the length of the attachment's file data, once the
            // file has been written.
            raiseAttachmentReceivedEvent(attachmentFile.getName(), attachmentFile.getAbsolutePath(), attachment.getFileData().length);
            if(AbstractRemoteAction.SHOULD_FALL_THROUGH_BLOCKS != 0)
                break;
        } while(true);
    }

    /**
     * The directory name is the normalised uid under attachmentsDirectory. Its canonical parent
     * must equal the canonical form of its own absolute parent, otherwise an IOException is
     * thrown. For example, uid abc under /data/att gives /data/att/abc, whose parent /data/att
     * matches on both sides.
     */
    private File getEntryDirectory(String uid)
        throws IOException
    {
        File dir = new File(attachmentsDirectory, FileTools.normalizeFilename(uid, '_'));
        File parent = dir.getCanonicalFile().getParentFile();
        if(parent == null || !parent.equals(dir.getAbsoluteFile().getParentFile().getCanonicalFile()))
            throw new IOException("Invalid message directory name: " + uid);
        return dir;
    }

    protected boolean messageSigned(String contentType)
    {
        // A plain substring test on the content type. A null content type would throw.
        return contentType.indexOf(STRINGS[0]) != -1;
    }

    protected boolean messageEncrypted(String contentType)
    {
        // Same substring test, using STRINGS[6].
        return contentType.indexOf(STRINGS[6]) != -1;
    }

    protected File getAttachmentFile(File attachmentsDir, String attachmentName)
    {
        // only the last path element of the sender-supplied name is used, so the file stays inside the directory
        return StringTools.isValidString(attachmentName) ? new File(attachmentsDir, new File(attachmentName).getName()) : new File(attachmentsDir, (new StringBuilder()).append(System.currentTimeMillis()).append(STRINGS[5]).toString());
    }

    /**
     * FileOutputStream creates or truncates the file and writes the whole array. The stream is
     * closed in the finally block even when the write fails.
     */
    protected void store(byte data[], File file)
        throws Exception
    {
        FileOutputStream fileoutputstream = null;
        try
        {
            fileoutputstream = new FileOutputStream(file);
            fileoutputstream.write(data);
        }
        finally
        {
            IOTools.close(fileoutputstream);
        }
    }

    protected void raiseAttachmentReceivedEvent(String fileName, String fullPath, long size)
    {
        (new ExternalFileDownloadEvent(domain, hostname, port, fileName, fullPath, size, true)).fire();
    }

    protected void verifyMessage()
        throws Exception
    {
        // With no verification key ring found, the message is left unverified and processing goes
        // on.
        PGPPublicKeyRing pgppublickeyring = findVerificationKeys(verificationKey);
        if(pgppublickeyring == null)
            return;
        // The first part is taken whole as the signed data and the second part's body as the
        // signature. A message with fewer than two parts makes nextElement throw
        // NoSuchElementException.
        Enumeration enumeration = currentMessage.getParts();
        byte signedData[] = ((MimeMessage)enumeration.nextElement()).getMessage();
        byte signatureData[] = ((MimeMessage)enumeration.nextElement()).getBodyData();
        FACTORY.createVerifier(pgppublickeyring).process(signedData, signatureData);
    }

    protected void decryptMessage()
        throws Exception
    {
        // With no secret key ring, the message is stored as received.
        PGPSecretKeyRing pgpsecretkeyring = findDecryptionKeys(privateDecryptionKey);
        if(pgpsecretkeyring == null)
            return;
        PGPPublicKeyRing pgppublickeyring = findVerificationKeys(verificationKey);
        byte messageData[] = getMessageData();
        // The public ring found here is handed to the decrypter along with the secret ring and
        // PASSWORD. The decrypted bytes are turned into text using STRINGS[2] as the encoding.
        String s = StringTools.decode(FACTORY.createDecrypter(pgpsecretkeyring, PASSWORD, pgppublickeyring).decrypt(messageData), STRINGS[2]);
        s = replaceHeaders(s);
        // currentMessage is replaced, so later steps store the decrypted form.
        currentMessage = createMessage(s);
    }

    protected byte[] getMessageData()
        throws Exception
    {
        // Returns the body of the first part whose content type starts with STRINGS[8], encoded
        // with STRINGS[2]. With no such part, an empty array is returned.
        Enumeration enumeration = currentMessage.getParts();
        while(enumeration.hasMoreElements())
        {
            MimeMessage mimemessage = (MimeMessage)enumeration.nextElement();
            if(mimemessage.getContentType().startsWith(STRINGS[8]))
                return StringTools.encode(mimemessage.getBody(), STRINGS[2]);
            if(AbstractRemoteAction.SHOULD_FALL_THROUGH_BLOCKS != 0)
                break;
        }
        return new byte[0];
    }

    protected String replaceHeaders(String messageData)
        throws Exception
    {
        // Parts are removed first, so the message keeps its headers but loses the encrypted body
        // before the decrypted text is merged in.
        currentMessage.removeParts();
        String parts[] = splitMessageData(messageData);
        // splitMessageData gives a header block and a body. A non-empty header block is merged
        // into currentMessage and only the body is returned. Without one, the content type is set
        // to STRINGS[3] and the whole text is treated as body.
        if(StringTools.isValidString(parts[0]))
        {
            setHeaders(parts[0]);
            return parts[1];
        } else
        {
            currentMessage.setContentType(STRINGS[3]);
            return messageData;
        }
    }

    protected void setHeaders(String headers)
        throws Exception
    {
        // Lines are split on STRINGS[1] and each is parsed as a MimeHeader.
        String lines[] = headers.split(STRINGS[1]);
        int i = 0;
        while(i < lines.length)
        {
            String s = lines[i];
            MimeHeader mimeheader = new MimeHeader(StringTools.encode(s, STRINGS[2]));
            // a header may be continued over the following lines
            while(!mimeheader.isValid())
            {
                i++;
                if(i >= lines.length)
                    break;
                s = (new StringBuilder()).append(s).append(lines[i]).toString();
                mimeheader = new MimeHeader(StringTools.encode(s, STRINGS[2]));
                if(AbstractRemoteAction.SHOULD_FALL_THROUGH_BLOCKS != 0)
                    break;
            }

            // A header still invalid when the lines run out is dropped.
            if(mimeheader.isValid())
                currentMessage.addReplaceHeader(mimeheader);
            i++;
            if(AbstractRemoteAction.SHOULD_FALL_THROUGH_BLOCKS != 0)
                return;
        }

    }

    protected EmailMessage createMessage(String messageData)
        throws Exception
    {
        // Takes the header block of currentMessage as updated by replaceHeaders, joins it to the
        // decrypted body with STRINGS[9], and parses the result as a new EmailMessage.
        String parts[] = splitMessageData(currentMessage);
        String s = (new StringBuilder()).append(parts[0]).append(STRINGS[9]).append(messageData).toString();
        return new EmailMessage(StringTools.encode(s, STRINGS[2]));
    }

    protected static final String DESCRIPTION;
    protected static final String POP;
    protected static final String IMAP;
    protected static final String PLAIN;
    protected static final String SSL;
    protected static final String START_TLS;
    protected static final String FILENAME_FORMAT;
    protected static final PropertyDescriptor DESCRIPTORS[];
    protected String hostname;
    protected int port;
    protected String protocol;
    protected String connectionType;
    protected String username;
    protected String password;
    protected String privateDecryptionKey;
    protected String verificationKey;
    protected String messageDirectory;
    protected String attachmentsDirectory;
    protected boolean deleteMessages;
    protected String debugFile;
    /**
     * Opened and closed per run; null when no debug file is set.
     */
    protected PrintStream debugStream;
    protected MessageRepository repository;
    /**
     * Per-run state shared by the processing steps. It is reset or replaced on every execute and
     * message.
     */
    protected int messageCount;
    protected MessageEntry currentEntry;
    protected EmailMessage currentMessage;
    private static final String STRINGS[];

    static
    {
        // The choice constants must be set before DESCRIPTORS, which lists them as options.
        String strings[] = new String[10];
        START_TLS = charsToString(stringToChars(""));
        FILENAME_FORMAT = charsToString(stringToChars(""));
        IMAP = charsToString(stringToChars(""));
        SSL = charsToString(stringToChars(""));
        DESCRIPTION = charsToString(stringToChars(""));
        PLAIN = charsToString(stringToChars(""));
        POP = charsToString(stringToChars(""));
        strings[0] = charsToString(stringToChars(""));
        strings[1] = charsToString(stringToChars(""));
        strings[2] = charsToString(stringToChars(""));
        strings[3] = charsToString(stringToChars(""));
        strings[4] = charsToString(stringToChars(""));
        strings[5] = charsToString(stringToChars(""));
        strings[6] = charsToString(stringToChars(""));
        strings[7] = charsToString(stringToChars(""));
        strings[8] = charsToString(stringToChars(""));
        strings[9] = charsToString(stringToChars(""));
        STRINGS = strings;
        // Fourteen descriptors. The first twelve hold a string, an integer field built with 110,
        // 1, 65535 and 1, two choice fields over the protocol and connection-type constants, a
        // string, a password, two ChoiceField(true) fields, two directories, a boolean defaulting
        // to false, and a file. The last two descriptors are inherited.
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(charsToString(stringToChars("")), new StringField(), true, false), new PropertyDescriptor(charsToString(stringToChars("")), new IntegerField(110, 1, 65535, 1), true, false), new PropertyDescriptor(charsToString(stringToChars("")), new ChoiceField(new String[] {
                POP, IMAP
            }), true, false), new PropertyDescriptor(charsToString(stringToChars("")), new ChoiceField(new String[] {
                PLAIN, SSL, START_TLS
            }), true, false), new PropertyDescriptor(charsToString(stringToChars("")), new StringField(), true, false), new PropertyDescriptor(charsToString(stringToChars("")), new PasswordField(), true, false), new PropertyDescriptor(charsToString(stringToChars("")), new ChoiceField(true), false, false), new PropertyDescriptor(charsToString(stringToChars("")), new ChoiceField(true), false, false), 
            new PropertyDescriptor(charsToString(stringToChars("")), new DirectoryField(), true, false), new PropertyDescriptor(charsToString(stringToChars("")), new DirectoryField(), true, false), new PropertyDescriptor(charsToString(stringToChars("")), new BooleanField(false), false, false), new PropertyDescriptor(charsToString(stringToChars("")), new FileField(), false, true), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
        };
    }

    private static char[] stringToChars(String str)
    {
        // As in the nested classes, only a one-character input gets an extra XOR before
        // charsToString runs.
        char chars[] = str.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x2e;
        return chars;
    }

    // Decodes an obfuscated string by XOR with a repeating five-value key
    private static String charsToString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 80;
                break;
            case 1:
                key = 79;
                break;
            case 2:
                key = 112;
                break;
            case 3:
                key = 114;
                break;
            default:
                key = 46;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
