/*
 * Abstract base for a descriptor that holds a virtual path, access permissions and three flags:
 * secured, denied and indexable. Subclasses pick a handler type H and implement accept to hand
 * themselves to it. The full constructor and the setters refuse a null path or null permissions.
 * setPath also rewrites its input into resolved form through VirtualPathTools.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public abstract class VirtualFileDescriptor<H> {

    protected String path;
    protected AccessPermissions accessPermissions;
    protected boolean secured;
    protected boolean denied;
    protected boolean indexable;

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars(""))};

    /**
     * Stores path exactly as given; only setPath resolves it.
     */
    protected VirtualFileDescriptor(String path, AccessPermissions permissions, boolean secured, boolean denied, boolean indexable) {
        Assert.notNull(path);
        this.path = path;

        Assert.notNull(permissions);
        this.accessPermissions = permissions;
        this.secured = secured;
        this.denied = denied;
        this.indexable = indexable;
    }

    /**
     * Leaves path and permissions null, so their getters return null until the setters run.
     */
    protected VirtualFileDescriptor() {
    }

    /**
     * Runs the null checks again, so copying an instance built with the no-argument constructor
     * fails. The AccessPermissions object is shared, not cloned.
     */
    protected VirtualFileDescriptor(VirtualFileDescriptor descriptor) {
        this(descriptor.path, descriptor.accessPermissions, descriptor.secured, descriptor.denied, descriptor.indexable);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.notNull(path);
        // Resolves from the root with backslashes read as '/', so a\b becomes '/a/b'. If a segment
        // fails isValidName, resolve returns null and that null becomes the path.
        this.path = VirtualPathTools.resolve(VirtualPathTools.getEmpty(), path);
    }

    public AccessPermissions getAccessPermissions() {
        return accessPermissions;
    }

    public void setAccessPermissions(AccessPermissions accessPermissions) {
        Assert.notNull(accessPermissions);
        this.accessPermissions = accessPermissions;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public boolean isIndexable() {
        return indexable;
    }

    public void setIndexable(boolean indexable) {
        this.indexable = indexable;
    }

    /**
     * The subclass chooses H, so each descriptor kind is dispatched to its own handler type.
     */
    public abstract void accept(H visitor) throws Exception;

    @Override
    public String toString() {
        // Alternates static label strings with each field and closes with '}'.
        return strings[2] + this.path + '\'' + strings[1] + this.accessPermissions + strings[4] + this.secured + strings[0] + this.denied + strings[3] + this.indexable + '}';
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
