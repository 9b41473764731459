package com.elrorio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void directoryTreeIsListedForUploadWithRelativeDirectories() throws IOException {
        File root = folder.newFolder("upload");
        // createDirectory makes a/b with its parents and returns it, so the file can be placed
        // inside.
        File file = new File(FileTools.createDirectory(new File(root, "a/b")), "f.txt");
        IOTools.writeFile("x".getBytes(), file);
        IOTools.writeFile("y".getBytes(), new File(root, "top.txt"));
        FileTools.createDirectory(new File(root, "empty/inner"));

        // Lists only file paths at every depth; directories, even empty ones, are left out. The
        // order is not fixed, hence the sort.
        List files = FileTools.listFiles(root);
        Collections.sort(files);
        assertEquals(Arrays.asList(file.getPath(), new File(root, "top.txt").getPath()), files);
        // Only the innermost empty directory counts; "empty" holds "inner", so it is not empty.
        assertEquals(Arrays.asList(new File(root, "empty/inner").getPath()), FileTools.getEmptyDirList(root));

        // A file's relative path is that of its directory, without the file name; a file directly
        // in root gives "".
        assertEquals("a/b", FileTools.getRelativePath(root, file));
        assertEquals("", FileTools.getRelativePath(root, new File(root, "top.txt")));
        // With false, the given directory's own path relative to root is returned.
        assertEquals("empty/inner", FileTools.getRelativePath(root, new File(root, "empty/inner"), false));
        try {
            // A file outside the base directory is refused.
            FileTools.getRelativePath(new File(root, "a"), new File(root, "top.txt"));
            fail();
        } catch (IOException expected) {
        }

        // The delete is recursive, so the non-empty root goes too.
        assertTrue(FileTools.delete(root, true));
        assertFalse(root.exists());
    }

    @Test
    public void tailHoldsTheLastLinesOfALog() throws IOException {
        File log = folder.newFile("audit.log");
        StringBuilder text = new StringBuilder();
        // The 3000 lines make a file of 37890 bytes, so the tail has to be found from the end of
        // the file.
        for (int i = 0; i < 3000; i++) {
            text.append("record ").append(i).append("\r\n");
        }
        IOTools.writeFile(text.toString().getBytes("US-ASCII"), log);
        byte[] eol = "\r\n".getBytes("US-ASCII");
        // The last two lines are returned with their line ends.
        assertEquals("record 2998\r\nrecord 2999\r\n", new String(FileTools.getTail(log.getPath(), 2, eol), "US-ASCII"));
        IOTools.writeFile("only\r\n".getBytes("US-ASCII"), log);
        // Asking for more lines than the file holds returns the whole file.
        assertEquals("only\r\n", new String(FileTools.getTail(log.getPath(), 5, eol), "US-ASCII"));
    }

    @Test
    public void binaryFormatsReadBackWhatTheyWrite() {
        byte[] data = {0, 15, (byte) 0xab, (byte) 0xff};
        // By default bytes are separated by a space, in lower case.
        assertEquals("00 0f ab ff", HexFormat.formatData(data));
        assertEquals("000fabff", HexFormat.formatData(data, ""));
        // Parsing accepts hex digits in either case.
        assertArrayEquals(data, new HexFormat("").parse("000FABff"));
        assertArrayEquals(data, new HexFormat().parse(HexFormat.formatData(data)));
        assertArrayEquals(data, Base64Format.parseData(Base64Format.formatData(data)));
        // Line breaks inside Base64 text are skipped: "cGVt" decodes to "pem".
        assertArrayEquals("pem".getBytes(), Base64Format.parseData("cG\r\nVt"));
    }

    @Test
    public void malformedBinaryTextIsRejected() {
        // "0g" has a non-hex digit, and "abc" has an odd number of digits.
        for (String text : new String[]{"0g", "abc"}) {
            try {
                new HexFormat("").parse(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // '*' is not in the Base64 alphabet.
            Base64Format.parseData("a*b");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
