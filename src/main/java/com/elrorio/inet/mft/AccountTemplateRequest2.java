package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 *
 * Request carrying a name and an {@link com.elrorio.inet.vfs.AccountTemplate} object.
 *
 */
public class AccountTemplateRequest2 implements Request<AccountTemplateRequestHandler2> {

    private final String name;
    private final AccountTemplate accountTemplate;
    private static final String[] encodedPrefixes = {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public AccountTemplateRequest2(String name, AccountTemplate accountTemplate) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(accountTemplate);
        this.accountTemplate = accountTemplate;
    }

    public boolean accept(AccountTemplateRequestHandler2 requestHandler, EventContext eventContext)
            throws RequestException {
        requestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public AccountTemplate getAccountTemplate() {
        return accountTemplate;
    }

    public String toString() {
        return encodedPrefixes[1] + name + '\'' + encodedPrefixes[0] + accountTemplate
                + '}';
    }

    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 84);
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        int i = 0;

        for(int size = encoded.length; i < size; ++i) {
            char key;
            switch(i % 5) {
                case 0:
                    key = 'i';
                    break;
                case 1:
                    key = '\u0002';
                    break;
                case 2:
                    key = '$';
                    break;
                case 3:
                    key = '\u0007';
                    break;
                default:
                    key = 'T';
            }

            encoded[i] ^= key;
        }

        return (new String(encoded)).intern();
    }
}
