package com.elrorio.inet.ftp;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertTrue;

public class TextValuesCodecTest {

    @Test
    public void itemWithoutFirstValueIsWritten() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TextValuesCodec().write(new TextValuesItem(null, "a.txt", null, 42L), out);
        assertTrue(out.toString("UTF-8").endsWith("42"));
    }
}
