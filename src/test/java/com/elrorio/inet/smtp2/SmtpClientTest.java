package com.elrorio.inet.smtp2;

import org.junit.Test;

public class SmtpClientTest {

    // no licence is installed: the client refuses to be made
    @Test(expected = RuntimeException.class)
    public void refusesToStartWithoutALicence() {
        // The constructor alone reaches the licence check.
        new SmtpClient("127.0.0.1");
    }
}
