/*
 * Wires four kinds of parsed FTP commands on a connection to this object and answers them from the
 * virtual file store. A protocol event registers the shared codec set and binds TwoPartCommand,
 * PathCommand2, PathCommand3 and RenameCommand to this handler. Three handlers parse a path spec,
 * list the resolved directory recursively, filter the entries, and stream them line by line over a
 * server-to-client transfer, each with a different format. The PathCommand3 handler resolves one
 * file and sends its details in a single 250 reply. Every handler maps TransferException to 530
 * and other failures to 450, with two of them replying nothing on HandleException, and all mark
 * the command handled in a finally block.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.ftp.session.ConnectionType;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.NameFormat;
import com.elrorio.util.UnixFormat;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.io.LineInputStream;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class FtpRequestHandler extends FtpCommandBase implements TransferEventHandler, TwoPartCommandListener, FtpReplyHandler, RenameCommandVisitor, PathCommand2Handler {

  /**
   * Both values are handed to every LineInputStream built here, and listSuffix also separates the
   * parts of the PathCommand3 reply.
   */
  private static final String listPrefix;
  private static final String listSuffix;
  /**
   * Default per-instance format, used when the one-argument constructor is called.
   */
  protected static final FileInfoFormat unixFormat = new UnixFormat();
  /**
   * Used only by the RenameCommand listing.
   */
  protected static final FileInfoFormat nameFormat = new NameFormat();
  /**
   * Used by the PathCommand2 listing and the PathCommand3 detail reply, whatever format the
   * instance was built with.
   */
  protected static final FileInfoFormat detailFormat = new UnixFileInfoFormat();
  /**
   * One array shared by every instance and added to each connection by registerCodecs.
   */
  protected static final ReplyCodec[] codecs = new ReplyCodec[] {
    new TwoPartCommandCodec(), new ArgumentCommandCodec(), new TextCodec(), new OptionalPairCodec()
  };
  /**
   * Affects only the TwoPartCommand listing; the other handlers use the static formats.
   */
  private final FileInfoFormat format;

  /**
   * strings[1] opens the PathCommand3 reply and strings[0] closes it.
   */
  private static final String[] strings;

  public FtpRequestHandler(VirtualFileStore vfsRoot, FileInfoFormat format) {
    super(vfsRoot);
    // A null format fails here, so later listings never format with null.
    Assert.notNull(format);
    this.format = format;
  }

  public FtpRequestHandler(VirtualFileStore vfsRoot) {
    this(vfsRoot, unixFormat);
  }

  /**
   * Prepares a connection so that later commands of the four bound classes reach the handle,
   * handlePathCommand2, onReply and visit methods.
   */
  public void handle(ProtocolEvent e) {
    ConnectionContext context = e.getState();
    registerCodecs(context);
    bindHandlers(context);
  }

  /**
   * The secondary argument is the path spec, and the transfer is opened with path.directory as
   * given, whereas the other listing handlers pass the resolved file's getPath().
   */
  public void handle(TwoPartCommand command) {
      ConnectionContext context = command.getConnection();
      try {
          SessionContext session = getOperationContext(context);
          requireConnected(session);
          PathSpec path = PathSpec.parse(command.getSecondary());
          VirtualFile root = vfsRoot.resolveFile(session, path.directory);
          Collection files = vfsRoot.listRecursively(session, root);
          // The recursive listing is copied into a LinkedList, and only the filtered list is
          // formatted.
          List filtered = path.createFilter().filter(new LinkedList(files));

          LineInputStream in = new LineInputStream(new FileInfoLineReader(filtered, format), listPrefix, listSuffix);
          FtpTransferTask xfer = runOperation(context, ConnectionType.SERVER_CLIENT, path.directory);
          // The listener is given the store, the connection and the transfer task itself.
          xfer.startUpload(in, new TransferCompletionListener(vfsRoot, context, xfer));
      } catch (TransferException e) {
          reportError(context, 530);
      } catch (Throwable e) {
          reportError(context, 450);
      } finally {
          // Runs on success and on every failure path, so the command is always marked handled.
          command.setHandled();
      }
  }

  /**
   * Same flow as the TwoPartCommand handler, but the value argument is the spec, entries use
   * detailFormat, and HandleException produces no reply.
   */
  public void handlePathCommand2(PathCommand2 command) {
      ConnectionContext context = command.getConnection();
      try {
          SessionContext session = getOperationContext(context);
          requireConnected(session);
          
          PathSpec path = PathSpec.parse(command.getValue());
          VirtualFile dir = vfsRoot.resolveFile(session, path.directory);
          Collection files = vfsRoot.listRecursively(session, dir);
          List filtered = path.createFilter().filter(new LinkedList(files));
          
          LineInputStream in = new LineInputStream(new FileInfoLineReader(filtered, detailFormat), listPrefix, listSuffix);
          FtpTransferTask xfer = runOperation(context, ConnectionType.SERVER_CLIENT, dir.getPath());
          xfer.startUpload(in, new TransferCompletionListener(vfsRoot, context, xfer));
      } catch (TransferException e) {
          reportError(context, 530);
      } catch (HandleException e) {
          // no error reply for this case
      } catch (Throwable e) {
          reportError(context, 450);
      } finally {
          command.setHandled();
      }
  }

  public void onReply(PathCommand3 command) {
     ConnectionContext context = command.getConnection();
     try {
         SessionContext session = getOperationContext(context);
         requireConnected(session);

         String pathname = command.getPath();
         // An empty path means the session connection's current file; otherwise the path is
         // resolved against the store.
         VirtualFile file = pathname.length() > 0 ? vfsRoot.resolveFile(session, pathname) : session.connection.getCurrent();
         // Only the first listed entry is used; an empty listing makes next() throw
         // NoSuchElementException, which the Throwable catch turns into a 450 reply.
         FileInfo info = vfsRoot.listFiles(session, file).iterator().next();

         // The reply is built as strings[1] + name + listSuffix + detailed entry + listSuffix +
         // strings[0].
         StringBuffer result = new StringBuffer(strings[1]).append(info.getName());
         result.append(listSuffix).append(detailFormat.format(info));
         result.append(listSuffix).append(strings[0]);

         sendReply(context, 250, result.toString());
     } catch (TransferException e) {
         reportError(context, 530);
     } catch (Throwable e) {
         reportError(context, 450);
     } finally {
         command.setHandled();
     }
  }

  /**
   * Lists entries under the rename target path using nameFormat, with the transfer tagged by the
   * resolved root's path.
   */
  public void visit(RenameCommand cmd) {
      ConnectionContext context = cmd.getConnection();
      
      try {
          SessionContext session = getOperationContext(context);
          requireConnected(session);

          PathSpec path = PathSpec.parse(cmd.getToPath());
          VirtualFile root = vfsRoot.resolveFile(session, path.directory);
          Collection files = vfsRoot.listRecursively(session, root);
          List filtered = path.createFilter().filter(new LinkedList(files));
          
          LineInputStream in = new LineInputStream(new FileInfoLineReader(filtered, nameFormat), listPrefix, listSuffix);
          FtpTransferTask xfer = runOperation(context, ConnectionType.SERVER_CLIENT, root.getPath());
          xfer.startUpload(in, new TransferCompletionListener(vfsRoot, context, xfer));
      } catch (TransferException e) {
          reportError(context, 530);
      } catch (HandleException e) {
          // no error reply for this case
      } catch (Throwable e) {
          reportError(context, 450);
      } finally {
          cmd.setHandled();
      }
  }
  
  /**
   * Protected so a subclass can register a different codec set.
   */
  protected void registerCodecs(ConnectionContext context) {
    addTransfers(context, codecs);
  }

  /**
   * Each binding routes that command class to this instance.
   */
  protected void bindHandlers(ConnectionContext context) {
    context.bind(TwoPartCommand.class, this);
    context.bind(PathCommand2.class, this);
    context.bind(PathCommand3.class, this);
    context.bind(RenameCommand.class, this);
  }
  
  /**
   * Only a one-character input has its char XORed with 0x53; longer inputs pass through unchanged
   * to decodeString.
   */
  private static char[] xorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1)
          chars[0] ^= 0x53;
      return chars;
  }
  
  // reverses the XOR encoding of the string constants
  private static String decodeString(char[] data)
  {
      int size = data.length;
      char[] key = {0x0039,0x007E,0x007D,0x0057,0x0053};
      for(int i = 0; i < size; i++) {
          // The five-entry key is cycled by index, so position 6 uses key[1], and the array is
          // changed in place.
          data[i] ^= key[i % key.length];
      }
      // Interning makes equal decoded values share one String instance.
      return new String(data).intern();
  }

  /**
   * Runs once at class load, before any handler can read the list strings.
   */
  static
  {
      String[] s = new String[2];
      listPrefix = decodeString(xorChars(""));
      listSuffix = decodeString(xorChars(""));
      s[0] = decodeString(xorChars(""));
      s[1] = decodeString(xorChars(""));
      strings = s;
  }
}
