/*
 * Serves two account messages on a connection. ManageAccountMsg is validated and then shows the
 * account page; EditAccountMsg either shows the edit form or applies a save. Registration records
 * each message class under a label key and binds this object as its handler. A save copies fields
 * from the message's value object onto the connection's account and stores it through
 * AccountViewHelper; a DAOException is logged and turned into a false result. Every rendered page
 * is a JstlView built by createView.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.accounts.validator.AccountValidator;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.ConnectionContext;

import java.util.logging.Level;

public class ManageAccountHandler extends AccountMessageHandler
    implements ManageAccountMsg.Handler, EditAccountMsg.Handler {


     /**
      * Twelve labels, decoded once at load. Indexes 0 and 1 are attribute keys, 2 and 9 are view
      * paths, 3 and 4 are the cancel and save submission names, and 5 is a log prefix. Indexes 6
      * to 8 are model keys, 10 is the success key and 11 is the redirect path.
      */
     private static final String[] LABELS = {decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                                       decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                                       decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                   };

    public void handle(ProtocolEvent event) {
        ConnectionContext ctxt = event.getState();
        ctxt.setAttribute(LABELS[0 ], ManageAccountMsg.class);
        ctxt.bind(ManageAccountMsg.class, this);
        ctxt.setAttribute(LABELS[1], EditAccountMsg.class);
        ctxt.bind(EditAccountMsg.class, this);
    }

    public void handle(ManageAccountMsg msg) {
        // Validation only records its findings on the result. The page is rendered whatever the
        // outcome, and createView adds that result to the model.
        msg.validate(new AccountValidator(), msg.getResult());
        createView(
                LABELS[2],
                msg
        ).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EditAccountMsg msg) {
        boolean forceEdit$Secondary = AccountMessageHandler.reentryFlag;
        ResponseResult result = msg.getResult();

        // The do-while(false) block lets break loop skip the save step. A plain form view
        // validates and leaves; a save with a valid message updates and stores the account; a
        // cancel does neither.
        loop:
        do {
            if (isForm(msg)) {
                msg.validate(new AccountValidator(), msg.getResult());
                if (!forceEdit$Secondary)
                    break loop;
            }

            // isValid runs a fresh validator. Only when it passes is the account fetched, updated
            // and stored, and only a successful store sets the success key.
            if (isSave(msg) && msg.isValid(new AccountValidator())) {

                Account account = getAccount(msg.getConnection());
                update(account, msg.getValueObject());
                if (store(account, msg)) {
                    result.setSuccessKey(LABELS[10]);
                }

            }
        } while (false);

        View view;
        // A cancel, a successful save, or a form view with errors leads to the redirect. Any other
        // case, such as a save that failed validation or storage, renders the edit view again so
        // its result is shown.
        if (isCancel(msg) || (isSave(msg) && result.isSuccess()) || (isForm(msg) && result.isError())) {
            view = new RedirectView(LABELS[11]);
            if (forceEdit$Secondary)
                view = createView(
                        LABELS[9],
                        msg
                );
        } else {
            view = createView(
                    LABELS[9],
                    msg
            );
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Builds a new helper on every call, holding the account on the connection at that moment.
     */
    private AccountViewHelper getHelper(AccountMsg msg) {
        AccountViewHelper helper = new AccountViewHelper(msg.getRequestContext());
        helper.setAccount(getAccount(msg.getConnection()));
        return helper;
    }


    /**
     * Username and email are copied as they are. Company and phone are replaced with new objects
     * only when the name or number is non-null, and set to null otherwise. So a phone code or
     * extension sent without a number is dropped.
     */
    private void update(Account account, AccountVO vo) {
        account.setUsername(vo.getUsername());
        account.setEmailAddress(vo.getEmailAddress());
        account.setCompany(vo.getCompanyName() != null ?
                new Company(vo.getCompanyName()) : null);
        account.setPhone(vo.getPhoneNumber() != null ?
            new Phone(vo.getPhoneCode(), vo.getPhoneNumber(), vo.getPhoneExtension()) : null);
    }

    /**
     * The account stored is the one passed in. On DAOException the error is logged at WARNING with
     * label 5 as its prefix and the method returns false, so the result never gets a success key.
     */
    private boolean store(Account account, AccountMsg msg) {
        try {
            getHelper(msg).storeAccount(account);
            return true;
        } catch (AccountViewHelper.DAOException e) {
            logger.log(Level.WARNING, LABELS[5] + e.getMessage(), e);
            return false;
        }
    }

    private View createView(String path, AccountMsg msg) {
        Account account = getAccount(msg.getConnection());
        account.getAdministration();

        // The model gets login info, the result object, the helper under label 7, quota under
        // label 8 and directory monitors under label 6. Each helper and lookup here reads the
        // account again from the connection.
        View view = new JstlView(path);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(LABELS[7], getHelper(msg));
        view.addObject(LABELS[8], getAccountQuota(account, msg.getDomain()));
        view.addObject(LABELS[6], getDirectoryMonitors(account, msg.getDomain()));

        return view;
    }


    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(LABELS[4], msg);
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(LABELS[3], msg);
    }

    /**
     * Any request that names neither the save nor the cancel submission counts as a plain form
     * view, which includes a first visit with no submission.
     */
    private boolean isForm(AccountMsg msg) {
        return !isSave(msg) && !isCancel(msg);
    }

     /**
      * Only a one-character input is changed here; any other length comes back as the same array.
      */
     private static char[] toScrambledChars(String string) {
                                                         char[] chars = string.toCharArray();
                                                         if (chars.length == 1) {
                                                         chars[0] = (char)(chars[0] ^ 0x76); // xor first char with 0x76
                                                     }
                                                         return chars;
                                                     }

     private static String decodeString(char[] fromChars) {
                                                         char[] chars = fromChars;
                                                         // The keys repeat every five chars as 0x60, 0x0a,
                                                         // 0x61, 0x0a, 0x76, so positions 1 and 3 share 0x0a.
                                                         // For example, index 8 gives 8 % 5 = 3 and so uses
                                                         // 0x0a.
                                                         for (int i = 0, n = chars.length; i < n; i++) {
                                                         char c = chars[i];
                                                         switch (i % 5) {
                                                         case 0:
                                                         c = (char) (c ^ 0x60);
                                                         break;
                                                         case 1:
                                                         c = (char) (c ^ 0xa);
                                                         break;
                                                         case 2:
                                                         c = (char) (c ^ 0x61);
                                                         break;
                                                         case 3:
                                                         c = (char) (c ^ 0xa);
                                                         break;
                                                         default:
                                                         c = (char) (c ^ 0x76);
                                                         break;
                                                         }
                                                         chars[i] = c;
                                                         }
                                                         return (new String(chars)).intern();
                                                     }

}
