package com.elrorio.inet.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectionParametersTest {

    @Test
    public void toStringMasksTheProxyPassword() {
        ConnectionParameters parameters = new ConnectionParameters("sftp.example.com", 22, 30000,
                "proxy.example.com", 1080, "proxyuser", "s3cretProxyPass", "SOCKS5");

        String text = parameters.toString();

        assertFalse(text, text.contains("s3cretProxyPass"));
        assertTrue(text, text.contains("***"));
        assertTrue(text, text.contains("proxyuser"));
        assertTrue(text, text.contains("proxy.example.com"));
    }
}
