/*
 * Models the key-exchange init message: a cookie, ten name lists kept as encoded byte arrays, a
 * flag saying whether a first key-exchange packet follows, and a reserved long. One constructor
 * takes every field ready-made. The other generates a random cookie, encodes each String[] through
 * SshNameList.toByteArray and then delegates to the first. Each list has a getter for the stored
 * bytes and a List getter that decodes them through SshNameList.toStringArray on every call.
 * accept casts the handler to the nested Handler and calls back with this message, and
 * getParametersString renders every field between labels from the static strings array.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

public final class SshMsgKexinit extends SshMsg {
    /**
     * Sets the length of each cookie that generateCookie makes.
     */
    public static final int COOKIE_LENGTH = 16;

    /**
     * Fills 16 bytes from a new SecureRandom instance on each call, so two messages built through
     * the String[] constructor get independent cookies.
     */
    private static byte[] generateCookie() {
        byte[] cookie = new byte[COOKIE_LENGTH];
        (new SecureRandom()).nextBytes(cookie);

        return cookie;
    }

    /**
     * Kept by reference, like the ten name-list arrays below; their byte[] getters return these
     * same arrays.
     */
    private final byte[] cookie;
    private final byte[] kexAlgorithms;
    private final byte[] serverHostKeyAlgorithms;
    private final byte[] clientServerEncryptionAlgorithms;
    private final byte[] serverClientEncryptionAlgorithms;
    private final byte[] clientServerMacAlgorithms;
    private final byte[] serverClientMacAlgorithms;
    private final byte[] clientServerCompressionAlgorithms;
    private final byte[] serverClientCompressionAlgorithms;
    private final byte[] clientServerLanguages;
    private final byte[] serverClientLanguages;
    /**
     * Stored as given: neither constructor applies a check or default to this flag or to reserved.
     */
    private final boolean firstKexPacketFollows;
    private final long reserved;

    /**
     * Each of the eleven arrays is passed to Assert.notNull right before its field is set, in
     * parameter order. The boolean and the long are assigned without any call.
     */
    public SshMsgKexinit(ConnectionContext context, byte[] cookie, byte[] kexAlgorithms, byte[] serverHostKeyAlgorithms, byte[] clientServerEncryptionAlgorithms, byte[] serverClientEncryptionAlgorithms, byte[] clientServerMacAlgorithms, byte[] serverClientMacAlgorithms, byte[] clientServerCompressionAlgorithms, byte[] serverClientCompressionAlgorithms, byte[] clientServerLanguages, byte[] serverClientLanguages, boolean firstKexPacketFollows, long reserved) {
        super(context);

        Assert.notNull(cookie);
        this.cookie = cookie;
        Assert.notNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
        Assert.notNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
        Assert.notNull(clientServerEncryptionAlgorithms);
        this.clientServerEncryptionAlgorithms = clientServerEncryptionAlgorithms;
        Assert.notNull(serverClientEncryptionAlgorithms);
        this.serverClientEncryptionAlgorithms = serverClientEncryptionAlgorithms;
        Assert.notNull(clientServerMacAlgorithms);
        this.clientServerMacAlgorithms = clientServerMacAlgorithms;
        Assert.notNull(serverClientMacAlgorithms);
        this.serverClientMacAlgorithms = serverClientMacAlgorithms;
        Assert.notNull(clientServerCompressionAlgorithms);
        this.clientServerCompressionAlgorithms = clientServerCompressionAlgorithms;
        Assert.notNull(serverClientCompressionAlgorithms);
        this.serverClientCompressionAlgorithms = serverClientCompressionAlgorithms;
        Assert.notNull(clientServerLanguages);
        this.clientServerLanguages = clientServerLanguages;
        Assert.notNull(serverClientLanguages);
        this.serverClientLanguages = serverClientLanguages;
        this.firstKexPacketFollows = firstKexPacketFollows;
        this.reserved = reserved;
    }

    public SshMsgKexinit(ConnectionContext context, String[] kexAlgorithms, String[] serverHostKeyAlgorithms, String[] clientServerEncryptionAlgorithms, String[] serverClientEncryptionAlgorithms, String[] clientServerMacAlgorithms, String[] serverClientMacAlgorithms, String[] clientServerCompressionAlgorithms, String[] serverClientCompressionAlgorithms, String[] clientServerLanguages, String[] serverClientLanguages, boolean firstKexPacketFollows, long reserved) {
        // generateCookie may run as an argument of this() because it is static. The argument order
        // must match the byte[] constructor exactly, since all ten lists share the byte[] type and
        // a swap would still compile.
        this(
                context,
                generateCookie(),
                SshNameList.toByteArray(kexAlgorithms),
                SshNameList.toByteArray(serverHostKeyAlgorithms),
                SshNameList.toByteArray(clientServerEncryptionAlgorithms),
                SshNameList.toByteArray(serverClientEncryptionAlgorithms),
                SshNameList.toByteArray(clientServerMacAlgorithms),
                SshNameList.toByteArray(serverClientMacAlgorithms),
                SshNameList.toByteArray(clientServerCompressionAlgorithms),
                SshNameList.toByteArray(serverClientCompressionAlgorithms),
                SshNameList.toByteArray(clientServerLanguages),
                SshNameList.toByteArray(serverClientLanguages),
                firstKexPacketFollows, reserved
        );
    }

    public byte[] getCookie() {
        return cookie;
    }

    public byte[] getKexAlgorithms() {
        return kexAlgorithms;
    }

    /**
     * Decodes the stored bytes anew on every call, so a caller that needs the list repeatedly can
     * keep the result; the other List getters behave the same way.
     */
    public String[] getKexAlgorithmsList() {
        return SshNameList.toStringArray(kexAlgorithms);
    }

    public byte[] getServerHostKeyAlgorithms() {
        return serverHostKeyAlgorithms;
    }

    public String[] getServerHostKeyAlgorithmsList() {
        return SshNameList.toStringArray(serverHostKeyAlgorithms);
    }

    public byte[] getClientServerEncryptionAlgorithms() {
        return clientServerEncryptionAlgorithms;
    }

    public String[] getClientServerEncryptionAlgorithmsList() {
        return SshNameList.toStringArray(clientServerEncryptionAlgorithms);
    }

    public byte[] getServerClientEncryptionAlgorithms() {
        return serverClientEncryptionAlgorithms;
    }

    public String[] getServerClientEncryptionAlgorithmsList() {
        return SshNameList.toStringArray(serverClientEncryptionAlgorithms);
    }

    public byte[] getClientServerMacAlgorithms() {
        return clientServerMacAlgorithms;
    }

    public String[] getClientServerMacAlgorithmsList() {
        return SshNameList.toStringArray(clientServerMacAlgorithms);
    }

    public byte[] getServerClientMacAlgorithms() {
        return serverClientMacAlgorithms;
    }

    public String[] getServerClientMacAlgorithmsList() {
        return SshNameList.toStringArray(serverClientMacAlgorithms);
    }

    public byte[] getClientServerCompressionAlgorithms() {
        return clientServerCompressionAlgorithms;
    }

    public String[] getClientServerCompressionAlgorithmsList() {
        return SshNameList.toStringArray(clientServerCompressionAlgorithms);
    }

    public byte[] getServerClientCompressionAlgorithms() {
        return serverClientCompressionAlgorithms;
    }

    public String[] getServerClientCompressionAlgorithmsList() {
        return SshNameList.toStringArray(serverClientCompressionAlgorithms);
    }

    public byte[] getClientServerLanguages() {
        return clientServerLanguages;
    }

    public String[] getClientServerLanguagesList() {
        return SshNameList.toStringArray(clientServerLanguages);
    }

    public byte[] getServerClientLanguages() {
        return serverClientLanguages;
    }

    public String[] getServerClientLanguagesList() {
        return SshNameList.toStringArray(serverClientLanguages);
    }

    public boolean isFirstKexPacketFollows() {
        return firstKexPacketFollows;
    }

    public long getReserved() {
        return reserved;
    }

    @Override
    public String getName() {
        // The name label sits at index 13, the last slot of the array.
        return strings[13];
    }

    @Override
    public String getParametersString() {
        // Label indexes run 11, 3, 9, 10, 6, 2, 1, 7, 12, 8, 0, 5, 4 across the text, so adding or
        // moving a field means editing both the array and these indexes. The boolean and long are
        // appended through string conversion, for example true and 0.
        return strings[11] + id + strings[3] + SshNameList.toString(kexAlgorithms) + strings[9] + SshNameList.toString(serverHostKeyAlgorithms) + strings[10] + SshNameList.toString(clientServerEncryptionAlgorithms) + strings[6] + SshNameList.toString(serverClientEncryptionAlgorithms) + strings[2] + SshNameList.toString(clientServerMacAlgorithms) + strings[1] + SshNameList.toString(serverClientMacAlgorithms) + strings[7] + SshNameList.toString(clientServerCompressionAlgorithms) + strings[12] + SshNameList.toString(serverClientCompressionAlgorithms) + strings[8] + SshNameList.toString(clientServerLanguages) + strings[0] + SshNameList.toString(serverClientLanguages) + strings[5] + firstKexPacketFollows + strings[4] + reserved;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshMsgKexinit msg);
    }

    /**
     * The fourteen labels are filled at class load, before any instance exists, so getName and
     * getParametersString always find the field set.
     */
    private static final String[] strings = new String[]{decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars(""))};

    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();

        // Only a one-character literal gets this extra XOR with 53, which is also the value
        // decrypt uses for index 4 and every fifth index after it.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 53);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decrypt(char[] encryptedChars) {
        for(int i = 0; i < encryptedChars.length; ++i) {
            char currentChar = encryptedChars[i];
            byte keyByte;
            // The five keys repeat by index modulo 5; index 12, for example, gives 12 % 5 = 2 and
            // is XORed with 84.
            switch(i % 5) {
                case 0:
                    keyByte = 114;
                    break;
                case 1:
                    keyByte = 5;
                    break;
                case 2:
                    keyByte = 84;
                    break;
                case 3:
                    keyByte = 30;
                    break;
                default:
                    keyByte = 53;
            }

            encryptedChars[i] = (char)(currentChar ^ keyByte);
        }

        // intern returns the pooled String instance, so equal labels share one object.
        return (new String(encryptedChars)).intern();
    }
}
