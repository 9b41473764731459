/*
 * Carries the inputs for creating an account (name, password, home path, enabled flag) through a
 * request handler chain, and later holds the account, groups and file system view that a handler
 * fills in. accept hands the request to TaskRequestHandler.process, and if no handler takes it,
 * onNotHandled raises RequestNotHandledException. The three detail fields stay null until
 * setDetails runs, so their getters return null before then.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class AccountRequest implements Request<TaskRequestHandler> {

    private final String name;

    private final String password;

    private final String homePath;

    private final boolean enabled;

    /**
     * Filled in by setDetails together with groups and permissions, so all three are null until a
     * handler has processed the request.
     */
    private Account account;

    private Collection<Group> groups;

    private VirtualFileSystem permissions;

    /**
     * Rejects a null name, password or home path through Assert.notNull; the enabled flag needs no
     * check.
     */
    public AccountRequest(String name, String password, String homePath, boolean enabled) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(homePath);
        this.homePath = homePath;
        this.enabled = enabled;
    }

    /**
     * Same as the four-argument form with enabled set to true.
     */
    public AccountRequest(String name, String password, String homePath) {
        this(name, password, homePath, true);
    }

    /**
     * Returns whatever the handler's process returns for this request, passing the enclosing event
     * context along unchanged; a RequestException from the handler propagates to the caller.
     */
    public boolean accept(TaskRequestHandler requestHandler, EventContext enclosingContext)
            throws RequestException {
        return requestHandler.process(this, enclosingContext);
    }

    /**
     * Runs when no handler accepted the request and always fails with RequestNotHandledException
     * carrying this request.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getHomePath() {
        return homePath;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Account getAccount() {
        return account;
    }

    public Collection<Group> getGroups() {
        return groups;
    }

    public VirtualFileSystem getPermissions() {
        return permissions;
    }

    /**
     * Each argument is checked just before it is stored, so a null groups or permissions value
     * fails after the earlier fields have already been assigned.
     */
    public void setDetails(Account account, Collection<Group> groups, VirtualFileSystem permissions) {
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(groups);
        this.groups = groups;
        Assert.notNull(permissions);
        this.permissions = permissions;
    }

    /**
     * Builds the text form from labelled fields in declaration order, closing name and homePath
     * with a single quote and the whole with a brace; password is not appended.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(encodedStrings[5]);
        sb.append(name);
        sb.append('\'');
        sb.append(encodedStrings[4]);
        sb.append(encodedStrings[2]);
        sb.append(homePath);
        sb.append('\'');
        sb.append(encodedStrings[6]);
        sb.append(enabled);
        sb.append(encodedStrings[1]);
        sb.append(account);
        sb.append(encodedStrings[0]);
        sb.append(groups);
        sb.append(encodedStrings[3]);
        sb.append(permissions);
        sb.append('}');
        return sb.toString();
    }

    // Decodes an obfuscated string literal with a repeating five-character key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ?
            8 :
            i % 5 == 1 ?
            57 :
            i % 5 == 2 ?
            16 :
            i % 5 == 3 ? 88 : 54;
        }
        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            strChars[0] ^= (char) 0x36;
        }
        return strChars;
    }

    /**
     * Computed once at class load; toString reads entries by index, so the order here must match
     * the indexes used there.
     */
    private static final String[] encodedStrings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
}
