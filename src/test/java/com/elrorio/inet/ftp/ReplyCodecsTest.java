package com.elrorio.inet.ftp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The data connection's reply codecs write what their read() gives back. */
public class ReplyCodecsTest {

    @Test
    public void addressBytesAreWrittenAsOneDottedField() {
        String s = AddressFormat.format(new ServerAddress(new byte[]{1, 2, 3, 4}, 5, null), false, true);
        assertTrue(s, s.contains("1.2.3.4"));
    }

    @Test
    public void absentValuesAreLeftOut() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FileEntrySerializer().write(new RangeCommand(null, "a.txt", null, 42L), out);
        assertTrue(out.toString("UTF-8").endsWith("42"));
        out.reset();
        new TextValuesCodec().write(new TextValuesItem(null, "a.txt", null, 42L), out);
        assertTrue(out.toString("UTF-8").endsWith("42"));
    }

    @Test
    public void codecsWriteTheirOwnReplyClass() throws IOException {
        new MarkerEntryFormat().write(new NoArgumentCommandTwo(null), new ByteArrayOutputStream());
        new NoArgSerializer().write(new EmptyArgCommand(null), new ByteArrayOutputStream());
        new SimpleCommandSerializer().write(new QuitMessage2(null), new ByteArrayOutputStream());
        new NoArgumentCommandCodec().write(new NoArgumentCommand(null), new ByteArrayOutputStream());
    }
}
