/*
 * Handles the lost-password form. It checks that the submitted domain and username resolve to an
 * account that may change its password and has a valid email address. It then posts an
 * AccountDateRequest to that domain, carrying the account, the incoming request's scheme, host and
 * port, and an expiry date a configured number of days ahead. getDomain and getAccount turn lookup
 * failures into null; validate maps these to error keys, and onSubmit's catch turns them into a
 * logged warning and a redisplayed form. The expiry span is read once in init and used by every
 * later submission.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.AccountDateRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest2;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class LostPasswordController extends CancellableFormController {
    private static final String PARAM_DOMAIN;
    private static final String PARAM_USERNAME;
    private static final String INIT_PARAM_EXPIRES;
    /**
     * Used when the init parameter is absent or not a whole number.
     */
    private static final int DEFAUL_EXPIRES_DAYS = 10;

    /**
     * Days added to the current date for each request's expiry; it is set only in init, so it
     * holds 0 until init runs.
     */
    private int expiresDays;

    /**
     * View names, model keys, a log message and error keys, read by index and filled once in the
     * static block.
     */
    private static final String[] stringTable;


    /**
     * The form and success views are JSP views named from the table, and cancelling redirects
     * instead of rendering.
     */
    public LostPasswordController() {
        super();
        int count = ResetPasswordController.initCount;
        setFormView(new JstlView(stringTable[1]));
        setSuccessView(new JstlView(stringTable[0]));
        setCancelView(new RedirectView(""));
        if (count != 0) {
            AbstractEvent.controlFlag = !AbstractEvent.controlFlag;
        }
    }


    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);

        try{
            // String.valueOf turns a missing parameter into the text "null", so a missing value
            // also ends in NumberFormatException; for example "7" gives 7 and "abc" gives 10.
            // Negative numbers are kept as they are.
            expiresDays = Integer.parseInt(String.valueOf(servletConfig.getInitParameter(INIT_PARAM_EXPIRES)));
        }catch(NumberFormatException ex){
            expiresDays = DEFAUL_EXPIRES_DAYS;
        }
    }


    @Override
    protected View onSubmit(RequestContext context, ResponseContext response) {
        HttpServletRequest request = context.getRequest();
        ResponseResult result = response.getResult();

        // These lookups repeat those in validate; a null domain makes getAccount return null.
        Domain domain = getDomain(context.getParameter(PARAM_DOMAIN));
        Account account = getAccount(domain, context.getParameter(PARAM_USERNAME));
        Date expirationDate = getExpirationDate();

        // A NullPointerException from a null domain or account, or any failure of the post, lands
        // in the catch below.
        try {
        		 	
            domain.post(new AccountDateRequest(account, request.getScheme(), request.getServerName(), request.getServerPort(), 
            		expirationDate));
           
            // The superclass supplies the success view, and the account's email address is added
            // to it under stringTable[5].
            View view = super.onSubmit(context, response);
            view.addObject(stringTable[5], account.getEmailAddress());

            return view;
        } catch (Exception e) {
            // The failure is logged with its stack trace, and the form is shown again with
            // stringTable[3] as the error.
            logger.log(Level.WARNING, 
            		stringTable[4],
                e);
            result.setErrorKey(stringTable[3]); 
            return showForm(context, response);
        }
    }

    @Override
    protected Map<String, Object> referenceData(RequestContext context, ResponseContext response) {
        // A raw map holding only the web configuration, under stringTable[2].
        Map data = new HashMap();
        data.put(stringTable[2], context.getWebConfiguration()); 
        return data;
    }

    
    /**
     * Adds expiresDays to the current time in the default time zone; Calendar rolls over month and
     * year, so day 25 of a 31-day month plus 10 gives day 4 of the next month.
     */
    private Date getExpirationDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, expiresDays);

        return calendar.getTime();
    }


    /**
     * Checks run in order and stop at the first failure, so at most one error key is set: blank
     * domain, unknown domain, blank username, unknown account, password changes not allowed, then
     * missing or malformed email. A blank username and an unknown account share stringTable[9].
     */
    @Override
    protected void validate(RequestContext context, ResponseResult result) {
        String domainParam = context.getParameter(PARAM_DOMAIN);

        if (!StringTools.isValidString(domainParam)) {
            result.setErrorKey(stringTable[8]); 

            return;
        }

        Domain domain = getDomain(domainParam);

        if (domain == null) {
            result.setErrorKey(stringTable[6]);

            return;
        }

        String usernameParam = context.getParameter(PARAM_USERNAME);

        if (!StringTools.isValidString(usernameParam)) {
            result.setErrorKey(stringTable[9]); 

            return;
        }

        Account account = getAccount(domain, usernameParam);

        if (account == null) {
            result.setErrorKey(stringTable[9]); 

            return;
        }

        if (!account.getPasswordChangingAllowed()) {
            // The submitted username is passed as the message argument.
            result.setErrorKey(stringTable[10], new Object[]{usernameParam}); 

            return;
        }

        // Because || short-circuits, the EmailAddress check runs only when isValidString accepts
        // the address.
        if (!StringTools.isValidString(account.getEmailAddress()) || !new EmailAddress(account.getEmailAddress()).isValid()) {
            result.setErrorKey(stringTable[7]);

            return;
        }
    }

    
    /**
     * Any exception, including a NullPointerException when domain is null, yields null, and so can
     * a response whose account is null.
     */
    private Account getAccount(Domain domain, String usernameParam) {
        Account account;

        try {
            account = domain.post(new AccountRequest(usernameParam)).getAccount();
        } catch (Exception e) {
            account = null;
        }
        return account;
    }

    
    /**
     * Only Request.RequestException is turned into null; other runtime exceptions reach the
     * caller.
     */
    private Domain getDomain(String domainParam) {
        Domain domain;

        try {
            domain = getApplicationContext().post(new DomainRequest2(domainParam)).getDomain();
        } catch (Request.RequestException e) {
            domain = null;
        }

        return domain;
    }


    /**
     * Returns the string's characters unchanged except for a one-character string, whose single
     * character is XORed with 0x19.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1){
            int i = 0;
            chars[i] ^= 0x19;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its position modulo 5, then
     * returns the interned result.
     */
    private static String decodeXor(char[] chars) {
        char key;
        for(int i=0; i<chars.length;i++)
        {
            switch(i % 5) {
                case 0:
                    key = 'N';
                    break;
                case 1:
                    key = '_';
                    break;
                case 2:
                    key = 'X';
                    break;
                case 3:
                    key = '4';
                    break;
                default:
                    key = 0x19;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
    static {
        // Each constant passes its literal through toXorChars and then decodeXor; the language
        // runs this block before any constructor reads stringTable.
        PARAM_DOMAIN = decodeXor(toXorChars(""));
        INIT_PARAM_EXPIRES = decodeXor(toXorChars(""));
        PARAM_USERNAME = decodeXor(toXorChars(""));
        stringTable = new String[]{
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
        };
    }

}
