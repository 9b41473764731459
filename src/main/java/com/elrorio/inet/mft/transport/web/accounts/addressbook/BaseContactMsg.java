/*
 * Shared base for the address-book web messages. It maps six request parameter keys onto a
 * ContactVO and routes generic event handlers to a subclass's typed handler. A subclass supplies
 * its name, its typed accept and its validate. getParametersString joins a fixed prefix with the
 * value object's text. The keys are computed once, at class load, by passing constants through the
 * two private helpers.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

abstract class BaseContactMsg<H extends BaseContactMsg.HandlerBase>
        extends WebMsg
{
    /**
     * Index roles as used below: 0 name, 1 email, 2 public flag, 3 company, 4 owner, 5 prefix for
     * the parameters string.
     */
    private static final String parameterKeys[] = {
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
    };

    protected BaseContactMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString()
    {
        // Relies on ContactVO.toString, so the output lists name, email, company, owner and public
        // flag.
        return parameterKeys[5] + getValueObject();
    }

    public ContactVO getValueObject()
    {
        ContactVO vo = new ContactVO();
        vo.setName(requestContext.getParameter(parameterKeys[0]));
        vo.setEmailAddress(requestContext.getParameter(parameterKeys[1]));
        vo.setCompany(requestContext.getParameter(parameterKeys[3]));
        // Uses the variant that takes a default, so a missing owner parameter gives null rather
        // than whatever the one-argument form returns.
        vo.setOwner(requestContext.getParameter(parameterKeys[4], null));
        // Boolean.valueOf yields true only for "true" in any letter case; a missing or other value
        // gives false.
        vo.setPublic(Boolean.valueOf(requestContext.getParameter(parameterKeys[2])).booleanValue());
        if (vo.isPublic())
        {
            // A public contact has no owner, even if one was sent, which keeps ContactVO.Matcher
            // comparing against a null owner.
            vo.setOwner(null);
        }
        return vo;
    }

    @Override
    protected void accept(EventHandler eventhandler)
    {
        // The cast to HandlerBase is checked at runtime, but the cast to H is unchecked. A handler
        // of the wrong subtype therefore fails only when the subclass calls its handle method.
        accept((H)(com.elrorio.inet.mft.transport.web.accounts.addressbook.BaseContactMsg.HandlerBase)eventhandler);
    }

    protected abstract void accept(H h);

    protected abstract void validate(Validator validator);

//
// Private
//
    private static char[] stringToChars(String s)
    {
        char[] c = s.toCharArray();
        // Only inputs of length one are XOR-ed here, using a fixed key.
        if(c.length == 1)
        {
             c[0] = (char)((int)c[0] ^ 19);
        }

        return c;
    }

    private static String decodeString(char[] s)
    {
        int length = s.length;
        char[] c = s;
        // Each character is XOR-ed in place with a key chosen by its index modulo 5.
        for(int i = 0; i < length; i++)
        {
            char s1 = c[i];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = ' ';
                break;

            case 1: // '\001'
                c1 = '(';
                break;

            case 2: // '\002'
                c1 = 'J';
                break;

            case 3:
                c1 = 'e';
                break;

            default:
                c1 = '\023';
                break;
            }
            c[i] = (char)(s1 ^ c1);
        }

        return (new String(c)).intern();
    }

//
// Types
//
    static interface HandlerBase extends EventHandler
    {
    }


}
