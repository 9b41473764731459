package com.elrorio.inet.ftp;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MarkerEntryFormatTest {

    @Test
    public void writesItsReply() throws IOException {
        new MarkerEntryFormat().write(new NoArgumentCommandTwo(null), new ByteArrayOutputStream());
    }
}
