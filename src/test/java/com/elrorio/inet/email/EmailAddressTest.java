package com.elrorio.inet.email;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EmailAddressTest {

    @Test
    public void separatesTheDisplayNameFromTheAddress() {
        EmailAddress named = new EmailAddress("\"Alice Smith\" <alice@example.org>");
        assertEquals("Alice Smith", named.getName());
        assertEquals("alice@example.org", named.getEmail());
        EmailAddress commented = new EmailAddress("bob@example.org (Bob)");
        assertEquals("Bob", commented.getName());
        assertEquals("bob@example.org", commented.getEmail());
    }

    @Test
    public void acceptsOnlyAddressesWithALocalPartAndADottedDomain() {
        assertTrue(new EmailAddress("first.last+tag@mail.example.org").isValid());
        assertFalse(new EmailAddress("no-at-sign.example.org").isValid());
        assertFalse(new EmailAddress("@example.org").isValid());
        assertFalse(new EmailAddress("alice@localhost").isValid());
        assertFalse(new EmailAddress("alice@@example.org").isValid());
        assertFalse(new EmailAddress("al ice@example.org").isValid());
        assertFalse(new EmailAddress("alice..b@example.org").isValid());
    }
}
