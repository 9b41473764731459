/*
 * Packages a ServiceDescriptor with a login, a password and an IP string, and dispatches them with
 * the management connection to a TestAuthenticationServiceMessage.Handler through accept. The
 * four-argument constructor and every setter reject null through Assert, but they accept empty
 * strings. The no-argument constructor leaves all four fields null. toString mixes four strings
 * decoded at class load with the descriptor, login and ip.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class TestAuthenticationServiceMessage implements Message<TestAuthenticationServiceMessage.Handler> {

    private ServiceDescriptor descriptor;
    private String login;
    private String password;
    private String ip;
    /**
     * Four entries, each built once at class load by toChars then decode, for use by toString.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public TestAuthenticationServiceMessage(ServiceDescriptor descriptor, String login, String password, String ip) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(ip);
        this.ip = ip;
    }

    /**
     * Leaves descriptor, login, password and ip null, and no Assert runs until a setter is called.
     */
    public TestAuthenticationServiceMessage() {
    }

    /**
     * Passes this message and the connection to the handler's typed handle method.
     */
    public void accept(Handler events, ManagementConnection connection) {
        events.handle(this, connection);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        Assert.notNull(ip);
        this.ip = ip;
    }

    @Override
    public String toString() {
        // The entries are used in the order 2, 0, 3, 1, and entries 3 and 1 are adjacent. password
        // is not among the appended values.
        return STRINGS[2] + descriptor + STRINGS[0] + login + '\'' + STRINGS[3] + STRINGS[1] + ip + '\'' + '}';
    }

    /**
     * Only a single-character input is XORed here, with 0x6c. Empty and longer strings are
     * returned as their plain char arrays.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        // The key depends only on i % 5; for example, index 5 reuses the key of index 0. Each char
        // is replaced in the same array, and the built string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(TestAuthenticationServiceMessage message, ManagementConnection connection);
    }
}
