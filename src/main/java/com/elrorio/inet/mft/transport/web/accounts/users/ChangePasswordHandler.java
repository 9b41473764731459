/*
 * Drives the change-password form. The handler binds itself to ChangePasswordMsg on a connection,
 * and on each message it validates the new password, changes it through a PathEvent, and picks one
 * view to render. When the message carries a user id, the account is found through a ViewHelper
 * and the edit-user view follows cancel or success. Without one, the connection's own account is
 * changed, and the fallback is a redirect or forward to a fixed resource. Outcomes go into the
 * message's ResponseResult, which the chosen view gets as a model object, and the static
 * ViewHelper.breakAfterFirst flag selects branches in both handle and changePassword.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.InetException;
import com.elrorio.inet.PathEvent;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.PasswordChangeNotAllowedException;
import com.elrorio.inet.WrongPasswordException;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.Account;

public class ChangePasswordHandler extends AccountMessageHandler implements ChangePasswordMsg.Handler {

    /**
     * Thirteen constants, used only by index, serve as resource keys, view names, form field names
     * and attribute names below.
     */
    private static final String[] messageStrings = { decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")),
                                                     decodeString(toScrambledChars("")) };

    /**
     * Stores the message class under a context attribute and binds that class to this instance, so
     * later ChangePasswordMsg events on the same context reach handle(ChangePasswordMsg).
     */
    public void handle(ProtocolEvent e) {
        ConnectionContext context = e.getState();
        context.setAttribute(messageStrings[7], ChangePasswordMsg.class);
        context.bind(ChangePasswordMsg.class, this);
    }

    public void handle(ChangePasswordMsg msg) {
        // The flag is read once so that every branch below sees the same value.
        boolean shortCircuit = ViewHelper.breakAfterFirst;
        String userId = msg.getUserId();
        ResponseResult result = msg.getResult();
        View view;
        // A change submission is validated first. changePassword runs only if the result still
        // reports success, so validator errors stay in the result for the form view.
        if (isChange(msg)) {
            ViewHelper helper = getHelper(msg);
            if (msg.isValid(new PasswordValidator<ChangePasswordMsg>(helper))) {
                // With a user id, the helper looks up that account; without one, the logged-in
                // account of the connection is changed.
                changePassword(userId != null ? helper.findUser(userId) : getAccount(msg.getConnectionContext()), msg, result);
            }
        }
        // On cancel with the flag off, the view is rendered and the method returns at once. With
        // the flag on, the cancel view is replaced by the choice made below.
        if (isCancel(msg)) {
            view = userId != null ? createEditUserView(msg) : new RedirectView(messageStrings[0]);
            if (!shortCircuit) {
                view.render(msg.getRequest(), msg.getResponse());
                msg.setHandled();
                return;
            }
        }
        // After a successful change, the edit-user view or the forwarded resource carries the
        // result. Failed validation, a failed change or a plain page load all show the form again,
        // and so does success when the flag is set.
        if (isChange(msg) && result.isSuccess()) {
            view = userId != null ? createEditUserView(msg) : new InternalResourceView(messageStrings[0]).addObject(result);
            if (shortCircuit) {
                view = createChangePasswordView(msg);
            }
        } else {
            view = createChangePasswordView(msg);
        }
        // Each path that reaches here renders one view and marks the message handled.
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Forwards to the edit-user view, passing the user id under a named attribute plus the result
     * so its messages are shown.
     */
    private View createEditUserView(BaseUserMsg msg) {
        return new InternalResourceView(messageStrings[2])
                .addObject(messageStrings[1], msg.getUserId())
                .addObject(msg.getResult());
    }

    /**
     * The form view's model holds the login info, the current result, and a new ViewHelper under a
     * named key.
     */
    private View createChangePasswordView(ChangePasswordMsg msg) {
        View view = new JstlView(messageStrings[5]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(messageStrings[6], getHelper(msg));
        return view;
    }

    /**
     * Each call builds a new helper from the request and the connection's account, then sets the
     * message's user id on it. The validator and the form view therefore get separate instances.
     */
    private ViewHelper getHelper(BaseUserMsg msg) {
        ViewHelper helper = new ViewHelper(msg.getRequestContext(), getAccount(msg.getConnectionContext()));
        helper.setUserId(msg.getUserId());
        return helper;
    }

    /**
     * The catches go from specific to general: the wrong-password and not-allowed cases each get
     * their own error key before the InetException fallback. The success key is set only if no
     * exception was thrown.
     */
    private void changePassword(Account account, ChangePasswordMsg msg, ResponseResult result) {
        ConnectionContext connection = msg.getConnectionContext();
        RequestContext request = msg.getRequestContext();
        String password = new String(msg.getPassword());
        try {
            // For the caller's own account, the current token's username and password serve as the
            // old credentials. Any other account is updated with just its login and the new
            // password.
            if (account.equals(getAccount(connection))) {
                AuthToken token = request.getAuthentication();
                PathEvent peChangePass = new PathEvent(connection, token.getUsername(), token.getPassword(), password);
                peChangePass.complete();

                // The token is replaced only after peChangePass.complete() returns. If that call
                // throws, the request keeps its old credentials, and the session attribute below
                // is left unchanged.
                request.setAuthentication(new AuthToken(token.getDomain(), token.getUsername(), password));
                request.setHttpSessionAttribute(messageStrings[10], Boolean.FALSE);

                // With the flag set, a second PathEvent is completed for the same account and new
                // password.
                if (ViewHelper.breakAfterFirst) {
                    PathEvent peEcho = PathEvent.create(connection, account.getLogin(), password);
                    peEcho.complete();
                }
            } else {
                PathEvent pe = PathEvent.create(connection, account.getLogin(), password);
                pe.complete();
            }
            result.setSuccessKey(messageStrings[12]);
        } catch (WrongPasswordException e) {
            result.setErrorKey(messageStrings[9]);
        } catch (PasswordChangeNotAllowedException e) {
            result.setErrorKey(messageStrings[8]);
        } catch (InetException e) {
            result.setErrorKey(messageStrings[11]);
        }
    }

    /**
     * isChange and isCancel differ only in the form field name they pass to isFormSubmission.
     */
    private boolean isChange(BaseUserMsg msg) {
        return isFormSubmission(messageStrings[4], msg);
    }

    private boolean isCancel(BaseUserMsg msg) {
        return isFormSubmission(messageStrings[3], msg);
    }

    private static char[] toScrambledChars(String s) {
        char[] buf = s.toCharArray();
        // One-char inputs get an extra XOR with 0x75, the same value as the mask for index 4.
        if (buf.length == 1)
            buf[0] = (char) (buf[0] ^ 0x75);
        return buf;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buf) {
        for (int i = 0, end = buf.length; end > i; i++) {
            // Masks cycle through 0x7A, 0x28, 0x77, 0x27, 0x75 by index mod 5. For example, index
            // 5 gives 5 % 5 = 0 and mask 0x7A.
            buf[i] = (char) (buf[i] ^ getMask(i));
        }
        return new String(buf).intern();
    }

    private static int getMask(int mod) {
        switch (mod % 5) {
            case 0 : return 0x7A;
            case 1 : return 0x28;
            case 2 : return 0x77;
            case 3 : return 0x27;
            default: return 0x75;
        }
    }
}
