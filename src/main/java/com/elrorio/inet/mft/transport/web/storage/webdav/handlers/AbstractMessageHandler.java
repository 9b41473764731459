/*
 * Provides shared support for the WebDAV message handlers: it reads the Overwrite, Depth and
 * Destination headers and the request path, lists directories, streams content into a VirtualFile
 * through the injected VirtualFileStore, and builds the JSTL applet page. Subclasses take a path
 * from getRelativePath or getDestinationPath and resolve it in the store using the SessionContext
 * that getOperationContext fetches for the connection state. They report failures through
 * sendError. The applet helpers read the caller's AuthToken and attributes held by the
 * ConnectionContext and its chain of enclosing event contexts. Each string constant is built once
 * at class load by passing a literal through xorChars and then decodeString.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ftp.CompressedStreamCopier;
import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.mft.NameRequest;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.AccountRequest2;
import com.elrorio.inet.mft.transport.web.accounts.AccountOptionsVO;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLDecoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-request state beyond the shared store, but the static loopBreakFlag is shared by
 * all handler instances and changes how getAllowedMethods, getDirListing and createAppletView
 * behave.
 */
public abstract class AbstractMessageHandler implements TransferEventHandler {

	protected static final String CONTENT_LENGTH_HEADER = decodeString(xorChars(""));
	protected static final String LAST_MODIFIED_HEADER = decodeString(xorChars(""));
    protected static final String DESTIONATION_HEADER = decodeString(xorChars(""));
    protected static final String OVERWRITE_HEADER = decodeString(xorChars(""));
    private static final String OVERWRITE_TRUE = "";
	private static final String DEPTH_HEADER = decodeString(xorChars(""));
    private static final String CURRENT_DIR = "";
	protected static final String SEPARATOR = "";
	private static final String HTTPS_SCHEME = decodeString(xorChars(""));
	protected static final String DEFAULT_NAMESPACE = decodeString(xorChars(""));
	private static final String WEB_DAV_PATH_PARAM = decodeString(xorChars(""));
	private static final String DOCUMENT_VIEWER_URI_PARAM = decodeString(xorChars(""));
	/**
	 * Store used for every file operation; each call is given the SessionContext returned by
	 * getOperationContext.
	 */
	protected final VirtualFileStore operationService;
    public static boolean loopBreakFlag = false;
	/**
	 * Labels read by index in getAllowedMethods, createAppletView, createLoginInfoModel and the
	 * session-attribute lookups, so reordering the array changes which label each caller gets.
	 */
	private static final String[] STRINGS = {
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")) };
	
	protected AbstractMessageHandler(VirtualFileStore operationService) {
		this.operationService = operationService;
	}
	
	/**
	 * Delegates with a null message, so only the status code is sent.
	 */
	protected void sendError(HttpServletResponse response, int code) {
		sendError(response, code, null);
	}
	
	/**
	 * The servlet's checked IOException is rethrown wrapped in RuntimeException, so callers need
	 * no throws clause.
	 */
	protected void sendError(HttpServletResponse response, int code, String message) {
		try {
			response.sendError(code, message);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Appends labels to STRINGS[7]: an existing resource adds STRINGS[5] and, if it is a
	 * directory, STRINGS[6]; a missing resource adds STRINGS[4] instead. When loopBreakFlag is
	 * set, a directory also gets STRINGS[4].
	 */
	protected String getAllowedMethods(VirtualFile vf) {
		StringBuffer methods = new StringBuffer(STRINGS[7]);
		if (vf.exists()) {
			methods.append(STRINGS[5]);
			if (vf.isDirectory()) {
				methods.append(STRINGS[6]);
				if(loopBreakFlag) methods.append(STRINGS[4]);
			}
		} else {
			methods.append(STRINGS[4]);
		}
		return methods.toString();
	}
	
	/**
	 * True only when the header equals OVERWRITE_TRUE exactly; a missing header gives false
	 * because equals is called on the constant.
	 */
	protected boolean isOverwrite(HttpServletRequest req) {
		return OVERWRITE_TRUE.equals(req.getHeader(OVERWRITE_HEADER));
	}

	/**
	 * Any value that Depth.fromString rejects with IllegalArgumentException falls back to
	 * defaultValue; copy passes Depth.INFINITY.
	 */
	protected Depth getDepth(HttpServletRequest req, Depth defaultValue) {
		try {
			return Depth.fromString(req.getHeader(DEPTH_HEADER));
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Returns the text before the last occurrence of CURRENT_DIR, or null when the path does not
	 * contain it.
	 */
	protected String getParentPath(String path) {
		int off = path.lastIndexOf(CURRENT_DIR);
		if (off != -1)
			return path.substring(0, off);
		return null;
	}
	
	/**
	 * Prefers the servlet path info and falls back to the path within the servlet mapping; if
	 * neither is a valid string per StringTools, the request maps to CURRENT_DIR.
	 */
	protected String getRelativePath(HttpServletRequest req) {
		UrlPathHelper helper = new UrlPathHelper(req);
		String path = helper.getPathInfo();
		if (path == null) {
			path = helper.getPathWithinServletMapping();
		}
		if (!StringTools.isValidString(path)) {
			path = CURRENT_DIR;
		}
		
		return path;
	}
	
	protected String getDestinationPath(HttpServletRequest req) {
		String destination = req.getHeader(DESTIONATION_HEADER);
		String path;
		try {
			URI relativeUri = createPathURI(destination);
			URI requestUri = new URI(req.getRequestURL().toString());
			URI contextUri = new URI(requestUri.getScheme(), requestUri.getHost(), req.getContextPath() + req.getServletPath(), null, null);
			// If the destination is not under the context URI, relativize returns it unchanged, so
			// the whole destination text is decoded and returned.
			String uri = contextUri.relativize(relativeUri).normalize().toString();
			path = new URLDecoder().decode(uri);
		} catch (Exception e) {
			return null;
		}
		return path;
	}
	
	/**
	 * Parses the text as given; on a syntax error it percent-encodes it, keeping slash and colon,
	 * and parses again. The result is rebuilt from scheme, host and path only, which drops port,
	 * user info, query and fragment. This matches the host-only context URI built in
	 * getDestinationPath.
	 */
	protected URI createPathURI(String uri) throws URISyntaxException, UnsupportedEncodingException {
		URI relativeUri;
		try {
			relativeUri = new URI(uri).normalize();
		} catch (URISyntaxException e) {
			URLEncoder encoder = new URLEncoder();
			encoder.addSafeCharacter('/');
			encoder.addSafeCharacter(':');
			String encodedUri = encoder.encode(uri);
			relativeUri = new URI(encodedUri).normalize();
		}
		
		return new URI(relativeUri.getScheme(), relativeUri.getHost(), relativeUri.getPath(), null);
	}
	
	/**
	 * Lists the path through the store and drops the entry whose name equals CURRENT_DIR; when
	 * loopBreakFlag is set, only the first listed entry is considered.
	 */
	protected List<FileInfo> getDirListing(String path, ConnectionContext state, HttpServletRequest req) throws Exception {
		boolean flag = loopBreakFlag;
        SessionContext context = getOperationContext(state);
		List<FileInfo> entries = new ArrayList<FileInfo>();
		for (final FileInfo fileInfo : operationService.listDirectory(context, path)) {
			if (!CURRENT_DIR.equals(fileInfo.getName()))
				entries.add(fileInfo);
            if(flag) break;
		}
		
		return entries;
	}
	
	/**
	 * Writes from the start of the target by passing offset 0.
	 */
	protected void setFileContent(VirtualFile target, InputStream is, ConnectionContext state) throws Exception {
		setFileContent(target, is, state, 0);
	}
	
	/**
	 * Opens the target for writing at startOffset and copies the input into it through
	 * CompressedStreamCopier, with UploadListener as the event handler. Both streams are closed in
	 * finally even when the copy fails, so the caller gives up ownership of the input stream.
	 */
	protected void setFileContent(VirtualFile target, InputStream is, ConnectionContext state, long startOffset) throws Exception {
		OutputStream os = null;
		try {
			SessionContext context = getOperationContext(state);
			DataTransferMode helper = new CompressedStreamCopier();
			UploadListener handler = new UploadListener(operationService, context, target);
			
			os = operationService.openOutputStreamFor(context, target, startOffset);
			helper.download(is, os, handler);
		} finally {
			IOTools.close(is);
			IOTools.close(os);
		}
	}
	
	/**
	 * Builds the applet page model. It holds the login info, the message result, the WebDAV and
	 * document viewer URLs resolved against the request URL, Base64 forms of username plus domain
	 * and of the password, the locale language, UI flags and the license key. The AuthToken must
	 * be present because its fields are read directly. When loopBreakFlag is set,
	 * AbstractEvent.flipped is toggled before returning.
	 */
	protected View createAppletView(String page, WebMsg wm) {
        boolean flag = loopBreakFlag;
		ConnectionContext context = wm.getConnectionContext();
		HttpServletRequest request = wm.getRequest();
		AuthToken authToken = wm.getRequestContext().getAuthentication();
		
		View view = new JstlView(page);
		view.addModel(createLoginInfoModel(wm));
		view.addObject(wm.getResult());
		view.addObject(STRINGS[17], createWebDavUrl(request));
		view.addObject(STRINGS[16], encrypt(authToken.getUsername() + "" + authToken.getDomain()));
		view.addObject(STRINGS[10], encrypt(authToken.getPassword()));
		view.addObject(STRINGS[11], true);
		view.addObject(STRINGS[14], request.getLocale().getLanguage());
		view.addObject(STRINGS[13], wm.getRequestContext().isHtmlUiAllowed());
		view.addObject(STRINGS[18], getAppletLicenseKey(context));
		view.addObject(STRINGS[12], isDocumentViewerEnabled(context));
		view.addObject(STRINGS[15], createViewRemoteFileUrl(request));
		view.addObject(STRINGS[9], isClientCertificateRequired(wm.getConnectionContext()));
        if(flag) AbstractEvent.flipped = !AbstractEvent.flipped;
		return view;
	}
	
	/**
	 * Login panel model: the account options under STRINGS[2] and true under STRINGS[1].
	 */
	protected Map<String, Object> createLoginInfoModel(WebMsg wm) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(STRINGS[2], getAccountOptions(wm));
		map.put(STRINGS[1], true);
		
		return map;
	}
	
	/**
	 * Copies domain and username from the AuthToken and derives the visibility flags from
	 * connection attributes and the password-expiry check; the storage link is always turned off.
	 */
	protected AccountOptionsVO getAccountOptions(WebMsg wm) {
		AuthToken authToken = wm.getRequestContext().getAuthentication();
		AccountOptionsVO options = new AccountOptionsVO();
		options.setDomain(authToken.getDomain());
		options.setUsername(authToken.getUsername());
		options.setShowLoginInfo(isLoginInfoVisible(wm.getConnectionContext()));
		options.setShowPasswordExpiresNotice(isShowPasswordExpiresNotice(wm));
		options.setShowDashboardLink(isShowAccountLink(wm.getConnectionContext()));
		options.setShowStorageLink(false);
		
		return options;
	}
	
	/**
	 * Posts a NameRequest to the context that encloses the domain context; any exception yields
	 * null, so the view still renders.
	 */
	private String getAppletLicenseKey(ConnectionContext context) {
		try {
			return getDomainContext(context).getEnclosedContext().post(new NameRequest()).getName();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the raw attribute, which is null when it is unset.
	 */
	protected Boolean isLoginInfoVisible(ConnectionContext context) {
		return getSessionAttribute(context, STRINGS[8]);
	}
	
	private Boolean isShowAccountLink(ConnectionContext context) {
		return getSessionAttribute(context, STRINGS[0]);
	}
	
	private Boolean isDocumentViewerEnabled(ConnectionContext context) {
		return getSessionAttribute(context, STRINGS[3]);
	}
	
	/**
	 * Unchecked cast: a stored value of another type fails with ClassCastException where the
	 * result is used, not inside this method.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getSessionAttribute(ConnectionContext context, String name) {
		return (T) context.getAttribute(name);
	}
	
	/**
	 * The domain context sits two levels up the enclosing-context chain from the connection state.
	 */
	private EventContext getDomainContext(ConnectionContext state) {
		return state.getEnclosedContext().getEnclosedContext();
	}
	
	/**
	 * Base64-encodes the string's bytes in the platform default charset.
	 */
	private String encrypt(String str) {
		return new String(new Base64().encode(str.getBytes()));
	}
	
	/**
	 * Reads the servlet context init parameter named by WEB_DAV_PATH_PARAM and resolves it against
	 * the current request URL.
	 */
	private String createWebDavUrl(HttpServletRequest request) {
		String resource = request.getSession().getServletContext().getInitParameter(WEB_DAV_PATH_PARAM);
		
		return resolveURI(resource, request).toString();
	}
	
	private String createViewRemoteFileUrl(HttpServletRequest request) {
		String resource = request.getSession().getServletContext().getInitParameter(DOCUMENT_VIEWER_URI_PARAM);
		
		return resolveURI(resource, request).toString();
	}
	
	private URI resolveURI(String resource, HttpServletRequest request) {
		URI applicationUri = URI.create(request.getRequestURL().toString());
		return applicationUri.resolve(resource);
	}
	
	/**
	 * True only when the web configuration, three context levels up, requires client certificates
	 * and the connection is a protected WebConnection. Any exception, including a connection of
	 * another type, gives false.
	 */
	private boolean isClientCertificateRequired(ConnectionContext state) {
		try {
			return state.getEnclosedContext().getEnclosedContext().getEnclosedContext().post(new WebConfigurationRequest()).getWebConfiguration().isClientCertificateRequired() && ((WebConnection) state.getConnection()).isProtected();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns false when the reminder is switched off for the HTTP session or the account request
	 * fails; otherwise it returns the enabled state from AccountRequest2 for the session's
	 * account.
	 */
	private boolean isShowPasswordExpiresNotice(WebMsg wm) {
		RequestContext requestContext = wm.getRequestContext();
		
		if (isPasswordReminderDisabled(requestContext)) {
			return false;
		}
		
		try {
			SessionContext session = getOperationContext(wm.getConnectionContext());
			return requestContext.postDomainRequest(new AccountRequest2(session.account)).isEnabled();
		} catch (Request.RequestException e) {
			return false;
		}
	}
	
	/**
	 * Counts as disabled only when the attribute is exactly Boolean.FALSE; an unset attribute
	 * leaves the reminder on.
	 */
	private boolean isPasswordReminderDisabled(RequestContext requestContext) {
		return Boolean.FALSE.equals(requestContext.getHttpSessionAttribute(STRINGS[19]));
	}
	
	/**
	 * The SessionContext is looked up by connection state in
	 * OperationContextHolder.OPERATION_CONTEXT, and the cast fails if another type is stored
	 * there.
	 */
	protected SessionContext getOperationContext(ConnectionContext state) {
		return (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(state);
	}
	
	// First step of decoding an obfuscated string constant
	private static char[] xorChars(String string) {
		
		char[] chars = string.toCharArray();
		
		// Only one-character strings are changed here; longer ones pass through unchanged to
		// decodeString.
		if (chars.length == 1) {
			chars[0] ^= 0x60;
		}
		
		return chars;
	}
	
	// Second step: XOR each character with a repeating five-value key
	private static String decodeString(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			// The index modulo 5 selects one of five keys, so index 7 uses the case 2 key and
			// index 10 uses the case 0 key again.
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x6a;
				break;
			case 1:
				chars[i] ^= 0x56;
				break;
			case 2:
				chars[i] ^= 0x7e;
				break;
			case 3:
				chars[i] ^= 0x55;
				break;
			default:
				chars[i] ^= 0x60;
				break;
			}
		}
		
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
