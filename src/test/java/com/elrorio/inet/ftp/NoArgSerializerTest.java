package com.elrorio.inet.ftp;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NoArgSerializerTest {

    @Test
    public void writesItsReply() throws IOException {
        new NoArgSerializer().write(new EmptyArgCommand(null), new ByteArrayOutputStream());
    }
}
