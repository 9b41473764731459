/*
 * Describes a file access that matched a named rule: the domain, server and client addresses,
 * account, virtual file, rule name, and whether access was allowed. The event passes itself to a
 * Handler through accept. The path getters are all derived from the file: getLocalPath yields a
 * slash-normalized absolute path for a LocalVirtualFile and an empty string otherwise, and isLocal
 * and getLocalDir are built on that result. toString builds its text from a static table and also
 * reads state shared with DomainEventBase and AbstractEvent.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.File;

public class DlpRuleMatchedEvent extends DomainEventBase implements Event<DlpRuleMatchedEvent.Handler> {

    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;
    private final Account          account;
    private final VirtualFile      file;
    private final String           ruleName;
    private final boolean          accessAllowed;
    /**
     * toString reads entries 1, 4, 2, 0, 5, 6 and 3 in that order, and getHelp reads index 7, so
     * all eight slots are used.
     */
    private static final String[]  TEXTS = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public static Resources getHelp() {
        return new Resources(TEXTS[7]);
    }

    public DlpRuleMatchedEvent(String domainName,
                               TransportAddress serverAddress,
                               TransportAddress clientAddress,
                               Account account,
                               VirtualFile file,
                               String ruleName,
                               boolean accessAllowed) {
        // domainName goes to the base class without the non-null assertion that the other
        // reference arguments receive below.
        super(domainName);
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;
        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(ruleName);
        this.ruleName = ruleName;
        this.accessAllowed = accessAllowed;
    }

    public String getServerHost() {
        return serverAddress.getHost();
    }

    public int getServerPort() {
        return serverAddress.getPort();
    }

    public String getClientHost() {
        return clientAddress.getHost();
    }

    public int getClientPort() {
        return clientAddress.getPort();
    }

    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    public String getName() {
        return file.getName();
    }

    public String getCurrentDir() {
        // The result is the normalized path of the file itself with a separator appended, as
        // computed by parent.
        return parent(file);
    }

    public String getLocalPath() {
        return localPath(file);
    }

    public String getLocalDir() {
        // For a non-local file, the empty string is returned without building a File. For a local
        // path with no parent component, File.getParent returns null.
        return isLocal() ? new File(getLocalPath()).getParent() : "";
    }

    public boolean isLocal() {
        // A file counts as local only when localPath returns a non-empty string, which happens
        // only for a LocalVirtualFile.
        return getLocalPath().length() > 0;
    }

    public String getRuleName() {
        return ruleName;
    }

    public boolean isAccessAllowed() {
        return accessAllowed;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        int flowState = DomainEventBase.flowState;
        String text = TEXTS[1] + serverAddress +
                      TEXTS[4] + clientAddress +
                      TEXTS[2] + account +
                      TEXTS[0] + file +
                      TEXTS[5] + ruleName + '\'' +
                      TEXTS[6] + accessAllowed +
                      TEXTS[3] +
                      super.toString();
        // flips the shared event flag whenever the base state is set
        if (flowState != 0) {
            AbstractEvent.flowFlag = !AbstractEvent.flowFlag;
        }
        return text;
    }

    private String parent(VirtualFile file) {
        // Nothing is stripped from the normalized path; the separator from VirtualPathTools is
        // simply appended to it.
        String parentPath = VirtualPathTools.normalize(file.getPath()) + VirtualPathTools.getSeparator();
        return parentPath;
    }

    private String localPath(VirtualFile file) {
        // Backslashes become forward slashes, so C:\data\x.txt is returned as C:/data/x.txt. Any
        // other VirtualFile type yields the empty string.
        return (file instanceof LocalVirtualFile)
               ? ((LocalVirtualFile)file).getAbsolutePath2().replace('\\', '/')
               : "";
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed, XORed with 0x2d (45), the same value decode
            // uses at indexes 4, 9, 14 and so on.
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(char[] chars) {
        // Keys cycle 110, 117, 106, 126, 45 by index modulo 5; for example, index 6 gives 6 % 5 =
        // 1 and key 117. The array is rewritten in place before being interned.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {

        void handle(DlpRuleMatchedEvent event, EventContext ctx);

    }

}
