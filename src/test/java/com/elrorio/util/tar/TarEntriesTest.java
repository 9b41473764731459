package com.elrorio.util.tar;

import com.elrorio.util.tar.codec.PathCodec;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TarEntriesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void directoryTreeGivesEachDirectoryBeforeItsContents() throws Exception {
        File root = folder.newFolder("docs");
        new File(root, "sub").mkdir();
        FileOutputStream out = new FileOutputStream(new File(root, "sub/b.txt"));
        out.write("abc".getBytes("US-ASCII"));
        out.close();
        new File(root, "a.txt").createNewFile();

        List<String> paths = new ArrayList<String>();
        long size = -1;
        // An empty prefix makes paths begin with the folder's own name. Directory paths end in "/"
        // and come before their contents.
        for (Entry entry : EntryTools.entriesForFile(root, "")) {
            paths.add(entry.getPath());
            if (entry instanceof FileEntry) {
                ((FileEntry) entry).closeInputStream();
                if (entry.getPath().endsWith("b.txt")) size = ((FileEntry) entry).getSize();
            }
        }
        assertEquals(Arrays.asList("docs/", "docs/a.txt", "docs/sub/", "docs/sub/b.txt"), paths);
        // 3 is the byte count of "abc".
        assertEquals(3, size);
    }

    @Test
    public void pathFillingTheWholeFieldIsKept() throws Exception {
        char[] name = new char[100];
        Arrays.fill(name, 'n');
        // In a 100-byte field, a 100-character name fills it with no room for a terminator and
        // still reads back whole. Each write takes exactly 100 bytes, 200 for two.
        PathCodec codec = new PathCodec(100, "US-ASCII");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(new String(name), out);
        codec.write("short", out);
        assertEquals(200, out.size());
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(new String(name), codec.read(in));
        assertEquals("short", codec.read(in));
    }
}
