/*
 * Runs the password-reset form, keyed by a challenge id taken from the request. Showing the form
 * and validating a submission both look the challenge up and reject one that is missing or already
 * used; validation also requires a non-blank password that matches its confirmation. onSubmit
 * posts a ChallengeRequest with the new password. On success it redirects to a caller-supplied
 * continue path that isLocalPath accepts, or otherwise shows the login view carrying the
 * challenge's domain and login. setError turns a failure into a message key by the exception's
 * cause, building arguments from the policy's length and character-class requirements when the
 * password breaks the policy.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.PasswordNotCompliantException;
import com.elrorio.inet.PasswordChangeNotAllowedException;
import com.elrorio.inet.mft.ChallengeRequest;
import com.elrorio.inet.mft.ChallengeRequest2;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.LoginView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.net.URI;
import java.net.URISyntaxException;

public class ResetPasswordController extends CancellableFormController{
    public static final String PARAM_CHALLENGE = "";

    private static final String PARAM_PASSWORD; 
    private static final String PARAM_CONFIRM_PASSWORD; 
    public static int initCount = 0;

    /**
     * View names, model keys, message property names, a list separator and error keys, read by
     * index and filled once in the static block.
     */
    private static final String[] resetStringTable;

    /**
     * The success view is a single LoginView instance that loginFormView fills on each successful
     * reset.
     */
    public ResetPasswordController() {
        super();
        int count = initCount;
        setFormView(new JstlView(resetStringTable[15]));
        setSuccessView(new LoginView());
        setCancelView(new RedirectView(""));
        if (AbstractEvent.controlFlag) {
            count++;
            initCount = count;
        }
    }


    @Override
    protected View showNewForm(RequestContext context, ResponseContext response) {
        ResponseResult result = response.getResult();
        // A missing or used challenge renders the view resetStringTable[9] with the result instead
        // of the form.
        validateChallenge(context, result);
        if (result.isError()) {
            return new JstlView(resetStringTable[9]).addObject(result); 
        }

        return super.showNewForm(context, response);
    }

    @Override
    protected View onSubmit(RequestContext context, ResponseContext response) {
        ResponseResult result = response.getResult();
        String password = context.getParameter(PARAM_PASSWORD);
        // The challenge is looked up again here rather than reused from validate; a null id or a
        // failed lookup gives null, and any exception that follows from it is handled by setError.
        Challenge challenge = findChallenge(context, context.getParameter(PARAM_CHALLENGE, null));

        try {
            context.postApplicationRequest(new ChallengeRequest(challenge, password));
            // A continue path that passes isLocalPath takes priority over the login view.
            String continuePath = getContinuePath(context);
            if (continuePath != null) {
                 return new RedirectView(continuePath);
            } else {
                result.setSuccessKey(resetStringTable[17]);
                return loginFormView(context, response, challenge);
            }
        } catch (Exception e) {
            // The exception's cause picks the message, and then the form is shown again.
            setError(e, context, result);
            return showForm(context, response);
        }
    }

    @Override
    protected View onCancel(RequestContext context, ResponseContext response) {
        // Cancelling honours the same local continue path before falling back to the default
        // cancel view.
        String continuePath = getContinuePath(context);
        if (continuePath != null) {
            return new RedirectView(continuePath);
        } else {
            return super.onCancel(context, response);
        }
    }

    /**
     * Casts the success view, which the constructor set to a LoginView. The view receives the
     * current result and is initialised for this request, and then the challenge's domain and
     * login are added under resetStringTable[11] and [10].
     */
    private View loginFormView(RequestContext context, ResponseContext response, Challenge challenge) {
        LoginView successView = (LoginView) getSuccessView();
        successView.addObject(response.getResult());

        successView.initView(context, response);

        successView.addObject(resetStringTable[11], challenge.getDomain()); 
        successView.addObject(resetStringTable[10], challenge.getLogin()); 

        return successView;
    }


    /**
     * Password checks run only when the challenge is valid; a blank password, or one that differs
     * from the confirmation under case-sensitive equals, sets resetStringTable[18].
     */
    @Override
    protected void validate(RequestContext context, ResponseResult result) {
        validateChallenge(context, result);
        if (result.isError()) {
            return;
        }

        if (!StringTools.isValidString(context.getParameter(PARAM_PASSWORD)) || !context.getParameter(PARAM_PASSWORD).equals(context.getParameter(PARAM_CONFIRM_PASSWORD))) {
            result.setErrorKey(resetStringTable[18]);
        }
    }

    /**
     * No challenge for the id, including a missing id, sets [13]; a challenge that is already used
     * sets [12].
     */
    private void validateChallenge(RequestContext context, ResponseResult result) {
        Challenge challenge = findChallenge(context, context.getParameter(PARAM_CHALLENGE, null));
        if (challenge == null) {
            result.setErrorKey(resetStringTable[13]);
            return;
        }

        if (challenge.isUsed()) {
            result.setErrorKey(resetStringTable[12]);
            return;
        }
    }

    /**
     * Returns the parameter named resetStringTable[14] only when it is a local path, and null
     * otherwise.
     */
    private String getContinuePath(RequestContext context) {
        String path = context.getParameter(resetStringTable[14], null);
        return path != null && isLocalPath(path) ? path : null;
    }

    private static boolean isLocalPath(String path) {
        if (path.startsWith("//") || path.indexOf('\\') >= 0) {
            return false;
        }
        try {
            URI uri = new URI(path);
            return uri.getScheme() == null && uri.getRawAuthority() == null;
        } catch (URISyntaxException e) {
            return false;
        }
    }


    /**
     * Returns null without posting a request when id is null, and also when the request throws
     * Request.RequestException.
     */
    private Challenge findChallenge(RequestContext context, String id) {
        try {
            return id != null ? context.postApplicationRequest(new ChallengeRequest2(id)).getChallenge() : null;
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Picks one of four keys by which requirements are present: both length and character classes
     * give [6] with both arguments, length alone gives [8], classes alone give [7], and neither
     * gives the generic [5]. For example, length 8 plus uppercase gives [6] with 8 and the
     * uppercase label.
     */
    private Entry formatNonCompliantError(RequestContext context, PasswordNotCompliantException nonCompliant) {
        if (nonCompliant.getLengthRequirement() != null && nonCompliant.hasCharacterRequirements()) {
            return new Entry(resetStringTable[6], new Object[]{nonCompliant.getLengthRequirement(), getSpecialCharactersString(context, nonCompliant)});
        } else if (nonCompliant.getLengthRequirement() != null) {
            return new Entry(resetStringTable[8], new Object[]{nonCompliant.getLengthRequirement()});
        } else if (nonCompliant.hasCharacterRequirements()) {
            return new Entry(resetStringTable[7], new Object[]{getSpecialCharactersString(context, nonCompliant)});
        } else {
            return new Entry(resetStringTable[5], new Object[]{});
        }
    }

    /**
     * Joins the localized labels of each required class in the order uppercase, lowercase, digits,
     * special, putting resetStringTable[2] between labels but not before the first; uppercase plus
     * digits gives the upper label, the separator, then the digits label.
     */
    private String getSpecialCharactersString(RequestContext context, PasswordNotCompliantException nonCompliant) {
        TaggedProperties messages = getMessages(context);
        StringBuffer buffer = new StringBuffer();

        if (nonCompliant.requiresUpperCase()) {
            buffer.append(messages.getProperty(resetStringTable[0]));
        }
        if (nonCompliant.requiresLowerCase()) {
            buffer.append(buffer.length() > 0 ? resetStringTable[2] : "").append(messages.getProperty(resetStringTable[4]));
        }
        if (nonCompliant.requiresDigits()) {
            buffer.append(buffer.length() > 0 ? resetStringTable[2] : "").append(messages.getProperty(resetStringTable[3]));
        }
        if (nonCompliant.requiresSpecialCharacters()) {
            buffer.append(buffer.length() > 0 ? resetStringTable[2] : "").append(messages.getProperty(resetStringTable[1]));
        }

        return buffer.toString();
    }

    /**
     * Rethrows the cause so that catch clauses can sort it by type:
     * PasswordChangeNotAllowedException gives [16], PasswordNotCompliantException gives a
     * formatted key with arguments, and any other cause, or no cause at all, gives the generic
     * [5].
     */
    private void setError(Exception e, RequestContext context, ResponseResult result) {
        if (e.getCause() == null) {
            result.setErrorKey(resetStringTable[5]);
        } else {
            try {
                throw e.getCause();
            } catch (PasswordChangeNotAllowedException fileError) {
                result.setErrorKey(resetStringTable[16]);
            } catch (PasswordNotCompliantException nonCompliant) {
                Entry entry = formatNonCompliantError(context, nonCompliant);

                result.setErrorKey(entry.getKey(), entry.getArgs());
            } catch (Throwable throwable) {
                result.setErrorKey(resetStringTable[5]);
            }
        }
    }

    /**
     * Returns the string's characters unchanged except for a one-character string, whose single
     * character is XORed with 0x35.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1){
            int i = 0;
            chars[i] ^= 0x35;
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
            switch(i%5) {
                case 0:
                    key = 0x13;
                    break;
                case 1:
                    key = 'Z';
                    break;
                case 2:
                    key = 'E';
                    break;
                case 3:
                    key = 0x11;
                    break;
                default:
                    key = 0x35;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    static {
        // Each constant passes its literal through toXorChars and then decodeXor before any
        // constructor reads resetStringTable.
        PARAM_CONFIRM_PASSWORD = decodeXor(toXorChars(""));
        PARAM_PASSWORD = decodeXor(toXorChars(""));
        resetStringTable = new String[]{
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

    /**
     * Pairs a message key with its format arguments; getArgs returns an empty array in place of
     * null.
     */
    private static class Entry {
        private final String key;
        private final Object[] args;
        private Entry(String key, Object... args) {
            this.key = key;
            this.args = args;
        }

        public String getKey() {
            return key;
        }

        public Object[] getArgs() {
            return args != null ? args : new Object[0];
        }
    }

}
