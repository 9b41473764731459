package com.elrorio.inet.vfs;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A session's file system as the server builds it: local mounts made from their descriptors, over a real
 * temp folder. Opening a file's byte streams stops at util.io's empty hidden file mode, so the data is
 * written and read beside the store and the store lists, moves, dates and deletes it.
 */
public class CompositeFileSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File shared;

    @Before
    public void setUp() throws IOException {
        home = tmp.newFolder("home");
        shared = tmp.newFolder("shared");
        // "hello" is 5 bytes in UTF-8, which is the length checked in the listing.
        Files.write(new File(home, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(home, "sub").mkdir();
    }

    @Test
    public void listsMovesDatesAndDeletesInTheMountedFolders() throws Exception {
        // The second mount lies inside the first mount's path but maps to a separate folder.
        // Listing /home therefore shows "shared", although the home folder holds no such
        // directory.
        CompositeFileSystem fs = new CompositeFileSystem(mount("/home", home, new AccessPermissions(), false),
                mount("/home/shared", shared, new AccessPermissions(), false));

        Collection<FileInfo> listing = fs.listFiles("/home");
        // Listings include "." and come in no fixed order, so names are compared as sets.
        assertEquals(set(".", "a.txt", "sub", "shared"), names(listing));
        for (FileInfo info : listing) {
            if (info.getName().equals("a.txt")) {
                assertEquals(5, info.getLength());
            }
        }

        VirtualFile made = fs.resolve("/home/shared/new");
        made.createDirectory();
        assertTrue(new File(shared, "new").isDirectory());

        // Relative paths resolve against the current directory: "b.txt" becomes "/home/sub/b.txt".
        fs.setCurrent("/home/sub");
        VirtualFile target = fs.resolve("b.txt");
        assertEquals("/home/sub/b.txt", target.getPath());
        // The rename moves the file on disk, and the file keeps its bytes.
        fs.resolve("/home/a.txt").renameTo(target);
        assertFalse(new File(home, "a.txt").exists());
        assertEquals("hello", new String(Files.readAllBytes(new File(home, "sub/b.txt").toPath()), StandardCharsets.UTF_8));

        // 1000000000000 ms is a whole second, so the exact comparison also holds where the file
        // system keeps only seconds.
        target.setLastModified(1000000000000L);
        assertEquals(1000000000000L, new File(home, "sub/b.txt").lastModified());
        // "." now resolves to /home/sub, where only the moved file is left.
        assertEquals(set(".", "b.txt"), names(fs.listFiles(".")));

        target.delete(false);
        assertFalse(new File(home, "sub/b.txt").exists());
    }

    @Test
    public void refusesPathsOutsideTheMountsDeniedMountsAndMissingFiles() throws Exception {
        // The shared folder is mounted again, this time as /denied with the denied flag set.
        CompositeFileSystem fs = new CompositeFileSystem(mount("/home", home, new AccessPermissions(), false),
                mount("/denied", shared, new AccessPermissions(), true));

        assertInvalid(fs, "/elsewhere/a.txt");
        // A denied mount is refused the same way as a path outside every mount.
        assertInvalid(fs, "/denied/a.txt");
        try {
            fs.setCurrent("/home/a.txt");
            fail("a file cannot be the current directory");
        } catch (InvalidDirectoryException expected) {
        }

        try {
            fs.listFiles("/home/missing");
            fail("a missing directory cannot be listed");
        } catch (VfsOperationException expected) {
        }
        try {
            // The rename fails because the source is missing.
            fs.resolve("/home/missing.txt").renameTo(fs.resolve("/home/b.txt"));
            fail("a missing file cannot be renamed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void appliesTheMountPermissions() throws Exception {
        AccessPermissions readOnly = new AccessPermissions();
        readOnly.setFileDeletionAllowed(false);
        readOnly.setDirectoryMakingAllowed(false);
        readOnly.setFileListingAllowed(false);
        CompositeFileSystem fs = new CompositeFileSystem(mount("/home", home, readOnly, false));

        // With listing off, files drop out of the listing but directories stay: only "." and
        // "sub".
        assertEquals(set(".", "sub"), names(fs.listFiles("/home")));
        try {
            fs.resolve("/home/a.txt").delete(false);
            fail("deletion is not allowed");
        } catch (SecurityException expected) {
        }
        try {
            fs.resolve("/home/made").createDirectory();
            fail("making directories is not allowed");
        } catch (SecurityException expected) {
        }
        // Refused operations leave the disk unchanged.
        assertTrue(new File(home, "a.txt").exists());
        assertFalse(new File(home, "made").exists());
    }

    @Test
    public void fileOperationRulesRefuseThroughTheEventContext() throws Exception {
        // A single mount resolves the path by itself, with no composite.
        VirtualFile file = mount("/home", home, new AccessPermissions(), false).resolve("/home/a.txt");
        CommonEventContext context = new CommonEventContext("domain");

        // With no handler attached, a post is refused nothing.
        context.post(new FileOperationRequest(file, FileOperationRule.Scope.File));

        // This handler refuses only directory scope. The RequestException it throws reaches the
        // caller of post.
        context.attach(new FileOperationHandler() {
            public void handle(FileOperationRequest request, EventContext eventContext) throws Request.RequestException {
                if (request.getScope() == FileOperationRule.Scope.Directory) {
                    throw new Request.RequestException(request);
                }
            }
        }, FileOperationRequest.class);
        context.post(new FileOperationRequest(file, FileOperationRule.Scope.File));
        try {
            context.post(new FileOperationRequest(file, FileOperationRule.Scope.Directory));
            fail("the rule refuses directories");
        } catch (Request.RequestException expected) {
        }
    }

    @Test
    public void sessionTransferCountsStopAtTheirLimits() {
        SessionContext session = new SessionContext(new TransportAddress("127.0.0.1", 21), new TransportAddress("127.0.0.1", 40000));
        // A fresh session allows downloads.
        assertTrue(session.canDownload());
        // The limits are 2 downloads and 1 upload. A transfer is allowed while its count stays
        // below its limit: 1 of 2 passes, and 2 of 2 or 1 of 1 is refused.
        session.sessionDownloads = 2;
        session.sessionUploads = 1;
        session.downloadCount = 1;
        assertTrue(session.canDownload());
        assertTrue(session.canUpload());
        session.downloadCount = 2;
        session.uploadCount = 1;
        assertFalse(session.canDownload());
        assertFalse(session.canUpload());
    }

    /**
     * Builds a local mount of dir at path. Only the permissions and the denied flag vary between
     * tests.
     */
    private static LocalVirtualFile mount(String path, File dir, AccessPermissions permissions, boolean denied) {
        return new LocalVirtualFile(new VirtualLocalFileDescriptor(path, permissions, false, denied, true,
                dir.getAbsolutePath(), false, new PgpEncryption(new PgpFileKeyProvider(), false), new DataLossPrevention()));
    }

    private static void assertInvalid(CompositeFileSystem fs, String path) {
        try {
            fs.resolve(path);
            fail(path + " lies outside the mounts");
        } catch (InvalidDirectoryException expected) {
        }
    }

    /**
     * Compared as sets because listing order is not fixed.
     */
    private static Set<String> set(String... names) {
        Set<String> result = new HashSet<String>();
        for (String name : names) {
            result.add(name);
        }
        return result;
    }

    private static Set<String> names(Collection<FileInfo> infos) {
        Set<String> result = new HashSet<String>();
        for (FileInfo info : infos) {
            result.add(info.getName());
        }
        return result;
    }
}
