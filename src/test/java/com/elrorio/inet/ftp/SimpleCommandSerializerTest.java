package com.elrorio.inet.ftp;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SimpleCommandSerializerTest {

    @Test
    public void writesItsReply() throws IOException {
        new SimpleCommandSerializer().write(new QuitMessage2(null), new ByteArrayOutputStream());
    }
}
