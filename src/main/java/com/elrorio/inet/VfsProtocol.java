/*
 * Server-side protocol that turns each message on an async connection into a virtual file store
 * operation and answers with an OK, data or error-code message. process double-dispatches the
 * message into one of the handle or visit overloads. Every overload except the greeting and quit
 * first fetches the per-connection SessionContext kept in OperationContextHolder. The IntOperation
 * greeting creates that context, and most file operations also need an account on it. A streaming
 * read or write is kept as a per-connection operation, a new transfer is refused while either
 * exists, and close tears both down before closing the connection.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.ConnectionListener;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileAccessException;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileNotFoundException;
import com.elrorio.inet.vfs.VirtualFileStateException;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.AsyncMessageConnectionImpl;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ServerProtocol;
import com.elrorio.util.net.SyncRawConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VfsProtocol implements ServerProtocol<Message2>, IntOperationVisitor, ConnectionClosedHandler, AsyncMessageHandler2, AsyncRequestHandler3, ResponseVisitor2, StringMessageHandler, ProtocolHandler, ConnectionVisitor, AsyncMessageHandler, AsyncPairHandler, FlagOperationVisitor, AsyncRequestHandler, AsyncRequestHandler2, FileProtocolHandler, NamedLengthVisitor, AsyncHandler, ByteMessageHandler, MessageVisitor {
   private static final int BUFFER_MULTIPLIER = 8;
   /**
    * Sent back inside the IntMessage reply to the greeting; the constructor does no range check on
    * it.
    */
   private final int maxPending;
   /**
    * Protects a connection when the session enters secure mode and unprotects it when the session
    * leaves.
    */
   private final ConnectionGuard<AsyncMessageConnectionImpl<Message2>> connectionGuard;
   /**
    * Notified when a connection is created and when it is closed; a FileSystemException from
    * onConnect makes createConnection fail.
    */
   private final ConnectionListener sessionManager;
   /**
    * Used only to set the password in response to a PairMessage.
    */
   private final CredentialsUpdater fileSystem;
   /**
    * Backs every file operation: resolving, listing, reading, renaming, and opening transfer
    * streams.
    */
   private final VirtualFileStore virtualFileSystem;
   /**
    * Shared by every async connection this protocol creates and by every UploadTask.
    */
   private final ExecutorService executor;
   private final Logger logger;
   /**
    * Multiplied by 8 to size the stream buffers, and passed unchanged to UploadTask.
    */
   private int bufferFactor;
   public static int listLimit;
   /**
    * Format strings and messages for logging; index 1 names the logger, and the other indices are
    * used by the log helpers below.
    */
   private static final String[] logFormats = {decode(toChars("")),
         decode(toChars("")),
         decode(toChars("")), decode(toChars("")),
         decode(toChars("")),
         decode(toChars("")),
         decode(toChars("")),
         decode(toChars(""))};

   /**
    * Each collaborator must be non-null; maxPending and bufferFactor are stored as given.
    */
   public VfsProtocol(int maxPending, ConnectionGuard<AsyncMessageConnectionImpl<Message2>> connectionGuard, ConnectionListener sessionManager, CredentialsUpdater fileSystem, VirtualFileStore virtualFileSystem, ExecutorService executor, int bufferFactor) {
      this.maxPending = maxPending;
      Assert.notNull(connectionGuard);
      this.connectionGuard = connectionGuard;
      Assert.notNull(sessionManager);
      this.sessionManager = sessionManager;
      Assert.notNull(fileSystem);
      this.fileSystem = fileSystem;
      Assert.notNull(virtualFileSystem);
      this.virtualFileSystem = virtualFileSystem;
      Assert.notNull(executor);
      this.executor = executor;
      this.bufferFactor = bufferFactor;
      this.logger = Logger.getLogger(logFormats[1]);
   }

   /**
    * Wraps the raw connection in an async connection that uses MessageCodec3 and the shared
    * executor, then registers it with the session manager. A FileSystemException from registration
    * is logged at FINE, and any other failure is logged at WARNING. Both are rethrown as
    * OperationException.
    */
   public AsyncMessageConnection<Message2> createConnection(SyncRawConnection connection) throws ServerProtocol.OperationException {
      try {
         AsyncMessageConnectionImpl<Message2> asyncConnection = new AsyncMessageConnectionImpl<Message2>(connection, new MessageCodec3(), executor);
         sessionManager.onConnect(asyncConnection);
         return asyncConnection;
      } catch (FileSystemException e) {
         logConnectionClosed(connection);
         throw new ServerProtocol.OperationException(e);
      } catch (Exception e) {
         logError(connection, e);
         throw new ServerProtocol.OperationException(e);
      }
   }

   /**
    * Logs the message, then casts it to ConnectionHandler so that the message selects the matching
    * overload on this object. A message of any other type, or an exception that escapes the
    * handler, is logged and closes the connection.
    */
   public void process(Message2 message, AsyncMessageConnection<Message2> connection) {
      logReceived(connection, message);

      try {
         ((ConnectionHandler)message).handle(this, connection);
      } catch (Exception e) {
         logSendFailure(connection, message, e);
         close(connection);
      }

   }

   /**
    * An idle connection is closed unless a read operation is still registered. An open write
    * operation alone does not keep the connection open.
    */
   public void onConnectionIdle(AsyncMessageConnection<Message2> connection) {
      if(!hasReadOperation(connection)) {
         close(connection);
      }

   }

   /**
    * Order: cancel any read task, close any writer, close the connection, then tell the session
    * manager. The transfer objects are released before the connection goes away.
    */
   public void close(AsyncMessageConnection<Message2> connection) {
      stopReading(connection);
      stopWriting(connection);
      connection.close();
      sessionManager.onDisconnect(connection);
   }

   /**
    * Greeting. A second greeting on the same connection fails in ensureNoContext with a protocol
    * error. The reply carrying maxPending is sent before the context is stored.
    */
   public void visit(IntOperation message, AsyncMessageConnection<Message2> connection) {
      try {
         ensureNoContext(connection);
         send(new IntMessage(maxPending), connection);
         createContext(connection);
      } catch (Exception e) {
         handleError(e, connection);
      }

   }

   /**
    * Quit closes the connection without sending a reply.
    */
   public void onCloseRequested(QuitOperation message, AsyncMessageConnection<Message2> connection) {
      close(connection);
   }

   /**
    * Enters secure mode. This needs a context that is not already in secure mode, so a repeated
    * request becomes a protocol error.
    */
   public void handle(DispatchHandler message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         requireUnlocked(context);
         // The OK reply is written before the guard protects the connection and before the flags
         // change.
         sendOk(connection);
         connectionGuard.protect((AsyncMessageConnectionImpl<Message2>)connection);
         context.secureMode = true;
         context.trusted = true;
      } catch (Exception e) {
         handleError(e, connection);
      }

   }

   /**
    * Leaves secure mode. This is only valid while secure mode is on; otherwise requireLocked
    * raises a protocol error.
    */
   public void handle(ProbeMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         requireLocked(context);
         sendOk(connection);
         connectionGuard.unprotect((AsyncMessageConnectionImpl<Message2>)connection);
         context.secureMode = false;
         context.trusted = false;
      } catch (Exception e) {
         handleError(e, connection);
      }

   }

   /**
    * Sets credentials. The session is cleared before setPassword runs, whether or not that call
    * then succeeds.
    */
   public void visit(PairMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         context.clearSession();
         this.fileSystem.setPassword(context, message.name, message.value);
         this.sendOk(connection);
      } catch (VirtualFileAccessException e) {
         this.sendErrorCode(FileProtocolError.NOT_AUTHENTICATED, connection);
      } catch (VirtualFileStateException e) {
         this.sendErrorCode(FileProtocolError.SECURED_CONNECTION_REQUIRED, connection);
      } catch (VirtualFileNotFoundException e) {
         this.sendErrorCode(FileProtocolError.RESET_PASSWORD_REQUIRED, connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Resolves one path and replies with its metadata as a single entry built by toFileEntry.
    */
   public void handle(NamedMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         VirtualFile file = this.virtualFileSystem.resolveFile(context, message.name);
         EntryMessage response = new EntryMessage(this.toFileEntry(file.getFileInfo()));
         this.send(response, connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Reads the whole file into memory and sends it as one BytesResponse. Unlike the streaming
    * read, this path does not call ensureIdle.
    */
   public void handle(PathRequest message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         byte[] bytes = this.virtualFileSystem.readFileBytes(context, message.path);
         BytesResponse response = new BytesResponse(bytes);
         this.send(response, connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Lists the directory named by the text and replies with the converted entries.
    */
   public void visit(TextMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         List files = this.toFileInfoList(this.virtualFileSystem.listDirectory(context, message.text));
         ListMessage response = new ListMessage(files);
         this.send(response, connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Creates a directory at the path carried in the command field, then replies OK.
    */
   public void handle(CommandOperation message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         this.virtualFileSystem.createDirectory(context, message.command);
         this.sendOk(connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Resolves the name against the value through the store and replies with the resulting path as
    * a string.
    */
   public void handle(StringPairMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         VirtualFile response = this.virtualFileSystem.resolveFileInParent(context, message.name, message.value);
         this.send(new StringMessage(response.getPath()), connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Sets the hidden attribute of the path to the message flag, then replies OK.
    */
   public void visit(FlaggedStringMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         this.virtualFileSystem.setHidden(context, message.text, message.flag);
         this.sendOk(connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Renames the path given by name to value, then replies OK.
    */
   public void handle(NamedValueOperation message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         this.virtualFileSystem.rename(context, message.name, message.value);
         this.sendOk(connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Sets the timestamp of the named path, then replies OK.
    */
   public void handle(NamedLongMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         this.virtualFileSystem.setTime(context, message.name, message.timestamp);
         this.sendOk(connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Starts a streaming download. The file is resolved and its stream opened before OK is sent, so
    * a failure to open produces an error code and never an OK. After the OK, an UploadTask sends
    * the data.
    */
   public void handle(TimedMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         this.ensureIdle(connection);
         VirtualFile file = this.virtualFileSystem.resolveFile(context, message.target);
         InputStream in = this.virtualFileSystem.openInputStreamFor(context, file, message.timestamp);
         this.sendOk(connection);
         this.startReading(connection, context, file, in);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Starts an upload. An output stream is opened for the declared length before OK is sent, and
    * the resulting writer is stored so that later DataMessages can feed it.
    */
   public void visit(NamedLength message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         this.ensureIdle(connection);
         VirtualFile file = this.virtualFileSystem.resolveFile(context, message.name);
         OutputStream out = this.virtualFileSystem.openOutputStreamFor(context, file, message.length);
         this.sendOk(connection);
         this.startWriting(connection, context, file, out);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Appends a chunk to the active writer. Without a preceding upload start, this is a protocol
    * error. A successful write sends no reply, and only a failure produces an error code.
    */
   public void handle(DataMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         this.requireWriteOperation(connection);
         ((VfsFileWriter)OperationContextHolder.WRITE_OPERATION.get(connection)).write(message.data, message.length);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Ends the upload. The writer is removed and closed before OK is sent.
    */
   public void visit(ConstantMessage message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         this.requireWriteOperation(connection);
         this.stopWriting(connection);
         this.sendOk(connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Cancels the running download without sending a reply; the request is accepted even when
    * nothing is being read.
    */
   public void handle(CloseRequest message, AsyncMessageConnection<Message2> connection) {
      try {
         SessionContext context = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(connection);
         requireContext(context);
         this.requireAuthenticated(context);
         this.stopReading(connection);
      } catch (Exception e) {
         this.handleError(e, connection);
      }

   }

   /**
    * Rethrows the exception so that the first matching catch picks the error code, which makes
    * catch order significant. For example, a NotAuthenticatedException from requireAuthenticated
    * becomes a NOT_AUTHENTICATED reply. Every case logs a warning and replies; none of them closes
    * the connection.
    */
   private void handleError(Exception e, AsyncMessageConnection<Message2> connection) {
      try {
         throw e;
      } catch (ProtocolViolationException protocolViolation) {
         this.logWarning(e);
         this.sendErrorCode(FileProtocolError.PROTOCOL_ERROR, connection);
      } catch (NotAuthenticatedException notAuthenticated) {
         this.logWarning(e);
         this.sendErrorCode(FileProtocolError.NOT_AUTHENTICATED, connection);
      } catch (VirtualFileAccessException2 invalidPath) {
         this.logWarning(e);
         this.sendErrorCode(FileProtocolError.INVALID_PATH, connection);
      } catch (VirtualFileIOException noPermissions) {
         this.logWarning(e);
         this.sendErrorCode(FileProtocolError.NO_PERMISSIONS, connection);
      } catch (IOException ioError) {
         this.logWarning(e);
         this.sendErrorCode(FileProtocolError.IO_ERROR, connection);
      } catch (Exception other) {
         this.logWarning(e);
         this.sendErrorCode(FileProtocolError.INTERNAL_ERROR, connection);
      }

   }

   /**
    * An OK reply is an EmptyMessage.
    */
   private void sendOk(AsyncMessageConnection<Message2> connection) {
      this.send(new EmptyMessage(), connection);
   }

   /**
    * The error travels as the enum constant's name; for example, FileProtocolError.IO_ERROR is
    * sent as the text IO_ERROR.
    */
   private void sendErrorCode(FileProtocolError action, AsyncMessageConnection<Message2> connection) {
      NameMessage message = new NameMessage(action.name());
      this.send(message, connection);
   }

   /**
    * A failed write is logged and closes the connection instead of propagating, so callers carry
    * on after send even when the connection is gone.
    */
   private void send(Message2 message, AsyncMessageConnection<Message2> connection) {
      try {
         this.logSent(connection, message);
         connection.write(message);
      } catch (Exception e) {
         this.logWriteError(e);
         this.close(connection);
      }

   }

   /**
    * A stored context means the greeting already happened.
    */
   private void ensureNoContext(AsyncMessageConnection<Message2> connection) throws ProtocolViolationException {
      if(OperationContextHolder.OPERATION_CONTEXT.get(connection) != null) {
         throw new ProtocolViolationException(null);
      }
   }

   /**
    * The session is built from the connection's local and remote addresses and passed to the
    * store's close before it is stored. From then on, requireContext passes for this connection.
    */
   private void createContext(AsyncMessageConnection<Message2> connection) throws Exception {
      SessionContext context = new SessionContext(connection.getLocalAddress(), connection.getRemoteAddress());
      this.virtualFileSystem.close(context);
      OperationContextHolder.OPERATION_CONTEXT.set(connection, context);
   }

   /**
    * The context is null until the greeting has created it.
    */
   private void requireContext(SessionContext context) throws ProtocolViolationException {
      if(context == null) {
         throw new ProtocolViolationException(null);
      }
   }

   /**
    * secureMode is set by DispatchHandler and cleared by ProbeMessage.
    */
   private void requireUnlocked(SessionContext context) throws ProtocolViolationException {
      if(context.secureMode) {
         throw new ProtocolViolationException(null);
      }
   }

   private void requireLocked(SessionContext context) throws ProtocolViolationException {
      if(!context.secureMode) {
         throw new ProtocolViolationException(null);
      }
   }

   /**
    * The context counts as authenticated once its account is non-null; handleError maps the
    * resulting exception to NOT_AUTHENTICATED.
    */
   private void requireAuthenticated(SessionContext context) throws NotAuthenticatedException {
      if(context.account == null) {
         throw new NotAuthenticatedException(null);
      }
   }

   private boolean hasReadOperation(AsyncMessageConnection<Message2> connection) {
      return OperationContextHolder.READ_OPERATION.get(connection) != null;
   }

   /**
    * Either a registered read or a registered write blocks a new transfer, so each connection
    * carries at most one stream at a time.
    */
   private void ensureIdle(AsyncMessageConnection<Message2> connection) throws ProtocolViolationException {
      if(OperationContextHolder.READ_OPERATION.get(connection) != null || OperationContextHolder.WRITE_OPERATION.get(connection) != null) {
         throw new ProtocolViolationException(null);
      }
   }

   private void requireWriteOperation(AsyncMessageConnection<Message2> connection) throws ProtocolViolationException {
      if(OperationContextHolder.WRITE_OPERATION.get(connection) == null) {
         throw new ProtocolViolationException(null);
      }
   }

   /**
    * Entries are converted with toFileEntry, and the linked list keeps the iteration order of the
    * store's listing.
    */
   private List<FileEntry2> toFileInfoList(Collection<FileInfo> files) throws Exception {
      int filesLimit = listLimit;
      List result = CollectionTools.newLinkedList();
      Iterator<FileInfo> iterator = files.iterator();

      while(iterator.hasNext()) {
         FileInfo info = iterator.next();
         result.add(this.toFileEntry(info));
         if(filesLimit != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Type code 100 maps to DIRECTORY, and every other code is reported as FILE.
    */
   private FileEntry2 toFileEntry(FileInfo info) {
      EntryType type = info.getType() == 100?EntryType.DIRECTORY:EntryType.FILE;
      return new FileEntry2(info.getName(), type, info.isReadable(), info.isWritable(), info.getLength(), info.getModificationTime());
   }

   /**
    * The buffer size is bufferFactor * 8; a factor of 512 gives a 4096-byte buffer. The task is
    * registered in READ_OPERATION before it starts, so stopReading and the idle check can find it
    * from the moment it runs.
    */
   private void startReading(AsyncMessageConnection<Message2> connection, SessionContext session, VirtualFile file, InputStream in) {
      int bufferSize = this.bufferFactor * 8;
      BufferedInputStream bufferedIn = new BufferedInputStream(in, bufferSize);
      UploadTask task = new UploadTask(connection, this.virtualFileSystem, session, file, bufferedIn, session.account, this.executor, this.bufferFactor);
      OperationContextHolder.READ_OPERATION.set(connection, task);
      task.start();
   }

   /**
    * clear returns the removed task, or null when there is none, in which case nothing is
    * cancelled.
    */
   private void stopReading(Connection connection) {
      UploadTask task = (UploadTask)OperationContextHolder.READ_OPERATION.clear(connection);
      if(task != null) {
         task.cancel();
      }

   }

   /**
    * Uses the same bufferFactor * 8 buffer size. The writer does nothing until a DataMessage calls
    * write.
    */
   private void startWriting(Connection connection, SessionContext session, VirtualFile file, OutputStream out) {
      int bufferSize = this.bufferFactor * 8;
      BufferedOutputStream bufferedOut = new BufferedOutputStream(out, bufferSize);
      VfsFileWriter writer = new VfsFileWriter(this.virtualFileSystem, session, file, bufferedOut, session.account);
      OperationContextHolder.WRITE_OPERATION.set(connection, writer);
   }

   /**
    * The entry is cleared before close, so a second call finds null and each writer is closed at
    * most once.
    */
   private void stopWriting(Connection connection) {
      VfsFileWriter writer = (VfsFileWriter)OperationContextHolder.WRITE_OPERATION.clear(connection);
      if(writer != null) {
         writer.close();
      }

   }

   /**
    * Each log helper checks the level first, so String.format runs only when the record will be
    * written.
    */
   private void logConnectionClosed(Connection connection) {
      if(this.logger.isLoggable(Level.FINE)) {
         this.logger.log(Level.FINE, String.format(logFormats[0], new Object[]{connection.getRemoteAddress(), connection.getLocalAddress()}));
      }

   }

   private void logError(Connection connection, Throwable message) {
      if(this.logger.isLoggable(Level.WARNING)) {
         this.logger.log(Level.WARNING, String.format(logFormats[6], new Object[]{connection.getLocalAddress(), connection.getRemoteAddress()}), message);
      }

   }

   private void logReceived(Connection connection, Message2 message) {
      if(this.logger.isLoggable(Level.FINER)) {
         this.logger.log(Level.FINER, String.format(logFormats[7], new Object[]{connection.getLocalAddress(), connection.getRemoteAddress(), message}));
      }

   }

   private void logSendFailure(Connection connection, Message2 message, Exception e) {
      if(this.logger.isLoggable(Level.WARNING)) {
         this.logger.log(Level.WARNING, String.format(logFormats[4], new Object[]{connection.getLocalAddress(), connection.getRemoteAddress(), message}), e);
      }

   }

   private void logSent(Connection connection, Message2 message) {
      if(this.logger.isLoggable(Level.FINER)) {
         this.logger.log(Level.FINER, String.format(logFormats[5], new Object[]{connection.getLocalAddress(), connection.getRemoteAddress(), message}));
      }

   }

   private void logWriteError(Exception message) {
      if(this.logger.isLoggable(Level.WARNING)) {
         this.logger.log(Level.WARNING, logFormats[2], message);
      }

   }

   private void logWarning(Exception message) {
      if(this.logger.isLoggable(Level.WARNING)) {
         this.logger.log(Level.WARNING, logFormats[3], message);
      }

   }

   /**
    * A one-character input has its character flipped with a fixed mask, and other lengths are
    * returned unchanged before decode applies its key.
    */
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 0x62;
      }

      return chars;
   }

   // Decodes the masked string constants with a repeating five-value XOR key.
   private static String decode(char[] chars) {
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
         case 0:
            key = 88;
            break;
         case 1:
            key = 16;
            break;
         case 2:
            key = 58;
            break;
         case 3:
            key = 28;
            break;
         default:
            key = 98;
         }

         chars[index] = (char)(chars[index] ^ key);
      }

      return new String(chars).intern();
   }
}
