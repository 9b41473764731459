/*
 * Serves the simple and the advanced search pages. For a search, it first posts a probe request to
 * the web application context, and any exception there blocks the search. It then builds a
 * composite query from the non-empty form fields and posts it with the domain, user and groups to
 * the domain's context. It resolves each returned path through the session file system and drops
 * paths that fail to resolve or that the caller may not see. The remaining files are converted to
 * view objects for the results page.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.Query;
import com.elrorio.inet.mft.GroupQueryRequest;
import com.elrorio.inet.mft.IgnoredRequest;
import com.elrorio.inet.mft.subsystems.searching.ComparisonOperator;
import com.elrorio.inet.mft.subsystems.searching.CompositeQuery;
import com.elrorio.inet.mft.subsystems.searching.FullTextQuery;
import com.elrorio.inet.mft.subsystems.searching.ModificationDateQuery;
import com.elrorio.inet.mft.subsystems.searching.NameQuery;
import com.elrorio.inet.mft.subsystems.searching.SizeQuery;
import com.elrorio.inet.mft.subsystems.searching.TextQuery;
import com.elrorio.inet.mft.transport.web.accounts.AccountOptionsVO;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.VirtualFileVO;
import com.elrorio.inet.mft.transport.web.storage.http.messages.AdvancedSearchMessage;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SearchMessage;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchMessageHandler extends AbstractMessageHandler implements AdvancedSearchMessage.Handler, SearchMessage.Handler {

	private static final String DATE_FORMAT = fromXorChars(toXorChars(""));
	/**
	 * Size input is taken in units of 1024, so an entry of "5" becomes a SizeQuery value of 5120.
	 */
	private static final int SIZE_FACTOR = 1024;
	/**
	 * Keys by position: 0 results view URL, 1 info log when searching is refused, 2 warning when
	 * the query fails, 3 refusal error key, 4 and 5 the attribute names for SearchMessage and
	 * AdvancedSearchMessage, 6 the advanced form view.
	 */
	private static final String[] messages = {
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
	};

	public SearchMessageHandler(VirtualFileStore operationService) {
		super(operationService);
	}

	@Override
	public void handle(ProtocolEvent e) {
		// One handler instance is bound for both message types, each registered under its own
		// attribute key.
		ConnectionContext state = e.getState();
		state.setAttribute(messages[5], AdvancedSearchMessage.class);
		state.bind(AdvancedSearchMessage.class, this);
		state.setAttribute(messages[4], SearchMessage.class);
		state.bind(SearchMessage.class, this);
	}

	@Override
	public void handle(AdvancedSearchMessage message) {
		createAdvancedSearchFormView(message).render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	@Override
	public void handle(SearchMessage message) {
		RequestContext reqCtx = message.getRequestContext();
		ResponseResult result = message.getResult();
		// Starts empty, so both the refused path and a request without a query render an empty
		// result list.
		Collection<VirtualFile> filteredResults = CollectionTools.newLinkedList();

		if (!searchingAllowed(reqCtx)) {
			result.setErrorKey(messages[3]);
			createSearchResultsView(filteredResults, message).render(message.getRequest(), message.getResponse());
			message.setHandled();
			return;
		}

		// No search runs when the query parameter is null. If it is present but empty, no
		// full-text term is added, while filename, tag, size and date may still narrow the search.
		if (message.getQuery() != null) {
			Query query = getQueryData(message);
			List<VirtualFile> files = search(message, query);
			filteredResults.addAll(files);
		}

		createSearchResultsView(filteredResults, message).render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	@Override
	protected AccountOptionsVO getAccountOptions(WebMsg message) {
		AccountOptionsVO accountOptions = super.getAccountOptions(message);
		accountOptions.setShowDashboardLink(false);
		accountOptions.setShowStorageLink(true);
		return accountOptions;
	}

	private View createAdvancedSearchFormView(AdvancedSearchMessage message) {
		View view = new JstlView(messages[6]);
		view.addModel(createLoginInfoModel(message));
		return view;
	}

	private View createSearchResultsView(Collection<VirtualFile> files, SearchMessage message) {
		// Files are converted to VirtualFileVO and copied before the list view is built; the URL
		// is then replaced with the results page.
		JstlView view = createListView(Algorithms.copy(TransformIterator.iterator(files, new FileListingConverter())), message);
		view.setUrl(messages[0]);
		return view;
	}

	private Query getQueryData(SearchMessage message) {
		CompositeQuery queryData = new CompositeQuery();
		setTextData(message.getQuery(), queryData);
		setNameData(message.getFilename(), queryData);
		setTagData(message.getTag(), queryData);
		setSizeData(message.getSize(), message.getSizePredicate(), queryData);
		setModificationDateData(message.getDate(), message.getDatePredicate(), queryData);
		return queryData;
	}

	/**
	 * Any exception thrown while posting the probe request means searching is refused; it is
	 * logged at INFO, not WARNING.
	 */
	private boolean searchingAllowed(RequestContext reqCtx) {
        try {
            WebTools.getWebAppContext(reqCtx.getRequest()).getApplicationContext().post(new IgnoredRequest());
        } catch (Exception e) {
            logger.log(Level.INFO, messages[1], e);
            return false;
        }
        return true;
    }

	/**
	 * Only Request.RequestException is caught here and turned into an empty list; other exceptions
	 * propagate to the caller.
	 */
	private List<VirtualFile> search(SearchMessage message, Query query) {
		try {
			Domain domain = message.getDomain();
			String username = message.getRequestContext().getAuthentication().getUsername();
			SessionContext sessionContext = getOperationContext(message.getConnection());
			// The caller's session groups go into the request along with the domain name and
			// username.
			GroupQueryRequest request = new GroupQueryRequest(domain.getName(), username, sessionContext.groups, query);
			Collection<String> filePaths = domain.getEnclosedContext().post(request).getNames();

			Collection<VirtualFile> resolvedPaths = resolvePaths(filePaths, message);
			return checkOperationPermission(resolvedPaths, message);
		} catch (Request.RequestException e) {
            logger.log(Level.WARNING, messages[2], e);
		}
		return Collections.emptyList();
	}

	private Collection<VirtualFile> resolvePaths(Collection<String> paths, SearchMessage message) {
		// Unresolvable paths come back from PathResolver as null and stay in the list;
		// checkOperationPermission removes them.
		CollectionAppender collector = CollectionAppender.listAppender();
		SessionContext sessionContext = getOperationContext(message.getConnection());
		return Algorithms.forEach(TransformIterator.iterator(paths, new PathResolver(sessionContext.connection)), collector).getCollection();
	}

	private List<VirtualFile> checkOperationPermission(Collection<VirtualFile> files, SearchMessage message) {
		boolean securedRequest = message.getRequest().isSecure();
		PermissionVerifier verifier = new PermissionVerifier(securedRequest);
		IsNull<VirtualFile> isNull = new IsNull<VirtualFile>();
		// The null test is paired with the verifier, so unresolved entries are dropped along with
		// files the caller may not see.
		UnaryPredicate<VirtualFile> filter = new UnaryPredicate.And<VirtualFile>(UnaryPredicate.not(isNull), verifier);
		return Algorithms.copyIf(files, filter);
	}

	private void setTextData(String query, CompositeQuery queryData) {
		if (StringTools.isValidString(query)) {
			FullTextQuery textQuery = new FullTextQuery(query);
			queryData.add(textQuery);
		}
	}

	private void setNameData(String fileName, CompositeQuery queryData) {
		if (StringTools.isValidString(fileName)) {
			NameQuery nameQuery = new NameQuery(fileName);
			queryData.add(nameQuery);
		}
	}

	private void setTagData(String tag, CompositeQuery queryData) {
		if (StringTools.isValidString(tag)) {
			TextQuery tagQuery = new TextQuery(tag);
			queryData.add(tagQuery);
		}
	}

	/**
	 * A size that is not a valid integer is ignored, and no size term is added.
	 */
	private void setSizeData(String size, String predicate, CompositeQuery queryData) {
		if (!StringTools.isValidString(size)) return;
		try {
			SizeQuery sizeQuery = new SizeQuery(Integer.parseInt(size) * SIZE_FACTOR, getPredicate(predicate));
			queryData.add(sizeQuery);
		} catch (NumberFormatException ignore) {
		}
	}

	/**
	 * The parsed date is set to hour 12 of that day. A date that fails to parse still adds a
	 * query, with the calendar set to epoch millisecond 0.
	 */
	private void setModificationDateData(String date, String predicate, CompositeQuery queryData) {
		if (!StringTools.isValidString(date)) return;
		Calendar searchValue = Calendar.getInstance();
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			searchValue.setTime(format.parse(date));
			searchValue.set(Calendar.HOUR_OF_DAY, 12);
		} catch (ParseException e) {
			searchValue.setTimeInMillis(0);
		}
		ModificationDateQuery timeQuery = new ModificationDateQuery(searchValue, getPredicate(predicate));
		queryData.add(timeQuery);
	}

	/**
	 * Any failure in forLiteral, including a null or unknown literal, falls back to EQUALS.
	 */
	private ComparisonOperator getPredicate(String predicate) {
		ComparisonOperator p;
		try {
			p = ComparisonOperator.forLiteral(predicate);
		} catch (Exception e) {
			p = ComparisonOperator.EQUALS;
		}
		return p;
	}

	/**
	 * Maps a path string to a VirtualFile through the given file system. On any exception it logs
	 * a warning that includes the path and returns null instead of throwing, so one bad path does
	 * not stop the whole transform.
	 */
	public static class PathResolver extends UnaryFunction<String, VirtualFile> {

		private final VirtualFileSystem fileSystem;
		private final Logger logger;

		/**
		 * Index 0 is a format string filled with the failing path; index 1 is the logger name.
		 */
		private static final String[] logMessages = {
				decode(toObfuscatedChars("")), decode(toObfuscatedChars(""))
		};

		public PathResolver(VirtualFileSystem fileSystem) {
			Assert.notNull(fileSystem);
			this.fileSystem = fileSystem;
			this.logger = Logger.getLogger(logMessages[1]);
		}

		@Override
		public VirtualFile evaluate(String path) {
			try {
				return fileSystem.resolve(path);
			} catch (Exception e) {
				logger.log(Level.WARNING, String.format(logMessages[0], path), e);
				return null;
			}
		}

		/**
		 * Returns the chars and XORs the character only when the input has exactly one character.
		 */
		private static char[] toObfuscatedChars(String str) {
			char[] chars = str.toCharArray();
			if (chars.length==1) {
				chars[0]^=92;
			}
			return chars;
		}

		/**
		 * XORs each character with one of five keys chosen by its index modulo 5, then interns the
		 * result.
		 */
		private static String decode(char[] chars) {
			for (int i = 0, len = chars.length; i<len; i++) {
				chars[i]^=(i%5==0)?115:(i%5==1)?64:(i%5==2)?68:(i%5==3)?121:92;
			}
			return new String(chars).intern();
		}
	}

	/**
	 * Adapts VirtualFileVO.valueOf to the transform iterator used for the results view.
	 */
	private class FileListingConverter extends UnaryFunction<VirtualFile, VirtualFileVO> {
		@Override
		public VirtualFileVO evaluate(VirtualFile file) {
			return VirtualFileVO.valueOf(file);
		}
	}

	/**
	 * Accepts a file only if both checks pass. A secured file found over a non-secure request is
	 * rejected. A directory whose permissions disallow listing is rejected even over a secure
	 * request. Plain files on a secure request pass.
	 */
	public static class PermissionVerifier extends UnaryPredicate<VirtualFile> {

		private final boolean requestSecured;

		public PermissionVerifier(boolean requestSecured) {
			this.requestSecured = requestSecured;
		}

		@Override
		public boolean evaluate(VirtualFile object) {
			return isAccessAllowed(object) && isListOperationAllowed(object);
		}

		private boolean isAccessAllowed(VirtualFile file) {
			return !file.isSecured() || requestSecured;
		}

		private boolean isListOperationAllowed(VirtualFile file) {
			return !file.isDirectory() || file.getAccessPermissions().isDirectoriesListingAllowed();
		}
	}

	/**
	 * XORs the character with a fixed key only when the input is exactly one character long.
	 */
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length==1) {
			chars[0]^=81;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key cycling by index modulo 5, then interns the result.
	 */
	private static String fromXorChars(char[] chars) {
		for (int i = 0, len = chars.length; i<len; i++) {
			chars[i]^=(i%5==0)?55:(i%5==1)?44:(i%5==2)?39:(i%5==3)?50:81;
		}

		return new String(chars).intern();
	}
}
