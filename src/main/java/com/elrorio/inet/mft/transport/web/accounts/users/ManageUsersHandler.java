/*
 * Serves the web pages for listing, adding, editing and deleting user accounts.
 * handle(ProtocolEvent) stores each of the four message classes as a connection attribute and
 * binds this instance as the handler for them. Each message handler checks which form button was
 * submitted. It may validate the form and build, update or delete an Account through a ViewHelper.
 * It then renders a redirect, an internal forward or a JSTL template, and marks the message
 * handled. Outcomes are reported through the message's ResponseResult, which the store and delete
 * helpers mark as failed when they catch an exception.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ManageUsersHandler extends AccountMessageHandler implements ManageUsersMsg.Handler, AddUserMsg.Handler, EditUserMsg.Handler, DeleteUserMsg.Handler {

    /**
     * Maps a submitted redirection type to a single shared LoginRedirection instance, so every
     * account given the same key receives the same object; getLoginRedirection supplies a new
     * DirectoryRedirection for any other key.
     */
    private static final Map<String, LoginRedirection> REDIRECTIONS = CollectionTools.map(
        Pair.pair(decodeString(toScrambledChars("")), new DirectoryRedirection()),
        Pair.pair(decodeString(toScrambledChars("")), new ManagementRedirection())
    );
    /**
     * Multiplier from the megabyte values in the form to bytes: 1024 * 1024 = 1,048,576.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;

    /**
     * View paths, template names, form button names and log or result texts, all looked up by
     * fixed index, so inserting or reordering entries changes which view or button every later
     * lookup refers to.
     */
    private static final String[] stringTable = new String[] {
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

    /**
     * Each message class gets both an attribute entry and a binding to this handler, so all four
     * message types reach the handle overloads below.
     */
    public void handle(ProtocolEvent event) {
        ConnectionContext context = event.getState();
        context.setAttribute(stringTable[30], ManageUsersMsg.class);
        context.bind(ManageUsersMsg.class, this);
        context.setAttribute(stringTable[28], AddUserMsg.class);
        context.bind(AddUserMsg.class, this);
        context.setAttribute(stringTable[31], EditUserMsg.class);
        context.bind(EditUserMsg.class, this);
        context.setAttribute(stringTable[29], DeleteUserMsg.class);
        context.bind(DeleteUserMsg.class, this);
    }

    /**
     * Picks one of three outcomes from the submitted button: add user redirects, delete user
     * forwards to an internal resource, and anything else renders the list template.
     */
    public void handle(ManageUsersMsg msg) {
        View view;
        if (isAddUser(msg)) {
            view = new RedirectView(stringTable[0]);
        }
        else if (isDeleteUser(msg)) {
            view = new InternalResourceView(stringTable[1]);
        }
        else {
            view = createManageUsersView(msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Only a save that is not a template update builds and stores an account, and the helper's
     * managed user is cleared before validation runs.
     */
    public void handle(AddUserMsg msg) {
        ResponseResult result = msg.getResult();
        if (isSave(msg) && !msg.isTemplateUpdate()) {
            ViewHelper helper = getHelper(msg);
            helper.removeManagedUser();
            if (msg.isValid(new Validator<AddUserMsg>(helper))) {
                Account account = newAccount(msg, getAccount(msg.getConnection()), helper);
                storeAccount(account, helper, result);
            }
        }

        View view;
        // Precedence makes this cancel OR (save AND success); a failed save, a template update or
        // a first visit re-renders the add form together with the result.
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            view = new RedirectView(stringTable[10]);
        }
        else {
            view = createAddUserView(msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EditUserMsg msg) {
        ResponseResult result = msg.getResult();
        ViewHelper helper = getHelper(msg);
        // The session context is fetched up front but is only changed when the logged-in account
        // edits itself.
        SessionContext context = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(msg.getConnection());
        if (isSave(msg) && msg.isValid(new Validator<EditUserMsg>(helper))) {
            Account account = helper.getManagedUser();
            Account login = getAccount(msg.getConnection());
            editAccount(account, login, msg);
            storeAccount(account, helper, result);
            // When the stored account equals the logged-in one, the session's account is replaced
            // and its limits are reapplied, so the edited settings apply to the current session.
            if (result.isSuccess() && login.equals(account)) {
                context.account = account;
                context.applySessionLimits();
            }
        }

        View view;
        // Cancel or a successful save wins over the path and IP-mask sub-actions, which are
        // checked in this order and each forwarded to its own internal resource.
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            helper.removeManagedUser();
            view = new RedirectView(stringTable[10]);
        }
        else if (isAddPath(msg)) {
            view = new InternalResourceView(stringTable[12]);
        }
        else if (isEditPath(msg)) {
            view = new InternalResourceView(stringTable[11]);
        }
        else if (isDeletePath(msg)) {
            view = new InternalResourceView(stringTable[7]);
        }
        else if (isOrderPaths(msg)) {
            view = new InternalResourceView(stringTable[5]);
        }
        else if (isAddIpAccessMask(msg)) {
            view = new InternalResourceView(stringTable[6]);
        }
        else if (isEditIpAccessMask(msg)) {
            view = new InternalResourceView(stringTable[9]);
        }
        else if (isDeleteIpAccessMask(msg)) {
            view = new InternalResourceView(stringTable[8]);
        }
        else {
            // With no managed user to show, the helper state is cleared and the browser returns to
            // the list instead of getting an empty edit form.
            if (helper.getManagedUser() != null) {
                view = createEditUserView(msg);
            }
            else {
                helper.removeManagedUser();
                view = new RedirectView(stringTable[10]);
            }
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(DeleteUserMsg msg) {
        boolean logged = ViewHelper.breakAfterFirst;
        ResponseResult result = msg.getResult();
        ViewHelper helper = getHelper(msg);
        // After validation, unknown ids and the logged-in account are skipped, so an administrator
        // cannot delete their own account this way; a failure on one account is recorded in the
        // result and the loop continues.
        if (msg.isValid(new Validator<DeleteUserMsg>(helper))) {
            Account login = getAccount(msg.getConnection());
            for (String id : msg.getUserIds()) {
                Account user = helper.findUser(id);
                if (user != null && !user.equals(login)) {
                    deleteAccount(user, msg.isDeleteOwnedAccounts(), helper, result);
                }

                if (logged)
                    break;
            }
        }

        // The list redirect is rendered whether or not validation or any deletion succeeded.
        new RedirectView(stringTable[10]).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * The new root descriptor maps the virtual root separator to the form's root path with default
     * permissions. With a template, the account starts from the template and receives merged
     * resources and cleared administration. Without one, it gets only the root descriptor. The
     * form fields and owner are applied in both cases, and quotas come from the form only when the
     * administrator does not share quotas.
     */
    private Account newAccount(AddUserMsg msg, Account adminAccount, ViewHelper helper) {
        boolean logged = ViewHelper.breakAfterFirst;
        AccountTemplate template = helper.findTemplate(msg.getTemplateId());
        VirtualLocalFileDescriptor rootFileDescriptor = new VirtualLocalFileDescriptor(VirtualPathTools.getSeparator(), new AccessPermissions(), msg.getRootPath(), true, new PgpEncryption(new PgpFileKeyProvider(), false));
        Account account;
        if (template != null) {
            account = template.createAccount(msg.getUsername(), msg.getLogin(), msg.getPassword());
            account.setResources(mergeTemplateResources(rootFileDescriptor, template));
            clearTemplateAdministration(account, adminAccount.getAdministration());
            if (!logged) {
                setupAccount(account, msg, adminAccount.getAdministration(), !adminAccount.getAdministration().isShareQuotas());
                account.setOwner(adminAccount.getLogin());
                return account;
            }
        }

        VirtualFileDescriptor[] resources = new VirtualFileDescriptor[] { rootFileDescriptor };
        account = new Account(msg.getUsername(), msg.getLogin(), msg.getPassword(), resources, null);
        setupAccount(account, msg, adminAccount.getAdministration(), !adminAccount.getAdministration().isShareQuotas());
        account.setOwner(adminAccount.getLogin());
        return account;
    }

    /**
     * Puts the new root descriptor first. A template entry at the root contributes only its access
     * permissions to that descriptor, and other entries are appended in order. For example, a
     * template with [/, /a, /b] yields [new root with the permissions of /, /a, /b].
     */
    private VirtualFileDescriptor[] mergeTemplateResources(VirtualFileDescriptor rootFileDescriptor, AccountTemplate template) {
        boolean logged = ViewHelper.breakAfterFirst;
        List<VirtualFileDescriptor> resources = new ArrayList(Arrays.asList(rootFileDescriptor));
        for (VirtualFileDescriptor each : template.getResources()) {
            if (VirtualPathTools.isRoot(each.getPath())) {
                rootFileDescriptor.setAccessPermissions(each.getAccessPermissions());
                if (logged)
                    resources.add(each);
            }
            else {
                resources.add(each);
            }

            if (logged)
                break;
        }

        return resources.toArray(new VirtualFileDescriptor[resources.size()]);
    }

    /**
     * Leaves the new account with no domain administration. Template groups are dropped when the
     * administrator may not assign groups, and template quotas are dropped when the administrator
     * shares quotas.
     */
    private void clearTemplateAdministration(Account account, DomainAdministration administration) {
        account.setAdministration(null);
        if (!administration.isAllowGroupAssignment()) {
            account.setGroups(Collections.emptySet());
        }

        if (administration.isShareQuotas()) {
            clearQuotas(account);
        }
    }

    private void editAccount(Account account, Account adminAccount, EditUserMsg msg) {
        // Quotas are left untouched only when the administrator shares quotas and owns the
        // account; with shared quotas and someone else's account, the form's quotas are applied.
        boolean updateQuotas = !adminAccount.getAdministration().isShareQuotas() || !adminAccount.isOwnerOf(account);
        setupAccount(account, msg, adminAccount.getAdministration(), updateQuotas);
    }

    /**
     * Edit messages are passed here too. The company is set only when one is given, and the phone
     * only when both code and number are present (the extension may be absent). Groups change only
     * when assignment is allowed and otherwise keep their current value. Phone authentication
     * needs both the administrator's permission and the form flag. A disabled quota or limit is
     * stored as null.
     */
    private void setupAccount(Account account, AddUserMsg msg, DomainAdministration administration, boolean updateQuotas) {
        account.setUsername(msg.getUsername());
        account.setEmailAddress(msg.getEmailAddress());
        account.setCompany((msg.getCompany() != null) ? new Company(msg.getCompany()) : null);
        account.setPhone((msg.getPhoneCode() != null && msg.getPhoneNumber() != null)
            ? new Phone(msg.getPhoneCode(), msg.getPhoneNumber(), msg.getPhoneExtension())
            : null);
        account.setLoginRedirection(getLoginRedirection(msg.getLoginRedirection()));
        account.setExpirationDate(msg.getExpirationDate());
        if (administration.isAllowGroupAssignment()) {
            account.setGroups(new HashSet(Arrays.asList(msg.getGroups())));
        }

        account.setEnabled(msg.isEnabled());
        account.setSecured(msg.isSecured());
        account.setPasswordChangingAllowed(msg.isAllowedPasswordChange());
        account.setEmailFileTransferAllowed(msg.isEnabledEmailFileTransfer());
        account.setUsePhoneAuthentication(administration.isAllowSetPhoneAuth() && msg.isUsePhoneAuthentication());
        if (updateQuotas) {
            account.setUploadsQuota(msg.isUploadsQuotaEnabled() ? newQuota(msg.getMaxUploadsBytes(), msg.getUploadsResetPeriod()) : null);
            account.setDownloadsQuota(msg.isDownloadsQuotaEnabled() ? newQuota(msg.getMaxDownloadsBytes(), msg.getDownloadsResetPeriod()) : null);
            account.setTransfersQuota(msg.isTransfersQuotaEnabled() ? newQuota(msg.getMaxTransfersBytes(), msg.getTransfersResetPeriod()) : null);
            account.setMaxUploadsPerSession(msg.isMaxUploadsPerSessionEnabled() ? msg.getMaxUploadsPerSession() : null);
            account.setMaxDownloadsPerSession(msg.isMaxDownloadsPerSessionEnabled() ? msg.getMaxDownloadsPerSession() : null);
        }
    }

    private void clearQuotas(Account account) {
        account.setUploadsQuota(null);
        account.setDownloadsQuota(null);
        account.setTransfersQuota(null);
        account.setMaxUploadsPerSession(null);
        account.setMaxDownloadsPerSession(null);
    }

    private void deleteAccount(Account account, boolean deleteOwnedAccounts, ViewHelper helper, ResponseResult result) {
        try {
            // Any exception is logged and turned into a failed result, so callers learn of the
            // failure only through result.isSuccess().
            helper.deleteAccount(account, deleteOwnedAccounts);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, stringTable[15], e);
            result.setText(stringTable[16], false);
        }
    }

    private void storeAccount(Account account, ViewHelper helper, ResponseResult result) {
        try {
            // As with deletion, exceptions do not propagate; handle(AddUserMsg) and
            // handle(EditUserMsg) read the failure from the result to decide whether to redirect.
            helper.storeAccount(account);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, stringTable[27], e);
            result.setText(stringTable[26], false);
        }
    }

    // sizes come in megabytes, periods in days
    private Quota newQuota(long maxBytes, long periodDays) {
        // Worked example: 5 MB and 7 days give 5 * 1,048,576 = 5,242,880 bytes and 7 * 86,400,000
        // = 604,800,000 ms; the day factor is computed in long because periodDays is long.
        return new Quota(maxBytes * BYTES_PER_MB, periodDays * 24 * 60 * 60 * 1000);
    }

    private View createManageUsersView(BaseUserMsg usersMsg) {
        return createView(stringTable[17], usersMsg);
    }

    private View createAddUserView(AddUserMsg usersMsg) {
        return createView(stringTable[21], usersMsg);
    }

    private View createEditUserView(EditUserMsg msg) {
        return createView(stringTable[25], msg);
    }

    /**
     * Each template view gets the login info model, the message's result and a fresh helper stored
     * under a named key.
     */
    private View createView(String templateName, BaseUserMsg usersMsg) {
        View view = new JstlView(templateName);
        view.addModel(createLoginInfoModel(usersMsg));
        view.addObject(usersMsg.getResult());
        view.addObject(stringTable[20], getHelper(usersMsg));
        return view;
    }

    private ViewHelper getHelper(BaseUserMsg msg) {
        // A new helper is built on every call from the request context and the logged-in account,
        // so one request may create several helpers for the same user id.
        ViewHelper helper = new ViewHelper(msg.getRequestContext(), getAccount(msg.getConnection()));
        helper.setUserId(msg.getUserId());
        return helper;
    }

    private boolean isAddUser(BaseUserMsg msg) {
        // Each button predicate tests for one named form submission, except isOrderPaths, which
        // accepts either of two names.
        return isFormSubmission(stringTable[2], msg);
    }

    private boolean isDeleteUser(BaseUserMsg msg) {
        return isFormSubmission(stringTable[33], msg);
    }

    private boolean isAddPath(BaseUserMsg msg) {
        return isFormSubmission(stringTable[22], msg);
    }

    private boolean isEditPath(BaseUserMsg msg) {
        return isFormSubmission(stringTable[13], msg);
    }

    private boolean isDeletePath(BaseUserMsg msg) {
        return isFormSubmission(stringTable[3], msg);
    }

    private boolean isOrderPaths(BaseUserMsg msg) {
        return isFormSubmission(stringTable[19], msg)
            || isFormSubmission(stringTable[18], msg);
    }

    private boolean isAddIpAccessMask(BaseUserMsg msg) {
        return isFormSubmission(stringTable[4], msg);
    }

    private boolean isEditIpAccessMask(BaseUserMsg msg) {
        return isFormSubmission(stringTable[32], msg);
    }

    private boolean isDeleteIpAccessMask(BaseUserMsg msg) {
        return isFormSubmission(stringTable[23], msg);
    }

    private boolean isSave(BaseUserMsg msg) {
        return isFormSubmission(stringTable[14], msg);
    }

    private boolean isCancel(BaseUserMsg msg) {
        return isFormSubmission(stringTable[24], msg);
    }

    private LoginRedirection getLoginRedirection(String redirectionType) {
        // Any type missing from the map falls back to a new, unshared DirectoryRedirection.
        return REDIRECTIONS.containsKey(redirectionType) ? REDIRECTIONS.get(redirectionType) : new DirectoryRedirection();
    }

    /**
     * stringTable utils.
     *
     */

    private static char[] toScrambledChars(String string) {
        // Returns the string's characters, and a one-character string additionally has its
        // character XORed with a fixed constant.
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '{';

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, so positions 0 and
     * 5 use the same key, then interns the result so equal table entries share one String.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 98; break;
                case 1: key = 111; break;
                case 2: key = 7; break;
                case 3: key = 54; break;
                default: key = 123;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
