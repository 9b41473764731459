/*
 * Base handler that builds the directory listing page for a web session. createListView(WebMsg)
 * reads the children of the session's current directory through the VirtualFileStore and converts
 * each FileInfo to a VirtualFileVO. It then passes them to the overload, which sorts them in a
 * ViewHelper and fills a JstlView with the result, account options, connection-stored UI flags,
 * tag counts and upload forms. The per-connection SessionContext comes from
 * OperationContextHolder. Most failing application requests are logged or mapped to false or empty
 * values rather than propagated.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.mft.AccountRequest2;
import com.elrorio.inet.mft.EmailSettingsRequest;
import com.elrorio.inet.mft.NamedCounterMapRequest;
import com.elrorio.inet.mft.NoOpRequest;
import com.elrorio.inet.mft.subsystems.dropzone.web.DropZoneRequest;
import com.elrorio.inet.mft.subsystems.tagging.web.TagCloud;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.accounts.AccountOptionsVO;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.ViewHelper;
import com.elrorio.inet.mft.transport.web.storage.http.VirtualFileVO;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileException2;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMessageHandler implements TransferEventHandler {

    public static boolean toggleFlag;

    protected final VirtualFileStore operationService;
    protected final Logger logger;

    protected AbstractMessageHandler(VirtualFileStore operationService) {
        Assert.notNull(operationService);
        this.operationService = operationService;

        // The string table is static and finishes initializing before any constructor runs, so the
        // logger name is available here.
        logger = Logger.getLogger(encodedStrings[26]);
    }

    protected View createListView(WebMsg msg) {
        ConnectionContext connection = msg.getConnectionContext();
        ResponseResult result = msg.getResult();
        List fileInfos = CollectionTools.newLinkedList();
        // When listChildren throws, nothing is added, and the page is still rendered with an empty
        // listing plus the error key.
        try {
            SessionContext operationContext = getOperationContext(connection);
            VirtualFile parent = operationContext.connection.getCurrent();
            fileInfos.addAll(operationService.listChildren(operationContext, parent));
        } catch (VirtualFileException2 e) {
            result.setErrorKey(encodedStrings[32]);
        } catch (Throwable t) {
            result.setErrorKey(encodedStrings[33]);
        }
        // Each element of fileInfos is treated as a FileInfo and turned into a VirtualFileVO by
        // FileListingConverter.
        return createListView(Algorithms.copy(TransformIterator.iterator(
                fileInfos, new FileListingConverter())), msg);
    }

    protected JstlView createListView(List<VirtualFileVO> virtualFiles, WebMsg msg) {
        HttpServletRequest request = msg.getRequest();
        ConnectionContext connection = msg.getConnectionContext();
        // The sort token is read from the HTTP session under its class name. setFileListing calls
        // its getColumn and isAscending, so a token must already be stored there.
        SortOrderToken sortToken = getSortOrderToken(request);
        TagCloud tagCloud = getTagCloud(connection, msg.getRequestContext());

        // A new ViewHelper is built on each call through getHelper, which subclasses can override.
        ViewHelper helper = getHelper(msg);
        helper.setFileListing(virtualFiles, sortToken);

        JstlView view = new JstlView(encodedStrings[22]);
        // The result, including any error key set earlier, goes in first, then the login-info
        // model map, then the named attributes the view reads.
        view.addObject(msg.getResult());
        view.addModel(createLoginInfoModel(msg));
        view.addObject(encodedStrings[17], helper);
        view.addObject(encodedStrings[11], sortToken);
        view.addObject(encodedStrings[15], getAutoLogoutToken(request));
        view.addObject(encodedStrings[16], getConnectionTimeout(connection));
        view.addObject(encodedStrings[13], isEmailFileTransferAllowed(msg));
        view.addObject(encodedStrings[6], isEmailFileTransferEnabled(msg));
        view.addObject(encodedStrings[21],
                msg.getRequestContext().isAppletUiAllowed());
        view.addObject(encodedStrings[9], isShowButtonsShortcuts(connection));
        view.addObject(encodedStrings[19], isShowTransferType(connection));
        view.addObject(encodedStrings[20], isShowSearchForm(connection));
        view.addObject(encodedStrings[7], isTaggingAllowed(connection));
        view.addObject(encodedStrings[8], isDocumentViewerEnabled(connection));
        view.addObject(encodedStrings[18], isUseFlashUploadComponent(connection));
        // The cloud's items and its total document count are exposed as two separate attributes.
        view.addObject(encodedStrings[10], tagCloud.iterator());
        view.addObject(encodedStrings[14], tagCloud.getTotalDocuments());
        view.addObject(encodedStrings[12], getUploadForms(msg.getRequestContext()));

        return view;
    }

    protected ViewHelper getHelper(WebMsg msg) {
        return new ViewHelper(msg.getRequestContext(), getOperationContext(msg.getConnectionContext()));
    }

    protected Map<String, Object> createLoginInfoModel(WebMsg msg) {
        Map<String, Object> modelMap = new HashMap<String, Object>();
        // The model holds two entries: the account options and a constant TRUE flag.
        modelMap.put(encodedStrings[28], getAccountOptions(msg));
        modelMap.put(encodedStrings[27], Boolean.TRUE);
        return modelMap;
    }

    protected AccountOptionsVO getAccountOptions(WebMsg msg) {
        AuthToken authToken = msg.getRequestContext().getAuthentication();
        AccountOptionsVO accountOptions = new AccountOptionsVO();
        // Domain and username come from the request's authentication token. The storage link is
        // always hidden, while the other switches follow connection attributes and the
        // password-reminder check.
        accountOptions.setDomain(authToken.getDomain());
        accountOptions.setUsername(authToken.getUsername());
        accountOptions.setShowLoginInfo(isLoginInfoVisible(msg.getConnectionContext()));
        accountOptions.setShowPasswordExpiresNotice(isShowPasswordExpiresNotice(msg));
        accountOptions.setShowDashboardLink(isShowAccountLink(msg.getConnectionContext()));
        accountOptions.setShowStorageLink(false);
        return accountOptions;
    }

    protected SessionContext getOperationContext(ConnectionContext connection) {
        // Callers dereference the returned context's account and connection fields directly, so a
        // SessionContext must already be stored for the connection.
        return (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connection);
    }

    protected boolean isEmailFileTransferAllowed(WebMsg msg) {
        try {
            // The request's result is ignored. Only whether post throws Request.RequestException
            // decides between true and false.
            WebTools.getWebAppContext(msg.getRequest()).getApplicationContext()
                    .post(new NoOpRequest());

            return true;
        } catch (Request.RequestException e) {
            return false;
        }
    }

    private boolean isEmailFileTransferEnabled(WebMsg msg) {
        try {
            // All three conditions must hold: the application's ad-hoc transfer setting, a Boolean
            // connection attribute, and the account's own permission.
            boolean enableAdHocTransfer = WebTools.getWebAppContext(msg.getRequest()).getApplicationContext()
                    .post(new EmailSettingsRequest()).getConfiguration().isEnableAdHocTransfer();
            ConnectionContext connection = msg.getConnectionContext();
            // If the attribute is missing, unboxing it throws. The catch below turns that into
            // false after logging a warning.
            boolean enableEmailFileTransfer = (Boolean)
                    connection.getAttribute(encodedStrings[4]);
            SessionContext operationContext = getOperationContext(connection);
            return operationContext.account.isEmailFileTransferAllowed()
                    && enableEmailFileTransfer
                    && enableAdHocTransfer;
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[5], e);
            return false;
        }
    }

    private boolean isShowPasswordExpiresNotice(WebMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        // When the reminder is not disabled, the notice shows only if the domain reports the
        // account request as enabled. A failed request logs a warning and returns false.
        if (isPasswordReminderDisabled(requestContext)) {
            return false;
        } else {
            try {
                SessionContext operationContext = getOperationContext(msg.getConnectionContext());
                return requestContext
                        .postDomainRequest(new AccountRequest2(operationContext.account)).isEnabled();
            } catch (Request.RequestException e) {
                logger.log(Level.WARNING, encodedStrings[30], e);
            }
        }
        return false;
    }

    private boolean isPasswordReminderDisabled(RequestContext requestContext) {
        // Only an explicit Boolean.FALSE counts as disabled. A missing attribute or any other
        // value leaves the reminder on.
        return Boolean.FALSE.equals(requestContext.getHttpSessionAttribute(
                encodedStrings[0]));
    }

    private TagCloud getTagCloud(ConnectionContext connection, RequestContext context) {
        // If the counter request fails, an empty cloud is returned and the failure is logged only
        // at CONFIG level.
        TagCloud tags = new TagCloud();

        try {
            String domain = context.getAuthentication().getDomain();
            String login = getOperationContext(connection).account.getLogin();

            for (Object item : context.postApplicationRequest(new NamedCounterMapRequest(domain, login))
                    .getCounters().entrySet()) {
                // Each counter entry is cast to a String key and an Integer count, so other types
                // in the map throw ClassCastException.
                Map.Entry entry = (Map.Entry) item;
                tags.add((String) entry.getKey(), (Integer) entry.getValue());
            }
        } catch (Request.RequestException e) {
            logger.log(Level.CONFIG, encodedStrings[3], e);
        }

        return tags;
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        // Both tokens live in the HTTP session under their class names. The no-argument
        // getSession() creates a session if none exists.
        return (AutoLogoutToken) request.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    private SortOrderToken getSortOrderToken(HttpServletRequest request) {
        return (SortOrderToken) request.getSession().getAttribute(SortOrderToken.class.getName());
    }

    private Boolean isLoginInfoVisible(ConnectionContext connection) {
        // These flag getters return the boxed attribute unchanged, so a missing attribute yields
        // null rather than false.
        return (Boolean) getSessionAttribute(connection,
                encodedStrings[25]);
    }

    private Boolean isShowAccountLink(ConnectionContext connection) {
        return (Boolean) getSessionAttribute(connection,
                encodedStrings[34]);
    }

    private Boolean isShowButtonsShortcuts(ConnectionContext connection) {
        return (Boolean) getSessionAttribute(connection,
                encodedStrings[29]);
    }

    private Boolean isShowTransferType(ConnectionContext connection) {
        return (Boolean) getSessionAttribute(connection,
                encodedStrings[24]);
    }

    private Boolean isShowSearchForm(ConnectionContext connection) {
        return (Boolean) getSessionAttribute(connection,
                encodedStrings[2]);
    }

    private Boolean isTaggingAllowed(ConnectionContext connection) {
        // Tagging is governed by the same attribute as the search form.
        return isShowSearchForm(connection);
    }

    private Boolean isDocumentViewerEnabled(ConnectionContext connection) {
        return (Boolean) getSessionAttribute(connection,
                encodedStrings[31]);
    }

    private Boolean isUseFlashUploadComponent(ConnectionContext connection) {
        return (Boolean) getSessionAttribute(connection,
                encodedStrings[23]);
    }

    private Long getConnectionTimeout(ConnectionContext connection) {
        return (Long) getSessionAttribute(connection,
                encodedStrings[1]);
    }

    private List<Form> getUploadForms(RequestContext context) {
        List<Form> forms;
        String domain = context.getAuthentication().getDomain();
        // The login is looked up through the context stored for context.getSession(), whereas
        // getTagCloud is handed the connection directly.
        String login = getOperationContext(context.getSession()).account.getLogin();
        try {
            forms = WebTools.getWebAppContext(context.getRequest()).getApplicationContext().post(
                    new DropZoneRequest(domain, login)).getForms();
        } catch (Request.RequestException e) {
            // A failed drop-zone request yields an empty, immutable form list.
            forms = Collections.emptyList();
        }
        return forms;
    }

    private <T> T getSessionAttribute(ConnectionContext connection, String name) {
        // This is an unchecked cast whose target type is set by the caller, so an attribute of the
        // wrong type throws ClassCastException at the caller's assignment or unboxing.
        return (T) connection.getAttribute(name);
    }

    // Decoding of the obfuscated string constants
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 0x1a before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // The keys repeat every five positions. The array is overwritten in place, and the
        // interned String is returned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * Used by createListView(WebMsg) to map each FileInfo to a VirtualFileVO whose path is just
     * the name.
     */
    private class FileListingConverter extends UnaryFunction<FileInfo, VirtualFileVO> {
        @Override
        public VirtualFileVO evaluate(FileInfo r) {
            return VirtualFileVO.valueOf(r);
        }
    }

    /**
     * Entries are read by position throughout the handler, so reordering or removing one changes
     * which key each call uses. The table is built once, at class initialization.
     */
    private static final String[] encodedStrings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };
}
