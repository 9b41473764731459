/*
 * Negotiates the algorithm set for an SSH key exchange from the client's and server's KEXINIT
 * messages. The constructor works through ten categories in a fixed order: key exchange, host key
 * format, then a cipher, compression and MAC for each direction, then languages for each
 * direction. Each choice comes from `firstCommon`, which asks the client's name list against the
 * server's. The results go into final fields, so an instance is fixed once built and only offers
 * getters and a `toString`.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

public class AlgorithmSuite {

    /**
     * Both messages are stored as given and returned by the getters; negotiation only reads their
     * name lists.
     */
    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;

    private final String keyExchange;
    private final String serverHostKeyFormat;

    private final String clientServerCipher;
    private final String serverClientCipher;

    private final String clientServerCompr;
    private final String serverClientCompr;

    private final String clientServerMac;
    private final String serverClientMac;

    private final String clientServerLang;
    private final String serverClientLang;

    /**
     * Negotiation happens only here, so a suite that exists has every field assigned. Null
     * messages fail the asserts before anything is negotiated.
     */
    public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) throws TransportException {
        Assert.notNull(clientInitMsg);
        Assert.notNull(serverInitMsg);

        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;

        // If any category other than language finds no common name, its exception stops the
        // sequence. It is rethrown as a `TransportException`, so no partly negotiated suite is
        // ever returned.
        try {
            keyExchange = negotiateKeyExchange();
            serverHostKeyFormat = negotiateServerHostKeyFormat();

            clientServerCipher = negotiateClientServerCipher();
            serverClientCipher = negotiateServerClientCipher();

            clientServerCompr = negotiateClientServerCompr();
            serverClientCompr = negotiateServerClientCompr();

            clientServerMac = negotiateClientServerMac();
            serverClientMac = negotiateServerClientMac();

            clientServerLang = negotiateClientServerLang();
            serverClientLang = negotiateServerClientLang();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInitMsg;
    }

    public String getKeyExchange() {
        return keyExchange;
    }

    public String getServerHostKeyFormat() {
        return serverHostKeyFormat;
    }

    public String getClientServerCipher() {
        return clientServerCipher;
    }

    public String getServerClientCipher() throws TransportException {
        return serverClientCipher;
    }

    public String getClientServerCompr() {
        return clientServerCompr;
    }

    public String getServerClientCompr() {
        return serverClientCompr;
    }

    public String getClientServerMac() {
        return clientServerMac;
    }

    public String getServerClientMac() {
        return serverClientMac;
    }

    public String getClientServerLang() {
        return clientServerLang;
    }

    public String getServerClientLang() {
        return serverClientLang;
    }

    /**
     * Each value is paired with a fixed index into `labels`, and the indexes are not in array
     * order (9, 1, 7, 3, …). Reordering `labels` would attach different prefixes to the values.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[9]).append(keyExchange);
        buffer.append(labels[1]).append(serverHostKeyFormat);
        buffer.append(labels[7]).append(clientServerCipher);
        buffer.append(labels[3]).append(serverClientCipher);
        buffer.append(labels[4]).append(clientServerCompr);
        buffer.append(labels[2]).append(serverClientCompr);
        buffer.append(labels[5]).append(clientServerMac);
        buffer.append(labels[0]).append(serverClientMac);
        buffer.append(labels[8]).append(clientServerLang);
        buffer.append(labels[6]).append(serverClientLang);
        return buffer.toString();
    }

    private String negotiateClientServerCipher() {
        return firstCommon(clientInitMsg.getClientServerEncryptionAlgorithms(),
                serverInitMsg.getClientServerEncryptionAlgorithms());
    }

    private String negotiateServerClientCipher() {
        return firstCommon(clientInitMsg.getServerClientEncryptionAlgorithms(),
                serverInitMsg.getServerClientEncryptionAlgorithms());
    }

    private String negotiateClientServerCompr() {
        return firstCommon(clientInitMsg.getClientServerCompressionAlgorithms(),
                serverInitMsg.getClientServerCompressionAlgorithms());
    }

    private String negotiateServerClientCompr() {
        return firstCommon(clientInitMsg.getServerClientCompressionAlgorithms(),
                serverInitMsg.getServerClientCompressionAlgorithms());
    }

    private String negotiateClientServerMac() {
        return firstCommon(clientInitMsg.getClientServerMacAlgorithms(),
                serverInitMsg.getClientServerMacAlgorithms());
    }

    private String negotiateServerClientMac() {
        return firstCommon(clientInitMsg.getServerClientMacAlgorithms(),
                serverInitMsg.getServerClientMacAlgorithms());
    }

    private String negotiateKeyExchange() {
        return firstCommon(clientInitMsg.getKexAlgorithms(), serverInitMsg.getKexAlgorithms());
    }

    private String negotiateServerHostKeyFormat() {
        return firstCommon(clientInitMsg.getServerHostKeyAlgorithms(), serverInitMsg.getServerHostKeyAlgorithms());
    }

    /**
     * Language is the one category where no match is allowed. A `NoSuchElementException` from the
     * lists gives an empty string here, so it never reaches the constructor's catch.
     */
    private String negotiateClientServerLang() {
        try {
            return firstCommon(clientInitMsg.getClientServerLnguages(), serverInitMsg.getClientServerLnguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Same fallback as the client-to-server language: no common name yields an empty string
     * instead of a failure.
     */
    private String negotiateServerClientLang() {
        try {
            return firstCommon(clientInitMsg.getServerClientLanguages(), serverInitMsg.getServerClientLanguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * The client's list is the receiver and the server's list is the argument. Every negotiate
     * method passes the client message first, so the client's list order is the one consulted.
     */
    private String firstCommon(SshNameList ours, SshNameList theirs) {
        return ours.getFirstCommonNameFrom(theirs);
    }

    /**
     * Built once at class load through `xorDecode`. `toString` reads the entries by index only.
     */
    private static final String[] labels = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * A single-character input is XORed with 0x2B before `xorDecode` runs. Any other length is
     * returned as the string's own characters.
     */
    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2B;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing each character with one of five keys chosen by `i % 5`.
     * Index 4 and every fifth index after it use the default key, 0x2B. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length ; n > i ; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x27;
                    break;
                case 1:
                    c ^= 0x75;
                    break;
                case 2:
                    c ^= 0x0F;
                    break;
                case 3:
                    c ^= 0x25;
                    break;
                default:
                    c ^= 0x2B;
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }

}
