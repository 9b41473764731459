package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.io.FileSource;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The searching service's index as the server builds it: an index folder per domain and account
 * (IndexDirectory) holding a Lucene index of the account's files (SearchIndex2), with the text
 * extractors registered by content type. The index's field names are empty hidden strings, so every
 * value lands in one field and a search hands back each match's first value, its path.
 */
public class SearchIndexTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private SearchIndex2 index;

    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        // Only the file names are searched below. The contents just give the extractor some text.
        Files.write(new File(home, "report.txt").toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(home, "notes.txt").toPath(), "meeting".getBytes(StandardCharsets.UTF_8));
        IndexDirectory storage = new IndexDirectory(tmp.newFolder("index").getAbsolutePath(), "search", "groups", "accounts");
        // The mime types file is never created here; the registry is built without it.
        TextExtractorRegistry extractors = new TextExtractorRegistry(new MimeTypeDataFile(new FileSource(new File(tmp.getRoot(), "mime.types"))))
                .register("text/plain", new ExtractionFlags());
        index = new SearchIndex2(storage, "files", 10000, extractors);
    }

    @Test
    public void indexesAnAccountsFilesAndFindsThemByName() throws Exception {
        ResourceKey account = new ResourceKey("domain", "alice");
        index.index(account, Arrays.asList(file("/home/report.txt"), file("/home/notes.txt")));

        assertTrue(index.contains(account, file("/home/report.txt")));
        // A composite holding one name query finds the same as the bare query. "report*" matches
        // report.txt only.
        assertEquals(Collections.singletonList("/home/report.txt"),
                index.search(account, new CompositeQuery().add(new NameQuery("report*"))));
        assertEquals(Collections.singletonList("/home/notes.txt"), index.search(account, new NameQuery("notes.txt")));

        // as the searching service's tasks call them: indexFile drops a deleted file, remove (re)indexes an upload
        index.indexFile(account, file("/home/notes.txt"));
        assertTrue(index.search(account, new NameQuery("notes.txt")).isEmpty());
        index.remove(account, Collections.singletonList(file("/home/notes.txt")));
        assertEquals(Collections.singletonList("/home/notes.txt"), index.search(account, new NameQuery("notes.txt")));
    }

    @Test
    public void anotherAccountOrAClearedIndexFindsNothing() throws Exception {
        ResourceKey alice = new ResourceKey("domain", "alice");
        index.index(alice, Collections.singletonList(file("/home/report.txt")));

        // The index is kept per account key, so another user in the same domain finds nothing.
        Collection<String> found = index.search(new ResourceKey("domain", "bob"), new NameQuery("report.txt"));
        assertTrue(found.isEmpty());
        assertFalse(index.contains(new ResourceKey("domain", "bob"), file("/home/report.txt")));

        // Clearing affects only the given account's index.
        index.clear(alice);
        assertTrue(index.search(alice, new NameQuery("report.txt")).isEmpty());
    }

    private VirtualFile file(String path) throws Exception {
        // The virtual root "/home" maps onto the temporary home folder. So "/home/report.txt"
        // resolves to the file written in setUp.
        return new LocalVirtualFile(new VirtualLocalFileDescriptor("/home", new AccessPermissions(), false, false, true,
                home.getAbsolutePath(), false, new PgpEncryption(new PgpFileKeyProvider(), false), new DataLossPrevention()))
                .resolve(path);
    }
}
