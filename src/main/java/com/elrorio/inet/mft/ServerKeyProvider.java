/*
 * Key provider that names a server key by alias and dispatches to a handler through accept,
 * visitor style. The handler type extends VfsFlag, and accept calls its handle method with this
 * provider so the handler can read the alias.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.inet.vfs.VfsFlag;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class ServerKeyProvider implements KeyProvider<ServerKeyProvider.Handler> {

    private String keyAlias;

    /**
     * Alias is required here; the no-argument constructor leaves it null until setKeyAlias is
     * called.
     */
    public ServerKeyProvider(String keyAlias) {
        Assert.notNull(keyAlias);
        this.keyAlias = keyAlias;
    }

    public ServerKeyProvider() {
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        Assert.notNull(keyAlias);
        this.keyAlias = keyAlias;
    }

    /**
     * Passes itself to the handler and lets any exception from handle propagate.
     */
    public void accept(Handler handler) throws Exception {
        handler.handle(this);
    }

    public static interface Handler extends VfsFlag {

        void handle(ServerKeyProvider serverKeyProvider) throws Exception;

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Output is the prefix, the alias, a quote and a closing brace; a null alias appears as
        // "null".
        sb.append(prefix).append(keyAlias).append('\'');
        sb.append('}');
        return sb.toString();
    }

    private static final String prefix = unmask(toMaskedChars(""));

    /**
     * A one-character input is XORed with 18, the value unmask uses at position 4.
     */
    private static char[] toMaskedChars(String string) {
        char[] data = string.toCharArray();
        if (1 == data.length) {
            data[0] = (char)(data[0] ^ 18);
        }
        return data;
    }

    /**
     * XORs each character with 124, 49, 81, 57 or 18 chosen by position modulo 5, then interns the
     * result.
     */
    private static String unmask(char[] data) {
        for (int i = 0, len = data.length; len > i; i++) {
            data[i] = (char)(data[i] ^ ((i % 5) == 0 ? 124 :
                                        ((i % 5) == 1 ? 49 :
                                        ((i % 5) == 2 ? 81 :
                                        ((i % 5) == 3 ? 57 : 18)))));
        }
        return new String(data).intern();
    }

}
