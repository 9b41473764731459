/*
 * Holds a password-change request as a standalone object: the connection context, a mutable
 * message id, and prompt and tag byte arrays. The String constructor and the two string getters
 * all use strings[0] with StringTools, so conversions match in both directions. asResponse writes
 * the prompt and then the tag as SshString values and wraps the bytes in a
 * SshMsgUserauthRequestResponse that carries the same session and id. Because of this, setId has
 * to be called before asResponse for the id to carry over.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

/**
 * Representation of SSH_MSG_USERAUTH_PASSWD_CHANGEREQ.
 */
public final class SshMsgUserauthPasswdChangereq {
    private final ConnectionContext session;
    /**
     * Not final and not set by either constructor, so it stays 0 until setId is called.
     */
    private long messageId;

    private final byte[] prompt;
    private final byte[] tag;

    private static final String[] strings = new String[] { xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")) };


    /**
     * The resource argument is stored as the prompt; all three arguments must be non-null.
     */
    public SshMsgUserauthPasswdChangereq(ConnectionContext session,
                                         byte[] resource,
                                         byte[] tag) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(resource);
        this.prompt = resource;
        Assert.notNull(tag);
        this.tag = tag;
    }

    public SshMsgUserauthPasswdChangereq(ConnectionContext context,
                                         String resource,
                                         String tag) {
        this(context,
             StringTools.encode(resource,
                                strings[0]),
             StringTools.encode(tag,
                                strings[0]));
    }

    public ConnectionContext getSession() {
        return session;
    }

    public long getId() {
        return messageId;
    }

    public void setId(long messageId) {
        this.messageId = messageId;
    }

    public byte[] getPrompt() {
        return prompt;
    }

    public String getPromptString() {
        return StringTools.decode(prompt,
                                  strings[0]);
    }

    public byte[] getTag() {
        return tag;
    }

    public String getTagString() {
        return StringTools.decode(tag,
                                  strings[0]);
    }

    /**
     * Converts this request to a SshMsgUserauthRequestResponse message.
     * @return the converted message
     */
    public SshMsgUserauthRequestResponse asResponse() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The prompt is written before the tag, so the payload holds two SshString values in
            // that order.
            SshString.writeValue(prompt,
                                 baos);
            SshString.writeValue(tag,
                                 baos);
            SshMsgUserauthRequestResponse response = new SshMsgUserauthRequestResponse(session,
                                                                                       baos.toByteArray());
            // Copies the current id, so calling setId on this request later does not change the
            // response already returned.
            response.setId(messageId);
            return response;
        } catch (Exception e) {
            // Checked exceptions from writing are rethrown unchecked, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Decodes both arrays on every call; the message id is not part of this text.
        return strings[1] + getPromptString() + strings[2] + getTagString();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        // A one-character input gets an extra XOR with 33 before xorDecode applies 126 at index 0.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 33);

        return chars;
    }

    /**
     * XORs each char with a key chosen by i % 5, so index 6 (6 % 5 == 1) uses 30. The result is
     * interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            chars[i] ^= (i % 5) == 3
                    ? 119
                    : ((i % 5) == 2
                    ? 114
                    : ((i % 5) == 0
                    ? 126
                    : ((i % 5) == 1
                    ? 30
                    : 33)));
        }

        return new String(chars).intern();
    }
}
