/*
 * Carries an account template lookup by name. The caller builds it with a non-null name, and
 * dispatch hands it to an AccountTemplateRequestHandler through accept. The handler can store its
 * answer with setTemplate, which the caller then reads with getTemplate; until that happens,
 * getTemplate returns null.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountTemplateRequest implements Request<AccountTemplateRequestHandler> {

    private final String name;
    /**
     * Not final because the handler fills it in after construction; it stays null if no handler
     * does.
     */
    private AccountTemplate template;

    public AccountTemplateRequest(String aName) {
        Assert.notNull(aName);
        name = aName;
    }

    /**
     * Reports true whatever the handler did; any RequestException from handle propagates to the
     * dispatcher.
     */
    public boolean accept(AccountTemplateRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return true;
    }

    /**
     * A request nobody handled ends in RequestNotHandledException rather than leaving the caller
     * with a silent null template.
     */
    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public void setTemplate(AccountTemplate aTemplate) {
        Assert.notNull(aTemplate);
        template = aTemplate;
    }

    public String toString() {
        // labels[0] comes before the quoted name and labels[1] before the template; a template
        // that was never set prints as null.
        return labels[0] + name + '\'' + labels[1] + template + '}';
    }

    // repeating XOR key used by decode
    private static final char[] cipher = { 'o', 'q', 'Z', 'c', ']' };

    /**
     * Both entries are built once at class load, each by passing its string through decodeChars
     * and then decode.
     */
    private static final String[] labels = {
        decode(decodeChars("")),
        decode(decodeChars(""))
    };

    /**
     * Only a one-character input is changed here, XORed with the key's last element before decode
     * applies the key again; longer inputs pass through untouched.
     */
    private static char[] decodeChars(String text) {
        char[] charArray = text.toCharArray();
        if ( charArray.length == 1 ) {
            charArray[0] ^= ']';
        }
        return charArray;
    }

    /**
     * XORs each char in place with the key element at the same index modulo the key length, so
     * index 5 reuses cipher[0]; the result is interned.
     */
    private static String decode(char[] text) {
        for (int i = 0; i < text.length; i++) {
            text[i] ^= cipher[i % cipher.length];
        }
        return new String( text ).intern();
    }
}
