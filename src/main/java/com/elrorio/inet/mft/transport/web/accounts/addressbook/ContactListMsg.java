/*
 * Carries the request for the contact-list view, inheriting the base class's reading of contact
 * fields from the request parameters. Dispatch goes through the base accept to this class's
 * Handler, and validate hands this message and the response result to a Validator. Its name is
 * computed once, at class load, from a constant through the two private helpers.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class ContactListMsg
        extends BaseContactMsg<ContactListMsg.Handler>
{
    private static final String listMessageName = decodeString(stringToChars(""));

    public ContactListMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    @Override
    public String getName()
    {
        return listMessageName;
    }

    @Override
    protected void accept(Handler handler)
    {
        handler.handle(this);
    }

    @Override
    protected void validate(Validator validator)
    {
        validator.validate(this, responseContext.getResult());
    }

//
// Private
//
    private static char[] stringToChars(String s)
    {
        char[] c = s.toCharArray();
        // A single-character input is XOR-ed with a fixed key; any other length passes through
        // unchanged.
        if(c.length == 1)
        {
             c[0] = (char)((int)c[0] ^ 94);
        }

        return c;
    }

    private static String decodeString(char[] s)
    {
        int length = s.length;
        char[] c = s;
        // Key selection repeats every five characters; for example, indexes 0 and 5 share the
        // first key. The array is overwritten in place.
        for(int i = 0; i < length; i++)
        {
            char s1 = c[i];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = '~';
                break;

            case 1: // '\001'
                c1 = ';';
                break;

            case 2: // '\002'
                c1 = 'v';
                break;

            case 3: // '\003'
                c1 = '$';
                break;

            default:
                c1 = '^';
                break;
            }
            c[i] = (char)(s1 ^ c1);
        }

        // Interning returns the pooled canonical instance.
        return (new String(c)).intern();
    }

//
// Types
//
    public static interface Handler
            extends BaseContactMsg.HandlerBase
    {
        public abstract void handle(ContactListMsg message);
    }

}
