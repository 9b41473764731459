/*
 * Maps logical locations onto the disk layout root/folder/folderName/subdir/file and opens or
 * deletes Lucene directories there. It is the visitor for both FolderLocator and FileLocator. Open
 * and delete pass this object to the given SearchVisitor, which calls back one of the visit
 * methods to produce the File to work on. FileLocator paths resolve under cacheDir, resource keys
 * under indexDir, and folder locators stop at the folderName level. All four settings are non-null
 * strings fixed at construction.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable;

import java.io.File;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class IndexDirectory implements IndexStorage, FolderVisitor, FileLocatorVisitor, IndexFolderResolver {
    private final String root;
    private final String folderName;
    private final String cacheDir;
    private final String indexDir;
    private static final String[] strings;

    public IndexDirectory(String root, String folderName, String cacheDir, String indexDir) {
        Assert.notNull(root);
        this.root = root;
        Assert.notNull(folderName);
        this.folderName = folderName;
        Assert.notNull(cacheDir);
        this.cacheDir = cacheDir;
        Assert.notNull(indexDir);
        this.indexDir = indexDir;
    }

    /**
     * The visitor must yield a File, or the cast fails and is wrapped like any other error. The
     * folder is created before FSDirectory opens it, so opening a new location succeeds.
     */
    public Directory open(SearchVisitor visitor) throws IndexStorageException {
        try {
            File folder = (File) visitor.visit(this);
            FileTools.createDirectory(folder);
            return FSDirectory.getDirectory(folder);
        } catch (Exception e) {
            throw new IndexStorageException(e);
        }
    }

    /**
     * Deleting a location that does not exist does nothing. Existing folders are removed
     * recursively, and any failure becomes IndexStorageException.
     */
    public void delete(SearchVisitor visitor) throws IndexStorageException {
        try {
            File folder = (File) visitor.visit(this);
            if (folder.exists()) {
                FileTools.delete(folder, true);
            }

        } catch (Exception e) {
            throw new IndexStorageException(e);
        }
    }

    /**
     * Resolves to root/folder/folderName. For example, root "/data", folder "a" and folderName
     * "idx" give /data/a/idx; no cache or index subdirectory is added.
     */
    public Object visit(FolderLocator folder) throws Exception {
        try {
            File f = new File(this.root, folder.getFolder());
            return new File(f, this.folderName);
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    /**
     * Places the locator's pattern inside the cache subdirectory; any failure is rethrown as
     * VisitorException.
     */
    public File visit(FileLocator check) throws Exception {
        try {
            return this.locate(check.getFolder(), this.cacheDir, check.getPattern());
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    /**
     * Same layout as the FileLocator case, but under indexDir and using the key's name as the
     * file.
     */
    public File resolveFile(ResourceKey key) throws Exception {
        try {
            return this.locate(key.getFolder(), this.indexDir, key.getName());
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    /**
     * Prints root, cacheDir and indexDir between prefix constants; folderName is not included.
     */
    public String toString() {
        return strings[0] + this.root + strings[1] + this.cacheDir + '\'' + strings[2] + this.indexDir + '\'' + '}';
    }

    /**
     * Builds the path with nested File constructors and does not check that it exists. For
     * example, root "/data", path "a", folderName "idx", dir "cache" and file "x" give
     * /data/a/idx/cache/x.
     */
    public File locate(String path, String dir, String file) throws Exception {
        File root = new File(this.root, path);
        File f = new File(root, this.folderName);
        File cache = new File(f, dir);
        return new File(cache, file);
    }

    // Helpers that XOR-decode the string constants.
    private static char[] decodeChars(String chars) {
        // A one-character input is XORed once here and again per position later; longer inputs are
        // returned unchanged.
        char[] ret = chars.toCharArray();

        if (ret.length == 1) {
            ret[0] = ((char) (ret[0] ^ ' '));
        }

        return ret;
    }

    /**
     * XORs each character in place with one of five keys cycled by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 32;
            }

            chars[i] = ((char) (c ^ key));
        }

        return (new String(chars)).intern();
    }

    static {
        // Built once at class load, before any toString call can use it.
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
