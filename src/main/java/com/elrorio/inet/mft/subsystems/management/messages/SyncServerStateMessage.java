/*
 * Carries a transport address, a timeout, credentials, an IPSubstitutor and a forceStart flag, and
 * delivers them through accept to a SyncServerStateMessage.Handler with the management connection.
 * The full constructor checks that the four object values are not null and that the timeout is not
 * negative. The setters apply the same checks one field at a time. The no-argument constructor
 * leaves the references null, timeout at 0 and forceStart false. toString is built from seven
 * strings decoded at class load.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.net.TransportAddress;

public class SyncServerStateMessage implements Message<SyncServerStateMessage.Handler> {

    private TransportAddress address;
    private long timeout;
    private String username;
    private String password;
    private IPSubstitutor ipSubstitutor;
    private boolean forceStart;
    /**
     * Seven entries decoded once at class load. Entry 0 is the Assert message for a negative
     * timeout, and the remaining six serve as toString labels.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public SyncServerStateMessage(TransportAddress address, long timeout, String username, String password, IPSubstitutor ipSubstitutor, boolean forceStart) {
        Assert.notNull(address);
        this.address = address;
        // Accepts 0 and rejects any negative timeout, passing STRINGS[0] as the message text.
        Assert.greaterOrEqual(timeout, 0L, STRINGS[0]);
        this.timeout = timeout;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(ipSubstitutor);
        this.ipSubstitutor = ipSubstitutor;
        // forceStart has no check because every boolean value is accepted.
        this.forceStart = forceStart;
    }

    /**
     * Skips every Assert, so references start null, timeout 0 and forceStart false until the
     * setters are used.
     */
    public SyncServerStateMessage() {
    }

    /**
     * Delivers this message and the connection to the handler's SyncServerStateMessage overload.
     */
    public void accept(Handler events, ManagementConnection connection) {
        events.handle(this, connection);
    }

    public TransportAddress getAddress() {
        return address;
    }

    public void setAddress(TransportAddress address) {
        Assert.notNull(address);
        this.address = address;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Uses the same rule and message as the constructor, so 0 is allowed and -1 is refused.
        Assert.greaterOrEqual(timeout, 0L, STRINGS[0]);
        this.timeout = timeout;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Rejects null but accepts an empty string, as the other String setters here do.
     */
    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public IPSubstitutor getIpSubstitutor() {
        return ipSubstitutor;
    }

    public void setIpSubstitutor(IPSubstitutor ipSubstitutor) {
        Assert.notNull(ipSubstitutor);
        this.ipSubstitutor = ipSubstitutor;
    }

    public boolean isForceStart() {
        return forceStart;
    }

    public void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
    }

    @Override
    public String toString() {
        // The labels are used in the order 3, 4, 6, 1, 2, 5. password is not appended, so entries
        // 1 and 2 sit next to each other between username and ipSubstitutor.
        return STRINGS[3] + address + STRINGS[4] + timeout + STRINGS[6] + username + '\'' + STRINGS[1] + STRINGS[2] + ipSubstitutor + STRINGS[5]
                + forceStart + '}';
    }

    /**
     * Only a one-character string is changed here, by XORing its char with 0x1d. Other lengths
     * pass through untouched.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        // Selects the key by i % 5, so, for example, indexes 3 and 8 use the same key. The array
        // is overwritten in place and the result interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SyncServerStateMessage message, ManagementConnection connection);
    }
}
