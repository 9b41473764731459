/*
 * Validates ad hoc transfer web pages and requests, recording failures in each page's
 * ResponseResult instead of throwing. Each public validate method reads parameters from its page,
 * runs shared private checks and picks an error key or text from the static messages table by
 * index. Advice ids are checked by looking each one up through the ViewHelper. Some checks run
 * only while the result is still successful, so an earlier failure in the same method can skip
 * them. Passwords are tested by firing an AuthenticationEvent, and rule violations are formatted
 * into the result.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.AuthenticationException2;
import com.elrorio.inet.mft.PasswordRulesViolatedException;
import com.elrorio.inet.mft.transport.web.common.NonCompliantPasswordErrorFormat;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.Assert;

import java.util.Collection;

class AdviceValidator implements Validator {
    /**
     * Decoded once at class load. Indices used below: 0 sender, 1 recipients, 2 files, 3 parameter
     * values, 4 advice ids, 5 email not allowed, 6 and 7 submission parameters, 8 minimum value, 9
     * subject.
     */
    private static final String[] messages;
    private ViewHelper viewHelper;

    static {
        // The order of the entries fixes which index each check reports.
        messages = new String[]{decodeString(toScrambledChars("")),
                decodeString(toScrambledChars("")),
                decodeString(toScrambledChars("")),
                decodeString(toScrambledChars("")),
                decodeString(toScrambledChars("")),
                decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                decodeString(toScrambledChars("")),
                decodeString(toScrambledChars("")),
                decodeString(toScrambledChars(""))};
    }

    public AdviceValidator(ViewHelper viewHelper) {
        Assert.notNull(viewHelper);
        this.viewHelper = viewHelper;
    }

    @Override
    public void validate(WebMsg webMsg, ResponseResult responseResult) {
        // Throws on every call, so only the page-specific methods below can be used.
        throw new UnsupportedOperationException();
    }

    public void validateEmpty(AdHocNamedPage page) {
        // do nothing
    }

    public void validateAdvice(AdHocRequestPage page) {
        ResponseResult result = page.getResult();
        // The raw parameter must pass Util.assertIsValid and must also resolve to an advice;
        // findAdvice is called even if the first check failed, and both failures use index 4.
        Util.assertIsValid(page.getRawParameter(), result, messages[4]);
        Util.assertNotNull(viewHelper.findAdvice(page.getRawParameter()), result, messages[4]);
    }

    public void validateTransferDetails(AdHocTransferFormPage page) {
        ResponseResult result = page.getResult();
        // Details are built once, and each field check runs whether or not an earlier one failed.
        AdHocTransferDetails details = page.buildDetails();
        validateFiles(details.getFiles(), result);
        validateSender(details.getSender(), result);
        validateRecipients(details.getRecipients(), result);
        validateSubject(details.getSubject(), result);
        validatePassword(details.getPassword(), page.getRequestContext(), result);
    }

    public void validateEmailTransfer(AdHocTransferPage page) {
        ResponseResult result = page.getResult();
        // Email transfer needs a POST request and permission from the ViewHelper; otherwise the
        // text at index 5 is set and no details are built.
        if (!isEmailAllowed(page)) {
            result.setText(messages[5], false);
            return;
        } else {
            AdHocTransferDetails details = page.buildDetails();
            // Unlike validateTransferDetails, the sender and subject are not checked here.
            validateFiles(details.getFiles(), result);
            validateRecipients(details.getRecipients(), result);
            validatePassword(details.getPassword(), page.getRequestContext(), result);
            return;
        }
    }

    public void validateSubmission(TransferActionRequest request) {
        ResponseResult result = request.getResult();
        Util.assertIsValid(request.getPrimaryParameter(), result, messages[6]);
        Util.assertIsValid(request.getSecondaryParameter(), result, messages[7]);
    }

    public void validateLimit(AdHocOptionsPage page) {
        ResponseResult result = page.getResult();
        // Minimum runs first, so a missing or non-positive value leaves the result failed, and
        // validateAdviceIds then skips its lookups.
        validateMinimum(page.getLongParameter(), 0, result);
        validateAdviceIds(result, page.getParameterValues());
    }

    public void validateAdviceResult(ArrayParameterRequest request) {
        validateAdviceIds(request.getResult(), request.getParameterValues());
    }

    public void validateWithSize(AdHocDownloadsPage page) {
        ResponseResult result = page.getResult();
        // The single raw parameter becomes a one-element varargs array and is checked as one
        // advice id.
        validateAdviceIds(result, page.getRawParameter());
        validateMinimum(page.getLongParameter(), 0, result);
        Util.assertIsValid(page.getParameterValues(), result, messages[3]);
    }

    public void validateAdviceList(AdHocRecipientsPage page) {
        ResponseResult result = page.getResult();
        validateAdviceIds(result, page.getRawParameter());
        Util.assertIsValid(page.getParameterValues(), result, messages[3]);
    }

    private void validateFiles(String[] files, ResponseResult result) {
        Util.assertIsValid(files, result, messages[2]);
    }

    private void validateSender(String sender, ResponseResult result) {
        if (!isValidEmail(sender)) {
            result.setErrorKey(messages[0]);
        }
    }

    private void validateRecipients(Collection<String> recipients, ResponseResult result) {
        // Because this tests result.isSuccess(), a failure already recorded, for example by
        // validateFiles, skips the size and address checks entirely.
        Util.assertNotNull(recipients, result, messages[1]);
        if (result.isSuccess()) {
            Util.assertIsTrue(recipients.size() != 0, result, messages[1]);
            for (String recipient : recipients) {
                // Stops at the first address that EmailAddress rejects, so only one error is
                // recorded.
                if (!isValidEmail(recipient)) {
                    result.setErrorKey(messages[1]);
                    return;
                }
            }
        }
    }

    private void validateSubject(String subject, ResponseResult result) {
        Util.assertIsValid(subject, result, messages[9]);
    }

    private void validateAdviceIds(ResponseResult result, String... adviceIds) {
        Util.assertIsValid(adviceIds, result, messages[4]);
        // Lookups run only if the array passed assertIsValid and no earlier error exists.
        if (result.isSuccess()) {
            for (String adviceId : adviceIds) {
                Util.assertNotNull(viewHelper.findAdvice(adviceId), result, messages[4]);
                // Stops at the first id for which findAdvice returns null.
                if (result.isError()) {
                    return;
                }
            }
        }
    }

    private void validateMinimum(Long value, long min, ResponseResult result) {
        // A null value is caught before the comparison, which avoids an unboxing
        // NullPointerException. With min 0, a value of 0 fails and 5 passes, because the test is
        // strictly greater.
        Util.assertNotNull(value, result, messages[8]);
        if (result.isSuccess()) {
            Util.assertIsTrue(value > min, result, messages[8]);
        }
    }

    private boolean isValidEmail(String email) {
        // Null is rejected before an EmailAddress is constructed.
        return email != null && new EmailAddress(email).isValid();
    }

    private void validatePassword(String password, RequestContext requestContext, ResponseResult result) {
        // Checked only when the helper asks users for passwords and a non-empty password was
        // given, so null or empty passwords pass. An AuthenticationException2 is swallowed without
        // touching the result.
        if (viewHelper.isRequestPasswordFromUser() && password != null && password.length() != 0) {
            try {
                new AuthenticationEvent(requestContext.getDomainContext(), password.toCharArray()).fire();
            } catch (PasswordRulesViolatedException e) {
                (new NonCompliantPasswordErrorFormat(requestContext)).format(e, result);
            } catch (AuthenticationException2 ignored) {
            }
        }
    }

    private boolean isEmailAllowed(AdHocTransferPage page) {
        return page.getRequestContext().isPostMethod() && viewHelper.isEmailTransferAllowed();
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        // Only single-character input is altered; empty and longer arrays are returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 67;
        }
        return chars;
    }

    // Reverses the XOR scrambling of the message table with a five-value rotating key.
    private static String decodeString(char[] eChars) {
        int eCharsLength = eChars.length;
        // Each char is XORed in place with a key chosen by its position modulo 5, so positions 0,
        // 5 and 10 share a key. The caller's array itself is modified.
        for (int i = 0; eCharsLength > i; ++i) {
            char[] cChars = eChars;
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 67;
                    break;
            }
            cChars[i] = (char) (cChars[i] ^ key);
        }
        // Interned, so equal messages share one String instance.
        return new String(eChars).intern();
    }

}
