/*
 * Implements PathSyntax over '/'-separated strings and reads every backslash as '/'. resolve is
 * the core: an absolute subpath replaces the base, and a relative one is joined onto the
 * normalized base. The joined text is then split into segments, validated, reduced for CURRENT and
 * PARENT, and rebuilt with a leading '/'. normalize, getParentPath, isResolvable and isChildOf are
 * built on resolve, so its rules apply to them too.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.List;

/**
 * PathSyntax that uses forward slashes as path separators.
 */
public class UnixPathSyntax implements PathSyntax {

    private static final String EMPTY = "";
    private static final String CURRENT = ".";
    private static final String PARENT = decode(toXorChars(""));
    private static final String SEPARATOR = "/";
    private static final String BACKSLASH = "\\";

    @Override
    public String getEmpty() {
        return EMPTY;
    }

    @Override
    public boolean isEmpty(String path) {
        // Both the empty string and a lone separator count as the root.
        return EMPTY.equals(path) || SEPARATOR.equals(path);
    }

    @Override
    public String getCurrent() {
        return CURRENT;
    }

    @Override
    public boolean isCurrent(String path) {
        return CURRENT.equals(path);
    }

    @Override
    public String getParent() {
        return PARENT;
    }

    @Override
    public boolean isParent(String path) {
        return PARENT.equals(path);
    }

    @Override
    public String getSeparator() {
        return SEPARATOR;
    }

    @Override
    public boolean isValid(String element) {
        // Backslashes are converted first, so an element holding either kind of slash is rejected.
        return StringTools.isValidString(element) && toForwardSlashes(element).indexOf(SEPARATOR) < 0;
    }

    @Override
    public boolean isResolvable(String path) {
        // Any InvalidPathException from normalization becomes false; other exceptions still
        // propagate.
        try {
            normalize(path);
        } catch (InvalidPathException e) {
            return false;
        }

        return true;
    }

    @Override
    public String resolve(String path, String subpath) throws InvalidPathException {
        String forwardSlashPath = toForwardSlashes(path);
        String forwardSlashSubpath = toForwardSlashes(subpath);

        // Both empty yields '/'. This also ends the recursion when normalize calls back into
        // resolve with an empty base.
        if (isEmpty(forwardSlashPath) && isEmpty(forwardSlashSubpath)) {
            return SEPARATOR;
        }

        // joinPath avoids a doubled '/' when the normalized base already ends in one; for example,
        // base '/' and subpath 'x' give '/x'.
        String normalized = isAbsoluteSlash(forwardSlashSubpath) ? forwardSlashSubpath : joinPath(normalize(forwardSlashPath), forwardSlashSubpath);

        // An empty segment list rejoins as the empty string, which isEmpty also accepts as root.
        return join(splitToList(normalized));
    }

    @Override
    public String normalize(String path) throws InvalidPathException {
        return resolve(EMPTY, path);
    }

    @Override
    public String getFileName(String path) throws InvalidPathException {
        List<String> segments = splitToList(toForwardSlashes(path));
        // Segments are reduced before the last one is taken, so the name is that of the normalized
        // path. When there are no segments, the result is EMPTY.
        return segments.size() == 0 ? EMPTY : segments.get(segments.size() - 1);
    }

    @Override
    public String getParentPath(String path) throws InvalidPathException {
        // Appends the PARENT constant as a relative subpath and leaves splitToList to decide which
        // segment it removes.
        return resolve(path, PARENT);
    }

    @Override
    public boolean isChildOf(String path, String parent) throws InvalidPathException {
        // True when the normalized second argument starts with the normalized first argument plus
        // '/'. Example: '/a' and '/a/b' give true, while '/a' and '/ab' give false. A path is
        // never its own child, and a root first argument matches every absolute path.
        return normalize(parent).startsWith(joinPath(normalize(path), EMPTY));
    }

    private boolean isAbsoluteSlash(String path) {
        return path.startsWith(SEPARATOR);
    }

    private String toForwardSlashes(String path) {
        return path.replace(BACKSLASH, SEPARATOR);
    }

    private List<String> splitToList(String path) throws InvalidPathException {
        String[] segments = StringTools.split(path, SEPARATOR, false);
        List<String> normalizedSegments = CollectionTools.newLinkedList();
        for (String segment : segments) {

            // One invalid segment rejects the whole path, with the path text passed in stored in
            // the exception.
            if (!isValid(segment)) {
                throw new InvalidPathException(path);
            }

            if (isParent(segment)) {
                // A PARENT segment at the root is ignored rather than rejected.
                if (normalizedSegments.size() > 0) {
                    normalizedSegments.remove(normalizedSegments.size() - 1);
                }
                continue;
            }

            if (isCurrent(segment)) {
                continue;
            }

            normalizedSegments.add(segment);
        }
        return normalizedSegments;
    }

    private String joinPath(String parent, String name) {
        return parent.endsWith(SEPARATOR) ? parent + name : parent + SEPARATOR + name;
    }

    private String join(List<String> segments) {
        StringBuilder joined = new StringBuilder(EMPTY);
        for (String segment : segments) {
            joined.append(SEPARATOR).append(segment);
        }
        return joined.toString();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
