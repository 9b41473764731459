/*
 * Carries a request to edit one contact. It exposes a single contact hash from the request on top
 * of the base class's contact fields. Dispatch goes through the base accept to this class's
 * Handler, and validate passes this message and the response result to a Validator. The message
 * name is computed once, at class load, from a constant through the two private helpers.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class EditContactMsg
        extends BaseContactMsg<EditContactMsg.Handler>
{
    private static final String editMessageName = decodeString(stringToChars(""));

    public EditContactMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    @Override
    public String getName()
    {
        return editMessageName;
    }

    public String getContactHash()
    {
        // Defaults to null when the parameter is absent. That suits
        // AddressBookHelper.setContactHash, where a null hash makes getContactVO return a blank
        // value object.
        return requestContext.getParameter("", null);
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
        // Only a one-character input has its character XOR-ed with a fixed key.
        if(c.length == 1)
        {
             c[0] = (char)((int)c[0] ^ 16);
        }

        return c;
    }

    private static String decodeString(char[] s)
    {
        int length = s.length;
        char[] c = s;
        // Each character is XOR-ed in place with one of five keys chosen by its index modulo 5.
        for(int i = 0; i < length; i++)
        {
            char s1 = c[i];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = 'n';
                break;

            case 1: // '\001'
                c1 = '>';
                break;

            case 2: // '\002'
                c1 = '\034';
                break;

            case 3:
                c1 = 'x';
                break;

            default:
                c1 = '\020';
                break;
            }
            c[i] = (char)(s1 ^ c1);
        }

        // Interning gives back the canonical pooled instance for the computed name.
        return (new String(c)).intern();
    }

//
// Types
//
    public static interface Handler
            extends BaseContactMsg.HandlerBase
    {
        public abstract void handle(EditContactMsg message);
    }

}
