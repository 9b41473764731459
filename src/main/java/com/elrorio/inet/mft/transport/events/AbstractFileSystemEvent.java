/*
 * Base for transport events that concern one file or directory. It keeps the acting account, the
 * target VirtualFile and a success flag, and derives user and path strings from them. The account
 * getters fall back to an empty string when no account is set, so formatters need no null check.
 * Local paths exist only for LocalVirtualFile targets. isLocal and getLocalDir both build on
 * getLocalPath, and subclasses reuse the protected parent and localPath helpers on their own extra
 * files.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.File;

public abstract class AbstractFileSystemEvent extends AbstractTransportEvent {

    // members

    protected final Account      account;
    protected final VirtualFile  file;
    protected final boolean      success;

    public static int fileEventCount = 0;

    // constructors

    protected AbstractFileSystemEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress, Account account, VirtualFile file, boolean success) {
        super(context, localAddress, remoteAddress);
        this.account = account;
        this.file    = file;
        this.success = success;
    }

    // usernames

    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    // names/dirs

    public String getName() {
        return file.getName();
    }

    /**
     * The result is the file's own normalized path with a separator appended, built by the parent
     * helper below.
     */
    public String getCurrentDir() {
        return parent(file);
    }

    // local path

    public String getLocalPath() {
        return localPath(file);
    }

    public String getLocalDir() {
        // java.io.File.getParent returns null when the path has no parent segment, so a local path
        // can still yield null here, while a non-local file yields an empty string.
        return isLocal() ? (new File(getLocalPath())).getParent() : "";
    }

    public boolean isLocal() {
        return getLocalPath().length() > 0;
    }

    // accessors

    public boolean isSuccess() {
        return success;
    }

    public VirtualFile getFile() {
        return file;
    }

    public Account getAccount() {
        return account;
    }

    // support methods for subclasses

    protected String parent(VirtualFile target) {
        // The target's own path is normalized and then the separator is added, so the result
        // always ends with a separator.
        return VirtualPathTools.normalize(target.getPath()) + VirtualPathTools.getSeparator();
    }

    protected String localPath(VirtualFile target) {
        // Backslashes become forward slashes, so C:\data\a.txt gives C:/data/a.txt. Any file that
        // is not a LocalVirtualFile gives an empty string, which isLocal reads as false.
        return target instanceof LocalVirtualFile ? ((LocalVirtualFile)target).getAbsolutePath2().replace('\\', '/') : "";
    }
}
