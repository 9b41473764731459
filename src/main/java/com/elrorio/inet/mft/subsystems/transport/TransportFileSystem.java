/*
 * Implements VirtualFileStore on top of each session's connection, checking permissions, quotas,
 * secured access and posted rule requests before doing the operation on a VirtualFile. Many
 * operations follow the same order: resolve the path, run checks, act, then fire a success or
 * failure event through the shared EventContext. Checks sit outside the try blocks, so a rejected
 * request throws without a failure event. SessionContext is shared, mutable state: close loads its
 * limits, the transfer callbacks bump its counters, and removeDirectory moves its connection's
 * current directory. DLP-enabled local files are evaluated before a download stream opens, and
 * uploads to PGP-enabled local files are handed to a task on the executor.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.StreamUtils;
import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.vfs.AccountAccessRequest;
import com.elrorio.inet.vfs.AccountRequest;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.InvalidDirectoryException;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileNotFoundException2;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TransportFileSystem implements VirtualFileStore {

	/**
	 * Shared event bus. The checks post requests to it, every fire helper publishes on it, and
	 * close fetches session limits from it.
	 */
	private final EventContext context;
	/**
	 * Used only in the quota-exceeded events and in toString, never for resolving files.
	 */
	private final String userName;
	/**
	 * Handed to each DlpRuleEvaluator that runTransferHook builds.
	 */
	private final DlpRuleService searchService;
	/**
	 * Passed to both DlpRuleEvaluator and TagChangeTask.
	 */
	private final SearchingService searchIndex;
	/**
	 * Receives the PgpUploadTask work that runUploadHook schedules.
	 */
	private final ExecutorService executor;

	/**
	 * Each argument is asserted non-null just before its assignment, so construction fails at the
	 * first null argument.
	 */
	public TransportFileSystem(EventContext context, final String userName, final DlpRuleService searchService,
			final SearchingService searchingService, final ExecutorService executorService) {
		Assert.notNull(context);
		this.context = context;
		Assert.notNull(userName);
		this.userName = userName;
		Assert.notNull(searchService);
		this.searchService = searchService;
		Assert.notNull(searchingService);
		this.searchIndex = searchingService;
		Assert.notNull(executorService);
		this.executor = executorService;
	}

	public TransportFileSystem(final EventContext context, final String userName, final DlpRuleService searchService,
			final SearchingService searchingService) {
		// Builds a dedicated pool for the upload tasks. It has one core thread and at most ten
		// threads, a keep-alive of 0 ms for threads above the core, and an unbounded
		// LinkedBlockingQueue for waiting tasks.
		this(context, userName, searchService, searchingService, new ThreadPoolExecutor(1, 10, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()));
	}

	/**
	 * Loads session limits by posting a new RangeRequest and copying four values from the returned
	 * request: limit goes to sessionDownloads, offset to sessionUploads, end to downloadLimit and
	 * start to uploadLimit. If the post throws, no session field changes and the exception is
	 * rethrown through VirtualFileException2.wrap.
	 */
	@Override
	public void close(SessionContext sessionContext) throws VirtualFileException2 {
		try {
			RangeRequest request = context.post(new RangeRequest());
			sessionContext.sessionDownloads = request.getLimit();
			sessionContext.sessionUploads = request.getOffset();
			sessionContext.downloadLimit = request.getEnd();
			sessionContext.uploadLimit = request.getStart();
		} catch (Exception ex) {
			throw VirtualFileException2.wrap(ex);
		}
	}

	/**
	 * Resolves through the session's own connection, so the same path can give different files for
	 * different sessions. InvalidDirectoryException becomes an access error; anything else is
	 * wrapped.
	 */
	@Override
	public VirtualFile resolveFile(SessionContext sessionContext, final String path) throws VirtualFileException2 {
		try {
			return sessionContext.connection.resolve(path);
		} catch (InvalidDirectoryException ex) {
			throw new VirtualFileAccessException2();
		} catch (Exception ex) {
			throw VirtualFileException2.wrap(ex);
		}
	}

	/**
	 * Resolves the parent path, then asks the parent for createTempFile with filePath. There are
	 * no permission or access checks and no events.
	 */
	public VirtualFile resolveFileInParent(SessionContext sessionContext, final String parentPath,
			final String filePath) throws VirtualFileException2 {
		try {
			VirtualFile parent = sessionContext.connection.resolve(parentPath);
			return parent.createTempFile(filePath);
		} catch (Exception ex) {
			throw VirtualFileException2.wrap(ex);
		}
	}

	@Override
	public InputStream openInputStream(SessionContext sessionContext, String path, long offset)
			throws VirtualFileException2 {
		final VirtualFile file = resolveFile(sessionContext, path);
		return openInputStreamFor(sessionContext, file, offset);
	}

	/**
	 * The order is download permission and quota, then secured access, then the DLP hook, then
	 * opening the stream. Only a failure inside getInputStream fires the started event with false.
	 * The success event fires after the stream exists, and the stream is returned unclosed to the
	 * caller.
	 */
	@Override
	public InputStream openInputStreamFor(SessionContext sessionContext, VirtualFile file, long offset)
			throws VirtualFileException2 {
		checkDownloadAllowed(sessionContext, file);
		checkAccess(sessionContext, file);
		runTransferHook(sessionContext, file);
		try {
			InputStream inputStream = file.getInputStream(offset);
			fireDownloadStarted(sessionContext, file);
			return inputStream;
		} catch (Exception ex) {
			fireDownloadStartFailed(sessionContext, file);
			throw VirtualFileException2.wrap(ex);
		}

	}

	@Override
	public OutputStream openOutputStream(SessionContext sessionContext, String path, long offset)
			throws VirtualFileException2 {
		VirtualFile file = resolveFile(sessionContext, path);
		return openOutputStreamFor(sessionContext, file, offset);
	}

	/**
	 * Same shape as the download path but without a DLP hook. The offset goes to
	 * checkUploadAllowed, where any positive offset counts as an append.
	 */
	@Override
	public OutputStream openOutputStreamFor(SessionContext sessionContext, VirtualFile file, long offset)
			throws VirtualFileException2 {
		checkUploadAllowed(sessionContext, file, offset);
		checkAccess(sessionContext, file);
		try {
			OutputStream outputStream = file.getOutputStream(offset);
			fireUploadStarted(sessionContext, file);
			return outputStream;
		} catch (Exception ex) {
			fireUploadStartFailed(sessionContext, file);
			throw VirtualFileException2.wrap(ex);
		}
	}

	/**
	 * Passes when there is no download limit or when downloadLimit >= limit. Example: with
	 * downloadLimit 100 and limit 150 the test fails, so a quota event carrying 100 is fired and
	 * VirtualFileIOException is thrown. With limit 100 the call passes, since equality is allowed.
	 */
	@Override
	public void setTransferLimit(SessionContext sessionContext, long limit) throws VirtualFileIOException {
		if (sessionContext.downloadLimit == null || sessionContext.downloadLimit >= limit)
			return;

		fireDownloadQuotaExceeded(sessionContext);
		throw new VirtualFileIOException();
	}

	/**
	 * Mirrors setTransferLimit, but uses uploadLimit and the upload quota event.
	 */
	@Override
	public void setSessionLimit(SessionContext sessionContext, long limit) throws VirtualFileIOException {
		if (sessionContext.uploadLimit == null || sessionContext.uploadLimit >= limit)
			return;

		fireUploadQuotaExceeded(sessionContext);
		throw new VirtualFileIOException();
	}

	/**
	 * Records a finished download. It increments downloadCount and adds amount to totalBytesDown
	 * before firing FileDownloadEvent with success.
	 */
	@Override
	public void setModified(SessionContext sessionContext, VirtualFile target, long amount) {
		sessionContext.downloadCount++;
		sessionContext.totalBytesDown += amount;
		fireDownloadCompleted(sessionContext, target, amount);
	}

	/**
	 * Fires the download event with false and leaves the counters alone, so only completed
	 * downloads are counted.
	 */
	@Override
	public void setAccessed(SessionContext sessionContext, VirtualFile target, long amount) {
		fireDownloadFailed(sessionContext, target, amount);
	}

	@Override
	public void setCreated(SessionContext sessionContext, VirtualFile target, long amount) {
		setAttributes(sessionContext, target, amount, Collections.<String, Object>emptyMap());
	}

	/**
	 * The counters are updated before the branch, so an upload to a PGP-enabled local file is
	 * counted at once even though no FileUploadEvent fires here. Those targets go to
	 * runUploadHook; every other target gets the success event directly.
	 */
	@Override
	public void setAttributes(SessionContext sessionContext, VirtualFile target, long totalBytes,
			Map<String, Object> attributes) {
		sessionContext.uploadCount++;
		sessionContext.totalBytesUp += totalBytes;

		if (isMonitored(target)) {
			runUploadHook(sessionContext, target, totalBytes, attributes);
		} else {
			fireUploadCompleted(sessionContext, target, totalBytes, attributes);
		}
	}

	@Override
	public void setPermissions(SessionContext sessionContext, VirtualFile file, long totalBytes) {
		putAttributes(sessionContext, file, totalBytes, Collections.<String, Object>emptyMap());
	}

	/**
	 * Reports a failed upload with false and does not touch uploadCount or totalBytesUp.
	 */
	@Override
	public void putAttributes(SessionContext sessionContext, VirtualFile file, long totalBytes,
			Map<String, Object> attributes) {
		fireUploadFailed(sessionContext, file, totalBytes, attributes);
	}

	/**
	 * Directories are rejected with an access exception before delete is attempted, so this path
	 * only removes non-directory entries.
	 */
	@Override
	public void deleteFile(SessionContext sessionContext, String path) throws VirtualFileException2 {
		VirtualFile file = resolveFile(sessionContext, path);
		checkNotDirectory(file);
		// A SecurityException becomes VirtualFileIOException with no failure event. Any other
		// exception fires FileDeleteEvent with false and is then wrapped.
		try {
			file.delete(false);
			fireFileDeleted(sessionContext, file);
		} catch (SecurityException e) {
			throw new VirtualFileIOException();
		} catch (Exception ex) {
			fireFileDeleteFailed(sessionContext, file);
			throw VirtualFileException2.wrap(ex);
		}
	}

	/**
	 * Reads the whole file from offset 0 into memory through StreamUtils.toByteArray. None of the
	 * permission, quota, access or DLP steps of openInputStreamFor run, and no event fires.
	 */
	@Override
	public byte[] readFileBytes(final SessionContext sessionContext, String path) throws VirtualFileException2 {
		try {
			final VirtualFile file = resolveFile(sessionContext, path);
			final InputStream inputStream = file.getInputStream(0);
			return StreamUtils.toByteArray(inputStream);
		} catch (Exception ex) {
			throw VirtualFileException2.wrap(ex);
		}
	}

	/**
	 * Posts a Directory-scope FileOperationRequest before creating the directory. A
	 * RequestException from that post ends the call with VirtualFileIOException, so nothing is
	 * created and no create event fires.
	 */
	@Override
	public void createDirectory(SessionContext sessionContext, String path) throws VirtualFileException2 {
		final VirtualFile file = resolveFile(sessionContext, path);
		postDirectoryEvent(file);

		// A SecurityException maps to VirtualFileIOException without an event. Other failures fire
		// DirectoryCreateEvent with false before being wrapped.
		try {
			file.createDirectory();
			fireDirectoryCreated(sessionContext, file);
		} catch (SecurityException e) {
			throw new VirtualFileIOException();
		} catch (Exception ex) {
			fireDirectoryCreateFailed(sessionContext, file);
			throw VirtualFileException2.wrap(ex);
		}
	}

	/**
	 * Requires the resolved entry to be a directory, calls delete with the readOnly flag, and
	 * reports through DirectoryDeleteEvent. A SecurityException skips the failure event.
	 */
	@Override
	public void setReadOnly(SessionContext sessionContext, String path, boolean readOnly) throws VirtualFileException2 {
		VirtualFile file = resolveFile(sessionContext, path);
		checkIsDirectory(file);

		try {
			file.delete(readOnly);
			fireDirectoryDeleted(sessionContext, file);
		} catch (SecurityException e) {
			throw new VirtualFileIOException();
		} catch (Exception ex) {
			fireDirectoryDeleteFailed(sessionContext, file);
			throw VirtualFileException2.wrap(ex);
		}
	}

	@Override
	public Collection<FileInfo> listDirectory(SessionContext sessionContext, String path) throws VirtualFileException2 {
		final VirtualFile file = resolveFile(sessionContext, path);
		return listChildren(sessionContext, file);
	}

	/**
	 * Checks that the file is a directory and that secured access is allowed. The listing then
	 * goes through the connection by path rather than through the VirtualFile object.
	 */
	@Override
	public Collection<FileInfo> listChildren(SessionContext sessionContext, VirtualFile file) throws VirtualFileException2 {
		checkIsDirectory(file);
		verifyNode(file);
		checkAccess(sessionContext, file);
		try {
			final Collection<FileInfo> list = sessionContext.connection.listFiles(file.getPath());
			onListed(sessionContext, file);
			return list;
		} catch (Exception ex) {
			onListFailed(sessionContext, file);
			throw VirtualFileException2.wrap(ex);
		}
	}

	/**
	 * A directory yields its children through listChildren. Anything else yields the entry's own
	 * FileInfo through listFiles; for example, a plain file gives a collection built from its
	 * single FileInfo.
	 */
	@Override
	public Collection<FileInfo> listRecursively(SessionContext sessionContext, VirtualFile file)
			throws VirtualFileException2 {
		if (file.isDirectory()) {
			return listChildren(sessionContext, file);
		} else {
			return listFiles(sessionContext, file);
		}
	}

	/**
	 * Applies only the secured-access check, with no directory check, and builds the result from
	 * file.getFileInfo().
	 */
	@Override
	public Collection<FileInfo> listFiles(SessionContext sessionContext, VirtualFile file) throws VirtualFileException2 {
		checkAccess(sessionContext, file);

		return CollectionTools.list(file.getFileInfo());
	}

	/**
	 * Both paths are resolved before any check, so an unresolvable target fails before the
	 * permission checks run. Both events carry the source and the target.
	 */
	@Override
	public void rename(SessionContext sessionContext, String oldPath, String newPath) throws VirtualFileException2 {
		VirtualFile source = resolveFile(sessionContext, oldPath);
		VirtualFile target = resolveFile(sessionContext, newPath);
		checkRename(sessionContext, source, target);
		try {
			source.renameTo(target);
			fireRenamed(sessionContext, source, target);
		} catch (Exception ex) {
			fireRenameFailed(sessionContext, source, target);
			throw VirtualFileException2.wrap(ex);
		}
	}

	/**
	 * Refuses the connection's current directory and any root. Otherwise it deletes with the
	 * temporary flag and fires either a directory or a file delete event.
	 */
	@Override
	public void setHidden(SessionContext sessionContext, String path, boolean temporary) throws VirtualFileException2 {
		final VirtualFile file = resolveFile(sessionContext, path);
		checkNotInTarget(sessionContext.connection, file);

		// Read before delete runs, so the event type reflects the entry as it was and does not
		// depend on querying it after removal.
		final boolean isDirectory = file.isDirectory();
		try {
			file.delete(temporary);
			fireDeleteEvent(sessionContext, file, isDirectory);
		} catch (SecurityException e) {
			throw new VirtualFileIOException();
		} catch (Exception ex) {
			fireDeleteFailure(sessionContext, file, isDirectory);
			throw VirtualFileException2.wrap(ex);
		}
	}

	/**
	 * Sets the last-modified time directly, with no permission or access check and no event. Any
	 * failure is wrapped.
	 */
	public void setTime(SessionContext sessionContext, VirtualFile file, long newTime) throws VirtualFileException2 {
		try {
			file.setLastModified(newTime);
		} catch (Exception ex) {
			throw VirtualFileException2.wrap(ex);
		}
	}

	public void setTime(SessionContext sessionContext, String path, long newTime) throws VirtualFileException2 {
		VirtualFile file = resolveFile(sessionContext, path);
		setTime(sessionContext, file, newTime);
	}

	/**
	 * Switches the session connection's current directory to path and fires DirectoryChangeEvent.
	 * getCurrent is read first so the event can carry the previous directory.
	 */
	@Override
	public void removeDirectory(SessionContext sessionContext, String path) throws VirtualFileException2 {
		final VirtualFile file = resolveFile(sessionContext, path);
		verifyDelete(sessionContext, file);
		try {
			final VirtualFile oldDirectory = sessionContext.connection.getCurrent();
			sessionContext.connection.setCurrent(path);
			fireDirectoryChanged(sessionContext, oldDirectory, file);
		} catch (InvalidDirectoryException ex) {
			throw new VirtualFileAccessException2();
		} catch (Exception ex) {
			throw new VirtualFileException2(ex);
		}
	}

	/**
	 * Resolves the path, builds a TagChangeTask holding the group names and the search index, and
	 * calls execute on it.
	 */
	@Override
	public void setAcl(SessionContext sessionContext, String path, final Set<String> groupNames)
			throws VirtualFileException2 {
		VirtualFile file = resolveFile(sessionContext, path);
		final TagChangeTask updateTask = new TagChangeTask(context, sessionContext, file, groupNames, searchIndex);
		updateTask.execute();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure. A missing download permission
	 * throws without an event, an exhausted session quota fires the quota event and then throws,
	 * and otherwise an AccountRequest is posted. Any exception from that post becomes
	 * VirtualFileIOException.
	 */
	private void checkDownloadAllowed(SessionContext sessionContext, VirtualFile target) throws VirtualFileIOException {
		if (!target.getAccessPermissions().isFileDownloadingAllowed()) {
			throw new VirtualFileIOException();
		} else if (!sessionContext.canDownload()) {
			fireDownloadQuotaExceeded(sessionContext);
			throw new VirtualFileIOException();
		} else {
			try {
				context.post(new AccountRequest(sessionContext.account, target));
			} catch (Exception ex) {
				throw new VirtualFileIOException();
			}
		}
	}

	/**
	 * Example: offset 0 is a fresh write and skips the append check, while offset 4096 also needs
	 * isFileAppendingAllowed. Only the quota failure fires an event; a failed AccountAccessRequest
	 * post becomes VirtualFileIOException.
	 */
	private void checkUploadAllowed(SessionContext sessionContext, VirtualFile target, long amount)
			throws VirtualFileIOException {
		if (!target.getAccessPermissions().isFileUploadingAllowed()) {
			throw new VirtualFileIOException();
		} else if (amount > 0 && !target.getAccessPermissions().isFileAppendingAllowed()) {
			throw new VirtualFileIOException();
		} else if (!sessionContext.canUpload()) {
			fireUploadQuotaExceeded(sessionContext);
			throw new VirtualFileIOException();
		} else {
			try {
				context.post(new AccountAccessRequest(sessionContext.account, target));
			} catch (Exception ex) {
				throw new VirtualFileIOException();
			}
		}
	}

	/**
	 * The VirtualFileSystem parameter is the session connection. It rejects the current directory
	 * by equals first, then any root through checkNotContained.
	 */
	private void checkNotInTarget(VirtualFileSystem sessionContext, VirtualFile file) throws VirtualFileIOException {
		if (sessionContext.getCurrent().equals(file)) {
			throw new VirtualFileIOException();
		}
		checkNotContained(sessionContext, file);
	}

	/**
	 * Only Request.RequestException is translated; it becomes VirtualFileIOException so a rejected
	 * rule request stops the caller before any change.
	 */
	private void postDirectoryEvent(final VirtualFile file) throws VirtualFileException2 {
		try {
			context.post(new FileOperationRequest(file, FileOperationRule.Scope.Directory));
		} catch (Request.RequestException ex) {
			throw new VirtualFileIOException();
		}
	}

	private void checkNotDirectory(final VirtualFile file) throws VirtualFileAccessException2 {
		if (file.isDirectory()) {
			throw new VirtualFileAccessException2();
		}
	}

	/**
	 * Used by listChildren and setReadOnly; non-directories get an access error.
	 */
	private void checkIsDirectory(final VirtualFile file) throws VirtualFileAccessException2 {
		if (!file.isDirectory()) {
			throw new VirtualFileAccessException2();
		}
	}

	/**
	 * Unsecured files always pass. A secured file needs both trusted and secureMode; for example,
	 * trusted true with secureMode false is rejected.
	 */
	private void checkAccess(final SessionContext sessionContext, final VirtualFile file) throws VirtualFileIOException {
		if (file.isSecured()) {
			if (!sessionContext.trusted || !sessionContext.secureMode) {
				throw new VirtualFileIOException();
			}
		}
	}

	private void verifyNode(final VirtualFile file) throws VirtualFileIOException {

	}

	private void verifyDelete(final SessionContext sessionContext, final VirtualFile source)
			throws VirtualFileException2 {

	}

	/**
	 * The source and target must both allow renaming, the source must allow downloading, and the
	 * target must allow uploading. After that the source must not be a root, and a rule request is
	 * posted. Any failure of the post becomes VirtualFileIOException.
	 */
	private void checkRename(final SessionContext sessionContext, final VirtualFile source, final VirtualFile target)
			throws VirtualFileIOException {
		if (!source.getAccessPermissions().isFileRenamingAllowed() || !target.getAccessPermissions().isFileRenamingAllowed()) {
			throw new VirtualFileIOException();
		} else if (!source.getAccessPermissions().isFileDownloadingAllowed()) {
			throw new VirtualFileIOException();
		} else if (!target.getAccessPermissions().isFileUploadingAllowed()) {
			throw new VirtualFileIOException();
		} else {
			checkNotContained(sessionContext.connection, source);
			try {
				// The rule scope follows the source. Directories are checked under the Directory
				// scope and everything else under the File scope.
				final FileOperationRule.Scope scope = source.isDirectory() ? FileOperationRule.Scope.Directory
						: FileOperationRule.Scope.File;
				context.post(new FileOperationRequest(source, scope));
			} catch (Exception ex) {
				throw new VirtualFileIOException();
			}
		}
	}

	/**
	 * Only indexable LocalVirtualFile entries with data loss prevention enabled are evaluated.
	 * Other entries return at once, and an exception from evaluate aborts the download before its
	 * stream opens.
	 */
	private void runTransferHook(final SessionContext sessionContext, VirtualFile file)
			throws VirtualFileNotFoundException2 {
		if (!file.isIndexable())
			return;
		if (file instanceof LocalVirtualFile) {
			final LocalVirtualFile localFile = (LocalVirtualFile) file;
			if (localFile.getDataLossPrevention().isEnabled()) {
				final DlpRuleEvaluator transferTask = new DlpRuleEvaluator(context, sessionContext, file,
						searchService, searchIndex);
				transferTask.evaluate();
			}
		}
	}

	/**
	 * Rejects only entries equal to one of the connection's roots.
	 */
	private void checkNotContained(VirtualFileSystem connection, VirtualFile file) throws VirtualFileIOException {
		if (isRoot(connection, file)) {
			throw new VirtualFileIOException();
		}
	}

	/**
	 * Each event helper builds an event from the context, the session's local and remote
	 * addresses, the account, the affected file or files and a success flag, then fires it at
	 * once.
	 */
	private void fireDownloadStarted(SessionContext sessionContext, VirtualFile target) {
		new FileDownloadStartedEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, true).fire();
	}

	private void fireDownloadStartFailed(SessionContext sessionContext, VirtualFile target) {
		new FileDownloadStartedEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, false).fire();
	}

	private void fireDownloadCompleted(SessionContext sessionContext, VirtualFile target, long amount) {
		new FileDownloadEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, amount, true).fire();
	}

	private void fireDownloadFailed(SessionContext sessionContext, VirtualFile target, long amount) {
		new FileDownloadEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, amount, false).fire();
	}

	private void fireUploadCompleted(SessionContext sessionContext, VirtualFile file, long totalBytes,
			Map<String, Object> attributes) {
		new FileUploadEvent(context, sessionContext.localAddress, sessionContext.remoteAddress, sessionContext.account,
				file, totalBytes, attributes, true).fire();
	}

	private void fireUploadFailed(SessionContext sessionContext, VirtualFile file, long totalBytes,
			Map<String, Object> attributes) {
		new FileUploadEvent(context, sessionContext.localAddress, sessionContext.remoteAddress, sessionContext.account,
				file, totalBytes, attributes, false).fire();
	}

	private void fireUploadStarted(SessionContext sessionContext, VirtualFile target) {
		new FileUploadStartedEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, true).fire();
	}

	private void fireUploadStartFailed(SessionContext sessionContext, VirtualFile target) {
		new FileUploadStartedEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, false).fire();
	}

	private void fireDirectoryCreated(SessionContext sessionContext, VirtualFile target) {
		new DirectoryCreateEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, true).fire();
	}

	private void fireDirectoryCreateFailed(SessionContext sessionContext, VirtualFile target) {
		new DirectoryCreateEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, false).fire();
	}

	/**
	 * Picks the directory or file delete event from a flag captured by the caller before the
	 * deletion.
	 */
	private void fireDeleteEvent(SessionContext sessionContext, VirtualFile file, boolean directory) {
		if (directory) {
			fireDirectoryDeleted(sessionContext, file);
		} else {
			fireFileDeleted(sessionContext, file);
		}
	}

	private void fireDeleteFailure(SessionContext sessionContext, VirtualFile file, boolean directory) {
		if (directory) {
			fireDirectoryDeleteFailed(sessionContext, file);
		} else {
			fireFileDeleteFailed(sessionContext, file);
		}
	}

	private void fireDirectoryDeleted(SessionContext sessionContext, VirtualFile target) {
		new DirectoryDeleteEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, true).fire();
	}

	private void fireDirectoryDeleteFailed(SessionContext sessionContext, VirtualFile target) {
		new DirectoryDeleteEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, target, false).fire();
	}

	private void fireFileDeleted(SessionContext sessionContext, VirtualFile target) {
		new FileDeleteEvent(context, sessionContext.localAddress, sessionContext.remoteAddress, sessionContext.account,
				target, true).fire();
	}

	private void fireFileDeleteFailed(SessionContext sessionContext, VirtualFile target) {
		new FileDeleteEvent(context, sessionContext.localAddress, sessionContext.remoteAddress, sessionContext.account,
				target, false).fire();
	}

	private void onListed(final SessionContext sessionContext, final VirtualFile source) {
	}

	private void onListFailed(final SessionContext sessionContext, final VirtualFile source) {
	}

	private void fireRenamed(SessionContext sessionContext, VirtualFile source, VirtualFile target) {
		new FileRenameEvent(context, sessionContext.localAddress, sessionContext.remoteAddress, sessionContext.account,
				source, target, true).fire();
	}

	private void fireRenameFailed(SessionContext sessionContext, VirtualFile source, VirtualFile target) {
		new FileRenameEvent(context, sessionContext.localAddress, sessionContext.remoteAddress, sessionContext.account,
				source, target, false).fire();
	}

	/**
	 * Quota events carry the session limit and this store's userName instead of the addresses.
	 */
	private void fireDownloadQuotaExceeded(SessionContext sessionContext) {
		new FileDownloadQuotaExceededEvent(context, sessionContext.downloadLimit, userName, sessionContext.account)
				.fire();
	}

	private void fireUploadQuotaExceeded(SessionContext sessionContext) {
		new FileUploadQuotaExceededEvent(context, sessionContext.uploadLimit, userName, sessionContext.account).fire();
	}

	/**
	 * Carries both the previous and the new current directory.
	 */
	private void fireDirectoryChanged(SessionContext sessionContext, VirtualFile oldPath, VirtualFile newPath) {
		new DirectoryChangeEvent(context, sessionContext.localAddress, sessionContext.remoteAddress,
				sessionContext.account, oldPath, newPath, true).fire();
	}

	/**
	 * Linear scan of connection.getRoots() using equals. If the connection returns no roots, no
	 * file counts as a root.
	 */
	private boolean isRoot(VirtualFileSystem connection, VirtualFile file) {
		for (VirtualFile root : connection.getRoots()) {
			if (root.equals(file)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only a LocalVirtualFile with PGP encryption enabled counts as monitored; other VirtualFile
	 * types never do.
	 */
	private boolean isMonitored(final VirtualFile file) {
		if (file instanceof LocalVirtualFile) {
			final LocalVirtualFile localFile = (LocalVirtualFile) file;
			return localFile.getPgpEncryption().isEnabled();
		}
		return false;
	}

	/**
	 * Builds a PgpUploadTask that holds the executor along with the session, target, byte count
	 * and attributes, and calls schedule on it.
	 */
	private void runUploadHook(SessionContext sessionContext, VirtualFile target, long totalBytes,
			Map<String, Object> attributes) {
		final PgpUploadTask pgpUploadTask = new PgpUploadTask(context, sessionContext, target, totalBytes, attributes,
				executor);
		pgpUploadTask.schedule();
	}

	/**
	 * Each field is appended after its label from strings, using indexes 0, 3, 2, 1, 4 in turn.
	 * userName is followed by a single quote, and a closing brace ends the text.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(strings[0]).append(context);
		builder.append(strings[3]).append(userName).append('\'');
		builder.append(strings[2]).append(searchService);
		builder.append(strings[1]).append(searchIndex);
		builder.append(strings[4]).append(executor);
		builder.append('}');
		return builder.toString();
	}

	// XORs each char with a rotating key to restore the string table
	private static String decode(final char[] items) {
		// itemsCopy refers to the same array as items, so the argument is XORed in place.
		// Character i uses decodeKeys[i % 5], so index 6 uses decodeKeys[1]. The result is
		// interned, so equal strings share one instance.
		final char[] itemsCopy = items;
		for (int i = 0, len = itemsCopy.length; i < len; i++) {
			itemsCopy[i] ^= decodeKeys[i % decodeKeys.length];
		}
		return new String(itemsCopy).intern();
	}

	/**
	 * A one-character input has that character XORed with 0x47 before decode applies the key
	 * table. Inputs of any other length pass through unchanged.
	 */
	private static char[] charsOf(final String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x47;
		}
		return chars;
	}

	/**
	 * Must stay declared before strings: static fields initialize in textual order, and decode
	 * reads this array while strings is being built.
	 */
	private static final int[] decodeKeys = { 0x0c, 0x03, 0x18, 0x38, 0x47 };
	/**
	 * Built once during class initialization in index order; only toString reads these entries.
	 */
	private static final String[] strings = { decode(charsOf("")),//0
			decode(charsOf("")),//1
			decode(charsOf("")),//2
			decode(charsOf("")),//3
			decode(charsOf("")) //4
	};
}
