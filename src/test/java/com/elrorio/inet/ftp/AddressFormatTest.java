package com.elrorio.inet.ftp;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AddressFormatTest {

    @Test
    public void bytesAreWrittenAsOneDottedField() {
        String s = AddressFormat.format(new ServerAddress(new byte[]{1, 2, 3, 4}, 5, null), false, true);
        assertTrue(s, s.contains("1.2.3.4"));
    }
}
