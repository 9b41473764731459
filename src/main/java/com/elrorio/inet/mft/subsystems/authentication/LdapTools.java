package com.elrorio.inet.mft.subsystems.authentication;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Escaping of values put into LDAP names and search filters, and quiet closing of directory contexts and results.
 */
public class LdapTools {
    public static int mode;

    // escapes the characters that RFC 4514 reserves in a distinguished name's attribute value
    public static String escapeDn(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case ',': case '+': case '"': case '\\': case '<': case '>': case ';': case '=':
                    sb.append('\\').append(c);
                    break;
                case '#':
                case ' ':
                    if ((c == '#' && i == 0) || (c == ' ' && (i == 0 || i == value.length() - 1))) {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    // escapes the characters that RFC 4515 reserves in a search filter's assertion value
    public static String escapeFilter(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': case '*': case '(': case ')': case '\0':
                    sb.append(String.format("\\%02x", (int) c));
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void closeContext(DirContext context) {
        if (context != null) {
            try {
                context.close();
            } catch (NamingException ignore) {
            }
        }
    }

    public static void closeEnumeration(NamingEnumeration<?> enumeration) {
        if (enumeration != null) {
            try {
                enumeration.close();
            } catch (NamingException ignore) {
            }
        }
    }

    private LdapTools() {
    }
}
