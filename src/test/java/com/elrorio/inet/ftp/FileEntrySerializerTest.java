package com.elrorio.inet.ftp;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertTrue;

public class FileEntrySerializerTest {

    @Test
    public void rangeWithoutLowBoundIsWritten() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FileEntrySerializer().write(new RangeCommand(null, "a.txt", null, 42L), out);
        assertTrue(out.toString("UTF-8").endsWith("42"));
    }
}
