/*
 * Shared base for web handlers of account pages. It builds view-model data from the caller's
 * authentication token, HTTP session and connection context, asks the domain for directory
 * monitors, transfer quotas and password-expiry state, and turns form fields of an AccountMsg into
 * Phone and Company objects. isFormSubmission tells a posted form from a plain page view. The
 * domain requests catch their failures and fall back to an empty list, a default quota or false.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.mft.DirectoryMonitorsRequest;
import com.elrorio.inet.mft.AccountRequest2;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.mft.DomainRequest4;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountMessageHandler implements TransferEventHandler {

    /**
     * Name of the request parameter whose value isFormSubmission compares with the action name.
     */
    private static final String PARAM_ACTION;
    protected final Logger logger;
    public static boolean reentryFlag;
    /**
     * Seven strings made at class load: index 0 names the logger, 1 to 3 are model keys, 4 a
     * connection attribute, 5 a session attribute and 6 a log message.
     */
    private static final String[] keys;

    static {
        PARAM_ACTION = decodeString(toScrambledChars(""));
        String[] values = new String[7];
        values[4] = decodeString(toScrambledChars(""));
        values[5] = decodeString(toScrambledChars(""));
        values[6] = decodeString(toScrambledChars(""));
        values[0] = decodeString(toScrambledChars(""));
        values[1] = decodeString(toScrambledChars(""));
        values[2] = decodeString(toScrambledChars(""));
        values[3] = decodeString(toScrambledChars(""));
        keys = values;
    }

    protected AccountMessageHandler() {
        this.logger = Logger.getLogger(keys[0]);
    }

    /**
     * The map holds the account options, the session's auto-logout token, which may be null, and a
     * TRUE flag, each under a key from keys.
     */
    protected Map<String, Object> createLoginInfoModel(final WebMsg msg) {
        Map model = new HashMap();
        model.put(keys[1], this.getAccountOptions(msg));
        model.put(keys[3], this.getAutoLogoutToken(msg.getRequest()));
        model.put(keys[2], Boolean.TRUE);
        return model;
    }

    /**
     * getSession() with no argument creates a session if none exists; the token is stored under
     * the fully qualified class name of AutoLogoutToken.
     */
    private AutoLogoutToken getAutoLogoutToken(final HttpServletRequest request) {
        return (AutoLogoutToken) request.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    protected Boolean isShowLoginInfo(final ConnectionContext connectionContext) {
        return (Boolean) connectionContext.getAttribute(keys[4]);
    }

    /**
     * Domain and username come from the request's authentication token, which must be present; the
     * dashboard link is set off and the storage link on.
     */
    protected AccountOptionsVO getAccountOptions(final WebMsg msg) {
        boolean toggled = reentryFlag;
        AuthToken token = msg.getRequestContext().getAuthentication();
        AccountOptionsVO vo = new AccountOptionsVO();
        vo.setDomain(token.getDomain());
        vo.setUsername(token.getUsername());
        vo.setShowLoginInfo(this.isShowLoginInfo(msg.getConnectionContext()));
        vo.setShowPasswordExpiresNotice(this.isShowPasswordExpiresNotice(msg));
        vo.setShowDashboardLink(false);
        vo.setShowStorageLink(true);
        if (AbstractEvent.flipped) {
            reentryFlag = !toggled;
        }

        return vo;
    }

    /**
     * Lists the domain's directory monitors, then drops those whose owner is not the account's
     * login, a null owner included. Any exception during the request or the filtering yields a new
     * empty LinkedList.
     */
    protected List<DirectoryMonitor> getDirectoryMonitors(final Account account, final Domain domain) {
        boolean toggled = reentryFlag;

        try {
            List monitors = CollectionTools.list(domain.post(new DirectoryMonitorsRequest()).getDirectoryMonitors());
            Iterator iterator = monitors.iterator();

            // keep only the monitors owned by the given account
            do {
                if (!iterator.hasNext()) {
                    return monitors;
                }

                DirectoryMonitor monitor = (DirectoryMonitor) iterator.next();
                if (!account.getLogin().equals(monitor.getOwner())) {
                    iterator.remove();
                }
            } while (!toggled);

            return monitors;
        } catch (Exception e) {
            return CollectionTools.newLinkedList();
        }
    }

    /**
     * Only a MaskIPAccessVerifier has masks; any other verifier, or none, gives an immutable empty
     * list.
     */
    protected List<MaskIPAccessVerifier.IPMask> getIpAccessMasks(final Account account) {
        IPAccessVerifier verifier = account.getIpAccessVerifier();
        if (verifier instanceof MaskIPAccessVerifier) {
            return ((MaskIPAccessVerifier) verifier).getAllowedMasks();
        }
        return Collections.emptyList();
    }

    /**
     * Fetches the domain's property map through its enclosed context and returns the value whose
     * key equals the account's login. When no key matches or the request fails with a
     * RequestException, a new AccountTransferQuota for the account is returned instead.
     */
    protected AccountTransferQuota getAccountQuota(final Account account, final Domain domain) {
        boolean toggled = reentryFlag;

        try {
            Iterator iterator = domain.getEnclosedContext().post(new DomainRequest4(domain)).getProperties().entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (account.getLogin().equals(entry.getKey())) {
                    return (AccountTransferQuota) entry.getValue();
                }

                if (toggled) {
                    break;
                }
            }

            return new AccountTransferQuota(account);
        } catch (Request.RequestException e) {
            return new AccountTransferQuota(account);
        }
    }

    /**
     * A phone is built only when both the country code and the number pass
     * StringTools.isValidString; the extension is passed as read, possibly null.
     */
    protected Phone getPhone(final AccountMsg msg) {
        return !StringTools.isValidString(msg.getCountryCode()) || !StringTools.isValidString(msg.getPhoneNumber()) ? null : new Phone(msg.getCountryCode(), msg.getPhoneNumber(), msg.getPhoneExtension());
    }

    /**
     * Null unless the company name passes StringTools.isValidString.
     */
    protected Company getCompany(final AccountMsg msg) {
        return !StringTools.isValidString(msg.getCompanyName()) ? null : new Company(msg.getCompanyName());
    }

    /**
     * True only for a non-forwarded POST that carries a parameter named actionStr or sets the
     * PARAM_ACTION parameter to actionStr. With actionStr "save", a POST with save=1 matches, as
     * does one whose PARAM_ACTION parameter is "save"; the same request reached through a forward
     * does not.
     */
    public boolean isFormSubmission(final String actionStr, final WebMsg message) {
        RequestContext requestContext = message.getRequestContext();
        boolean notForward = !WebTools.isForwardRequest(requestContext.getRequest());
        return notForward && requestContext.isPostMethod() && (requestContext.getParameter(actionStr) != null || actionStr.equals(requestContext.getParameter(PARAM_ACTION)));
    }

    /**
     * False when the session turns reminders off; otherwise asks the domain, via AccountRequest2
     * for the session's account, whether the notice is enabled. A RequestException is logged as a
     * warning and also gives false.
     */
    private boolean isShowPasswordExpiresNotice(final WebMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        if (this.isPasswordReminderDisabled(requestContext)) {
            return false;
        } else {
            try {
                SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(msg.getConnectionContext());
                AccountRequest2 request = new AccountRequest2(sessionContext.account);
                return requestContext.postDomainRequest(request).isEnabled();
            } catch (Request.RequestException e) {
                this.logger.log(Level.WARNING, keys[6], e);
                return false;
            }
        }
    }

    /**
     * Disabled only when the session attribute is exactly Boolean.FALSE; a missing attribute or
     * TRUE leaves reminders on.
     */
    private boolean isPasswordReminderDisabled(final RequestContext requestContext) {
        Object disableFlag = requestContext.getHttpSessionAttribute(keys[5]);
        return Boolean.FALSE.equals(disableFlag);
    }

    /**
     * The connection must carry a SessionContext under OperationContextHolder.OPERATION_CONTEXT,
     * since its account field is read directly.
     */
    protected Account getAccount(final ConnectionContext connectionContext) {
        return this.getOperationContext(connectionContext).account;
    }

    protected SessionContext getOperationContext(final ConnectionContext connectionContext) {
        return (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
    }

    private static char[] toScrambledChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 53;
        }

        return chars;
    }

    private static String decodeString(final char[] input) {
        int length = input.length;
        char[] chars = input;

        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = '\u0018';
                    break;
                case 3:
                    key = '\u0018';
                    break;
                default:
                    key = 53;
            }

            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
