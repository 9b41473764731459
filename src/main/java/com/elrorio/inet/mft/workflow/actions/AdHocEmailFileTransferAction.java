/*
 * Sends files to email recipients as an ad hoc transfer from a workflow, acting as the account
 * named by login. execute first probes the domain's enclosed context with a NoOpRequest, then
 * sendMessage builds the pieces in a fixed order. Those pieces are a SessionContext for the
 * account, a connection from the account's resolved groups, transfer details from the configured
 * fields, and a fresh AdHocTransferServiceImpl, which finally sends. The operationContext, details
 * and transferService fields carry state between these steps, so each init call must run before
 * the ones that read its field.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.NoOpRequest;
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferServiceImpl;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdviceEmailSender;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdHocEmailFileTransferAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    protected static final String EMAIL_ADDRESS_SEPARATOR = "";
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String login;
    protected String to;
    protected String from;
    protected String subject;
    protected String message;
    protected String protocol;
    protected String file1;
    protected String file2;
    protected String file3;
    protected String file4;
    protected String file5;
    protected int expires;
    protected int maxDownloads = -1;
    protected boolean deleteAfterMaxDownloads;

    protected SessionContext operationContext;
    protected AdHocTransferDetails details;
    protected AdHocTransferService transferService;

    /**
     * Decoded texts in fixed slots: 0 is the action name given to super, 1 the result message, 2
     * the message for a non-positive expiry, 3 the protocol value counted as secure, and 4 the
     * error text when the domain probe fails.
     */
    private static final String[] strings;

    static {
        String[] values = new String[5];
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        values[2] = decodeString(prepareChars(""));
        values[3] = decodeString(prepareChars(""));
        values[4] = decodeString(prepareChars(""));
        strings = values;

        // Fourteen entries for this action's settings, ending with the two descriptors shared
        // through AbstractAction; the choice entry offers two options.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new MemoField(), false, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[]{decodeString(prepareChars("")), decodeString(prepareChars(""))}), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
                new PropertyDescriptor(decodeString(prepareChars("")), decodeString(prepareChars("")), new IntegerField(5, 1, 365, 1), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new IntegerField(5, 1, Integer.MAX_VALUE, 1), false, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(), false, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public AdHocEmailFileTransferAction() {
        super(strings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public void setTo(String to) {
        Assert.isValidString(to);
        this.to = to;
    }

    public void setFrom(String from) {
        Assert.isValidString(from);
        this.from = from;
    }

    public void setSubject(String subject) {
        Assert.isValidString(subject);
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProtocol(String protocol) {
        Assert.isValidString(protocol);
        this.protocol = protocol;
    }

    public void setFile1(String file1) {
        this.file1 = file1;
    }

    public void setFile2(String file2) {
        this.file2 = file2;
    }

    public void setFile3(String file3) {
        this.file3 = file3;
    }

    public void setFile4(String file4) {
        this.file4 = file4;
    }

    public void setFile5(String file5) {
        this.file5 = file5;
    }

    public void setExpires(int expires) {
        // Only values above zero pass; the field starts at 0, so details receive 0 when this
        // setter never runs.
        Assert.greater(expires, 0L, strings[2]);
        this.expires = expires;
    }

    public void setMaxDownloads(int maxDownloads) {
        // No range check here, so the starting value of -1 reaches the details unchanged when the
        // setter never runs.
        this.maxDownloads = maxDownloads;
    }

    public void setDeleteAfterMaxDownloads(boolean deleteAfterMaxDownloads) {
        this.deleteAfterMaxDownloads = deleteAfterMaxDownloads;
    }

    @Override
    protected void execute() throws Exception {
        // The probe runs before anything else, so a failing domain stops the action before any
        // account lookup or send.
        assertOperationAllowed();
        sendMessage();
        setResultMessage();
    }

    protected void assertOperationAllowed() throws Exception {
        try {
            // Any exception from the probe is replaced by one carrying only the text in
            // strings[4], without the original as its cause.
            domain.getEnclosedContext().post(new NoOpRequest());
        } catch (Exception ignored) {
            throw new Exception(strings[4]);
        }
    }

    protected void sendMessage() throws Exception {
        // The order matters: initFileSystem reads operationContext.account, and makeTransfer needs
        // both the context's connection and transferService.
        initOperationContext();
        initFileSystem();
        initDetails();
        initTransferService();
        makeTransfer();
    }

    protected void setResultMessage() {
        resultMessage = strings[1];
    }

    private void initOperationContext() throws Exception {
        operationContext = new SessionContext(new TransportAddress("", 0), new TransportAddress("", 0));
        // The account is looked up by login through the domain, and the session limits are applied
        // only after it has been assigned.
        operationContext.account = domain.post(new AccountRequest(login)).getAccount();
        operationContext.applySessionLimits();
        // Secure mode and trusted both follow the protocol check, so they are either both true or
        // both false.
        operationContext.secureMode = isProtocolSecured();
        operationContext.trusted = operationContext.secureMode;
    }

    protected void initFileSystem() throws Exception {
        Collection<Group> groups = new ArrayList<Group>();
        // Group names the lookup cannot resolve (a null result) are skipped, so the folder is
        // created only with the groups that exist.
        for (String groupName : operationContext.account.getGroups()) {
            Group group = findGroup(groupName);
            if (group != null) {
                groups.add(group);
            }
        }

        FolderCreator folderCreator = new ResourceCollector(domain);
        // The created folder becomes the context's connection, which the transfer service reaches
        // through operationContext.
        operationContext.connection = folderCreator.createFolder(operationContext.account, "", groups);
    }

    protected void initDetails() {
        details = new AdHocTransferDetails();
        details.setFiles(getFiles());
        details.setSender(from);
        // The single to string is split on the separator constant into the recipient list.
        details.setRecipients(StringTools.split(to, EMAIL_ADDRESS_SEPARATOR, false));
        details.setSubject(subject);
        details.setMessage(message);
        details.setExpireAfterDays(expires);
        // The secure flag is computed again from protocol here, so it matches the context's
        // secureMode.
        details.setSecure(isProtocolSecured());
        details.setMaxDownloads(maxDownloads);
        details.setDeleteAfterMaxDownloads(deleteAfterMaxDownloads);
    }

    protected void initTransferService() {
        // A new service and email sender are built on each run, using the domain and
        // operationService from AbstractAction.
        transferService = new AdHocTransferServiceImpl(domain, operationService, new AdviceEmailSender(domain));
    }

    protected void makeTransfer() throws Exception {
        transferService.send(operationContext, details);
    }

    protected Group findGroup(String groupName) throws Exception {
        return domain.post(new GroupLookupRequest(groupName)).getGroup();
    }

    protected String[] getFiles() {
        // Values that fail StringTools.isValidString are dropped and order is kept, for example
        // only file1 and file4 passing gives {file1, file4}.
        String[] files = {file1, file2, file3, file4, file5};
        List<String> notEmptyFiles = CollectionTools.newList();
        for (String file : files) {
            if (StringTools.isValidString(file)) {
                notEmptyFiles.add(file);
            }
        }
        return notEmptyFiles.toArray(new String[notEmptyFiles.size()]);
    }

    private boolean isProtocolSecured() {
        // Calling equalsIgnoreCase on the constant means protocol can be null without throwing,
        // and such a value counts as not secured.
        return strings[3].equalsIgnoreCase(protocol);
    }

    private static char[] prepareChars(String chars) {
        char[] chars1 = chars.toCharArray();
        int charLength = chars1.length;
        // Only single-character input gets this extra XOR with 50, so after decodeString such a
        // character has been XORed with both 50 and 2.
        if (charLength == 1) {
            chars1[0] = (char) (chars1[0] ^ 50);
        }
        return chars1;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            // The key follows the character index modulo 5, so indexes 0 and 5 both use 2, and
            // indexes 1 and 6 both use 70.
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical String instance for the decoded text.
        return new String(chars).intern();
    }
}
