/*
 * Presents several mounted virtual files as one file system with a movable current directory.
 * resolve normalizes a path against the current directory, picks the containing mount with the
 * longest path, and lets that mount resolve the full path. listFiles resolves a directory, then
 * adds to one set an entry for the directory itself, entries for other mounts whose normalized
 * path matches it, and the directory's own filtered children. The roots are fixed at construction;
 * only current changes, through setCurrent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class CompositeFileSystem implements VirtualFileSystem {

    private final VirtualFile[] files;
    private VirtualFile current;

    public CompositeFileSystem(VirtualFile... args) {
        this.files = args.clone();
        // The first argument becomes the initial current directory, so an empty argument list
        // throws ArrayIndexOutOfBoundsException here.
        this.current = this.files[0];
    }

    public CompositeFileSystem(Collection<VirtualFile> args) {
        this(args.toArray(new VirtualFile[args.size()]));
    }

    public VirtualFile[] getRoots() {
        return this.files.clone();
    }

    public VirtualFile getCurrent() {
        return this.current;
    }

    public void setCurrent(String path) throws InvalidDirectoryException {
        VirtualFile newCurrent = resolve(path);
        if (!newCurrent.isDirectory()) {
            throw new InvalidDirectoryException(path);
        }
        this.current = newCurrent;
    }

    public Collection<FileInfo> listFiles(String path) throws InvalidDirectoryException, VfsOperationException {
        VirtualFile dir = resolve(path);
        // The default filter is built from the resolved directory's own permissions, so its
        // listing flags decide which entries appear.
        return listFiles(path, new PermissionsFilter(dir.getAccessPermissions()));
    }

    public Collection<FileInfo> listFiles(String path, FileInfo.Filter filter) throws InvalidDirectoryException, VfsOperationException {
        VirtualFile dir;
        Set result;
        dir = resolve(path);
        try {
            result = CollectionTools.newLinkedSet();
            // An exception raised while collecting, including IOException from the mount, is
            // wrapped in VfsOperationException; a resolve failure happens before the try and
            // propagates as InvalidDirectoryException.
            addInfo(dir, result);
            addChildDirectories(dir.getPath(), filter, result);
            CollectionTools.add(result, dir.listFiles(filter));
            return result;
        } catch (Exception getError) {
            throw new VfsOperationException(getError);
        }
    }

    public VirtualFile resolve(String toResolve) throws InvalidDirectoryException {
        String normalizedPath = VirtualPathTools.resolve(this.current.getPath(), toResolve);
        if (normalizedPath == null) {
            throw new InvalidDirectoryException(normalizedPath);
        }
        VirtualFile mount = findMount(normalizedPath);
        // The mount receives the whole normalized path, not a path relative to its own.
        return mount.resolve(normalizedPath);
    }

    public String toString() {
        return encodedStrings[1] + Arrays.asList(this.files)
                + encodedStrings[0] + this.current
                + '}';
    }

    /**
     * Keeps the containing mount with the longest path: with mounts /a and /a/b, the path /a/b/c
     * goes to /a/b. On a tie the earlier mount wins because the comparison is strict, and a denied
     * best match throws rather than falling back to a shorter mount.
     */
    private VirtualFile findMount(String normalizedPath) throws InvalidDirectoryException {
        VirtualFile bestMatch = null;
        int bestMatchLength = -1;
        for (VirtualFile mount : this.files) {
            if (mount.containsPath(normalizedPath) && bestMatchLength < mount.getPath().length()) {
                bestMatch = mount;
                bestMatchLength = mount.getPath().length();
            }
        }
        if (bestMatch == null || bestMatch.isDenied()) {
            throw new InvalidDirectoryException(normalizedPath);
        }
        return bestMatch;
    }

    private void addInfo(VirtualFile dir, Collection<FileInfo> target) {
        FileInfo fi = dir.getFileInfo();
        fi.setName(VirtualPathTools.getCurrent());
        target.add(fi);
    }

    private void addChildDirectories(String parent, FileInfo.Filter filter, Collection<FileInfo> target) {
        for (VirtualFile mount : this.files) {
            String mountPath = mount.getPath();
            // Takes only mounts whose raw path differs from the listed directory but whose
            // normalized path equals it.
            if (!mountPath.equals(parent) && VirtualPathTools.normalize(mountPath).equals(parent)) {
                FileInfo fi = mount.getFileInfo();
                // The type is forced to 'd' before filtering, so PermissionsFilter judges these
                // entries by the directory-listing permission.
                fi.setType('d');
                if (filter.accepts(fi)) {
                    target.add(fi);
                }
            }
        }
    }

    private static final String encodedStrings[] = new String[]
    { decodeString(decodeChars("")), decodeString(decodeChars("")) };

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 87;
        }
        return c;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, l; (l = s.length) > i; i++) {
            s[i] = (char) (s[i] ^ ((i % 5) == 0 ? 66 : (i % 5) == 1 ? 80 : (i % 5) == 2 ? 35 : (i % 5) == 3 ? 60 : 87));
        }
        return new String(s).intern();
    }
}
