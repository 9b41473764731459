/*
 * Serves the web pages that list, add, edit and delete the branding themes owned by the logged-in
 * account. handle(ProtocolEvent) registers this object on the connection for all four message
 * types, and each later message reaches its own handle overload. Each overload checks which form
 * button was submitted and validates where needed. It then posts a create or delete request to the
 * application context, and either redirects or renders a JSTL view. Theme lists come from asking
 * the domain for all its themes and keeping those whose owner equals the account login. The static
 * bitFlag, read once at the start of each method, changes which branches run.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.StringPairRequest4;
import com.elrorio.inet.mft.ThemeRequest;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.mft.WebThemesRequest;
import com.elrorio.inet.mft.subsystems.ThemeRequestParser;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

public class ManageBrandingHandler extends AccountMessageHandler implements ManageBrandingMsg.Handler, AddThemeMsg.Handler, EditThemeMsg.Handler, DeleteThemeMsg.Handler {

    /**
     * Names of the form button parameters; the isSave, isCancel, isAddItem and isDeleteItem tests
     * pass them to isFormSubmission.
     */
    private static final String PARAM_ADD_ITEM;
    private static final String PARAM_DELETE_ITEM;
    private static final String PARAM_SAVE;
    private static final String PARAM_CANCEL;
    /**
     * Shared by every instance. Each method copies it into a local at entry, and
     * handle(DeleteThemeMsg) writes it back incremented when AbstractEvent.flipped is set.
     */
    public static int bitFlag;
    /**
     * Fourteen constants used as attribute keys, view paths, redirect targets, model keys and an
     * error key. For example, index 0 is the redirect after a save, cancel or delete, and index 9
     * is the error key set after a failed store.
     */
    private static final String[] STRINGS;

    static {
        // Filled in a local array and assigned to STRINGS only once every slot is set.
        String[] strings = new String[14];
        PARAM_SAVE = decode(toChars(""));
        PARAM_ADD_ITEM = decode(toChars(""));
        PARAM_CANCEL = decode(toChars(""));
        PARAM_DELETE_ITEM = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        STRINGS = strings;
    }

    /**
     * Stores each message class under its own attribute key and binds it to this handler, so later
     * messages of that type are dispatched to the matching overload here.
     */
    public void handle(ProtocolEvent event) {
        int flag = bitFlag;
        ConnectionContext ctx = event.getState();
        ctx.setAttribute(STRINGS[5], ManageBrandingMsg.class);
        ctx.bind(ManageBrandingMsg.class, this);
        ctx.setAttribute(STRINGS[6], AddThemeMsg.class);
        ctx.bind(AddThemeMsg.class, this);
        ctx.setAttribute(STRINGS[4], EditThemeMsg.class);
        ctx.bind(EditThemeMsg.class, this);
        ctx.setAttribute(STRINGS[3], DeleteThemeMsg.class);
        ctx.bind(DeleteThemeMsg.class, this);
        // A non-zero bitFlag toggles the static AbstractEvent.flipped, which
        // handle(DeleteThemeMsg) tests later.
        if (flag != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * An add-item submission redirects to the add page, and a delete-item submission forwards to
     * STRINGS[7]. Any other request renders the list of the account's themes. Every path ends with
     * render followed by setHandled.
     */
    public void handle(ManageBrandingMsg msg) {
        int flag = bitFlag;
        View view;
        if (isAddItem(msg)) {
            view = new RedirectView(STRINGS[8]);
            // With bitFlag zero, the redirect is sent and the method returns; otherwise this view
            // is dropped and the checks below choose again.
            if (flag == 0) {
                view.render(msg.getRequest(), msg.getResponse());
                msg.setHandled();
                return;
            }
        }
        // Delete-item forwards to an internal resource rather than deleting here; a non-zero
        // bitFlag swaps in the list view instead.
        if (isDeleteItem(msg)) {
            view = new InternalResourceView(STRINGS[7]);
            if (flag != 0) {
                view = createManageView(this.getManagedItems(getAccount(msg.getConnection()), msg.getRequestContext()), msg);
            }
        } else {
            view = createManageView(this.getManagedItems(getAccount(msg.getConnection()), msg.getRequestContext()), msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * On save, validates and, if valid, stores the new theme and redirects to STRINGS[0]; if the
     * store fails, it sets error key STRINGS[9] and shows the add form again. Cancel redirects
     * without storing, and any other submission shows the add form.
     */
    public void handle(AddThemeMsg msg) {
        int flag = bitFlag;
        RequestContext requestContext = msg.getRequestContext();
        Account account = getAccount(requestContext.getSession());
        View view;
        if (this.isSave(msg)) {
            // validate must run before isError is read, because the Validator writes its findings
            // into that same result.
            msg.validate(new Validator(account));
            if (!msg.getResult().isError()) {
                try {
                    this.store(this.create(msg, account), requestContext);
                    view = new RedirectView(STRINGS[0]);
                    view.render(msg.getRequest(), msg.getResponse());
                    msg.setHandled();
                    return;
                } catch (IOException e) {
                    this.logError(e);
                    msg.getResult().setErrorKey(STRINGS[9]);
                    view = createAddView(msg);
                    if (flag == 0) {
                        view.render(msg.getRequest(), msg.getResponse());
                        msg.setHandled();
                        return;
                    }
                }
            }

            // Reached when validation fails, so the add form is shown again with the result's
            // errors.
            view = createAddView(msg);
            if (flag == 0) {
                view.render(msg.getRequest(), msg.getResponse());
                msg.setHandled();
                return;
            }
        }

        // Cancel only redirects; nothing is validated or stored.
        if (this.isCancel(msg)) {
            view = new RedirectView(STRINGS[0]);
            if (flag != 0) {
                view = createAddView(msg);
            }
        } else {
            view = createAddView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Follows the same save, cancel and default flow as the add handler. Here the account comes
     * from the connection rather than the session, and the page shown is the edit view.
     */
    public void handle(EditThemeMsg msg) {
        int flag = bitFlag;
        RequestContext requestContext = msg.getRequestContext();
        Account account = getAccount(msg.getConnection());
        View view;
        if (this.isSave(msg)) {
            msg.validate(new Validator(account));
            // Builds a fresh WebTheme from the submitted name and logo and posts it through store,
            // just as an add does.
            if (!msg.getResult().isError()) {
                try {
                    this.store(this.create(msg, account), requestContext);
                    view = new RedirectView(STRINGS[0]);
                    view.render(msg.getRequest(), msg.getResponse());
                    msg.setHandled();
                    return;
                } catch (IOException e) {
                    this.logError(e);
                    msg.getResult().setErrorKey(STRINGS[9]);
                    view = createEditView(msg);
                    if (flag == 0) {
                        view.render(msg.getRequest(), msg.getResponse());
                        msg.setHandled();
                        return;
                    }
                }
            }

            // Validation failed, so the edit form is shown again together with the stored theme
            // looked up by name.
            view = createEditView(msg);
            if (flag == 0) {
                view.render(msg.getRequest(), msg.getResponse());
                msg.setHandled();
                return;
            }
        }

        if (this.isCancel(msg)) {
            view = new RedirectView(STRINGS[0]);
            if (flag != 0) {
                view = createEditView(msg);
            }
        } else {
            view = createEditView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Validates once for the whole batch; if valid, it deletes each requested name separately.
     * With bitFlag zero, a failure on one name is logged and the rest are still tried. The
     * response redirects to STRINGS[0] whether validation passed or not.
     */
    public void handle(DeleteThemeMsg msg) {
        int flag = bitFlag;
        RequestContext requestContext = msg.getRequestContext();
        Account account = getAccount(msg.getConnection());
        msg.validate(new Validator(account));
        if (!msg.getResult().isError()) {
            String[] names = msg.getThemeNames();
            int count = names.length;
            int index = 0;

            while (index < count) {
                String name = names[index];

                try {
                    this.delete(name, requestContext);
                } catch (IOException e) {
                    this.logError(e);
                }

                ++index;
                // A non-zero bitFlag stops the loop after the first name.
                if (flag != 0) {
                    break;
                }
            }
        }

        View view = new RedirectView(STRINGS[0]);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        // Writes back the value read at entry plus one, so 0 becomes 1, and that changes the
        // branches taken by later calls to every method here.
        if (AbstractEvent.flipped) {
            flag++;
            bitFlag = flag;
        }
    }

    /**
     * Uses the submitted name, the account login as owner, and the raw bytes of the uploaded logo;
     * getBytes can throw IOException, which callers handle like a failed store.
     */
    private WebTheme create(BaseThemeMsg msg, Account account) throws IOException {
        return new WebTheme(msg.getThemeName(), account.getLogin(), msg.getLogoFile().getBytes());
    }

    /**
     * The add and edit views also call this with an empty theme name to fill the STRINGS[11] model
     * entry.
     */
    private String createThemeUrl(String domainName, String themeName) {
        return ThemeRequestParser.formatPath(domainName, themeName);
    }

    /**
     * Posts the theme under the caller's domain; a Request.RequestException is rethrown as an
     * IOException that keeps only its message.
     */
    private void store(WebTheme theme, RequestContext requestContext) throws IOException {
        try {
            String domain = requestContext.getAuthentication().getDomain();
            WebTools.getWebAppContext(requestContext.getRequest()).getApplicationContext().post(new ThemeRequest(domain, theme));
        } catch (Request.RequestException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Pairs the domain with the theme name in one request; failures become IOException, as in
     * store.
     */
    private void delete(String name, RequestContext requestContext) throws IOException {
        try {
            String domain = requestContext.getAuthentication().getDomain();
            WebTools.getWebAppContext(requestContext.getRequest()).getApplicationContext().post(new StringPairRequest4(domain, name));
        } catch (Request.RequestException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns null when the domain request fails, and createEditView then puts a null item into
     * the model.
     */
    private WebTheme findNamed(String name, RequestContext requestContext) {
        try {
            return requestContext.postDomainRequest(new WebThemeRequest(name)).getTheme();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Keeps only the themes owned by the account and pairs each with its URL. If the lookup in
     * getDomainThemes fails, the result is an empty set, so the page lists nothing.
     */
    private Set<ManageBrandingHandler.ThemeInfo> getManagedItems(Account account, RequestContext requestContext) {
        int flag = bitFlag;
        Set<WebTheme> themes = this.getDomainThemes(requestContext, new IsOwnerOfPredicate(account));
        String domainName = requestContext.getAuthentication().getDomain();
        // ThemeInfo does not override equals, so the set holds one entry per object, not one per
        // name.
        Set<ManageBrandingHandler.ThemeInfo> result = new HashSet(themes.size());
        Iterator iterator = themes.iterator();

        while (iterator.hasNext()) {
            WebTheme theme = (WebTheme) iterator.next();
            result.add(new ManageBrandingHandler.ThemeInfo(theme, this.createThemeUrl(domainName, theme.getName())));
            if (flag != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Copies the returned themes into a HashSet and removes each one the selector rejects.
     * Removing through the iterator avoids ConcurrentModificationException. Any RequestException
     * yields the immutable empty set.
     */
    private Set<WebTheme> getDomainThemes(RequestContext requestContext, UnaryPredicate<WebTheme> selector) {
        int flag = bitFlag;
        try {
            Collection themes = requestContext.postDomainRequest(new WebThemesRequest()).getThemes();
            Set<WebTheme> result = new HashSet(themes);
            Iterator iterator = result.iterator();

            while (iterator.hasNext()) {
                WebTheme theme = (WebTheme) iterator.next();
                if (!selector.evaluate(theme)) {
                    iterator.remove();
                }
                if (flag != 0) {
                    break;
                }
            }

            return result;
        } catch (Request.RequestException e) {
            return Collections.emptySet();
        }
    }

    /**
     * The model holds the login info, the message result with any error key, and the owned themes
     * under STRINGS[1].
     */
    private View createManageView(Set<ManageBrandingHandler.ThemeInfo> items, ManageBrandingMsg msg) {
        View view = new JstlView(STRINGS[2]);
        view.addModel(this.createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(STRINGS[1], items);
        return view;
    }

    /**
     * Has no theme item; it adds the login info, the result, and the URL built from the domain
     * with an empty theme name.
     */
    private View createAddView(AddThemeMsg msg) {
        String domainName = msg.getDomainName();
        View view = new JstlView(STRINGS[10]);
        view.addModel(this.createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(STRINGS[11], this.createThemeUrl(domainName, ""));
        return view;
    }

    /**
     * Looks the theme up again by the submitted name on every render, so the item entry reflects
     * the stored theme rather than the form values. It is null when no theme is found.
     */
    private View createEditView(EditThemeMsg msg) {
        WebTheme theme = this.findNamed(msg.getThemeName(), msg.getRequestContext());
        String domainName = msg.getDomainName();
        ManageBrandingHandler.ThemeInfo item = theme != null ? new ManageBrandingHandler.ThemeInfo(theme, this.createThemeUrl(domainName, theme.getName())) : null;
        View view = new JstlView(STRINGS[13]);
        view.addModel(this.createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(STRINGS[12], item);
        view.addObject(STRINGS[11], this.createThemeUrl(domainName, ""));
        return view;
    }

    /**
     * Each of these four tests passes one button parameter name to the inherited isFormSubmission.
     */
    private boolean isSave(BaseThemeMsg msg) {
        return this.isFormSubmission(PARAM_SAVE, msg);
    }

    private boolean isCancel(BaseThemeMsg msg) {
        return this.isFormSubmission(PARAM_CANCEL, msg);
    }

    private boolean isAddItem(ManageBrandingMsg msg) {
        return this.isFormSubmission(PARAM_ADD_ITEM, msg);
    }

    private boolean isDeleteItem(ManageBrandingMsg msg) {
        return this.isFormSubmission(PARAM_DELETE_ITEM, msg);
    }

    /**
     * Logs at WARNING with the exception attached, so its stack trace is kept.
     */
    private void logError(IOException ex) {
        this.logger.log(Level.WARNING, ex.getMessage(), ex);
    }

    /**
     * Masks only strings of length one; others are returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 115;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key repeats every five characters, and each result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 28;
                break;
            case 1:
                key = 107;
                break;
            case 2:
                key = 14;
                break;
            case 3:
                key = 93;
                break;
            default:
                key = 115;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Fixed copy of a theme's name, owner and encoded logo plus its computed URL, exposed through
     * getters for the pages. As an inner non-static class, each instance also holds a reference to
     * the handler that created it.
     */
    public class ThemeInfo {

        private String name;
        private String owner;
        private String url;
        private String encodedLogo;

        public ThemeInfo(WebTheme theme, String url) {
            this.name = theme.getName();
            this.owner = theme.getOwner();
            this.url = url;
            this.encodedLogo = theme.getEncodedLogo();
        }

        public String getName() {
            return this.name;
        }

        public String getOwner() {
            return this.owner;
        }

        public String getUrl() {
            return this.url;
        }

        public String getEncodedLogo() {
            return this.encodedLogo;
        }
    }

    /**
     * Accepts a theme only when its owner equals the login read from the account at construction;
     * a theme with a null owner is rejected because equals returns false.
     */
    private class IsOwnerOfPredicate extends UnaryPredicate<WebTheme> {

        private final String owner;

        public IsOwnerOfPredicate(Account account) {
            this.owner = account.getLogin();
        }

        @Override
        public boolean evaluate(WebTheme value) {
            return this.owner.equals(value.getOwner());
        }
    }
}
