package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.scp.CommandLine;
import com.elrorio.inet.scp.CommandOption;
import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.ssh.ChannelConnection2;
import com.elrorio.inet.ssh.impl.v2.services.CommandLineExecutor;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;

import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScpCommandExecutor implements CommandLineExecutor {

    private final CommandLine.Formatter formatter;
    private final DataCodec<Message> messageCodec;
    private final VirtualFileStore fileSystemProvider;
    private final ExecutorService executor;
    private final int maxTransfers;
    private final Logger logger;

    private final static String readPrefix  = decodeString(toXorChars(""));

    private final static String writePrefix = decodeString(toXorChars(""));

    private static final String []strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public ScpCommandExecutor(
            CommandLine.Formatter formatter,
            DataCodec<Message> messageCodec,
            VirtualFileStore fileSystemProvider,
            ExecutorService executor,
            int maxTransfers) {
        Assert.notNull(formatter);
        this.formatter = formatter;
        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
        Assert.notNull(fileSystemProvider);
        this.fileSystemProvider = fileSystemProvider;
        Assert.notNull(executor);
        this.executor = executor;
        Assert.greater(maxTransfers, 0L,
                strings[2]);
        this.maxTransfers = maxTransfers;

        logger = Logger.getLogger(strings[3]);
    }

    public void execute(String command, ConnectionContext context, Channel channel) throws ExecutionException {
        logCommand(command);
        try {
            CommandLine commandLine = parseCommand(command);
            ScpConnection connection = new ScpConnection(new ChannelConnection2(channel), messageCodec);
            ScpTransfer transfer = createTransfer(commandLine, connection, context);

            this.executor.submit(new CommandTask(this, transfer, channel));
        } catch (Exception e) {
            logError(e);
            throw new ExecutionException(e);
        }
    }

    private CommandLine parseCommand(String command) throws Exception {
        return formatter.parse(command);
    }

    private ScpTransfer createTransfer(CommandLine commandLine, ScpConnection connection, ConnectionContext context)
            throws Exception {
        if (CommandOption.READ.in(commandLine)) {
            return CommandOption.RECURSIVE.in(commandLine) ? createRecursiveDownload(commandLine, context, connection) :
                    createDownload(commandLine, context, connection);
        }
        if (CommandOption.WRITE.in(commandLine)) {
            return CommandOption.RECURSIVE.in(commandLine) ? createRecursiveUpload(commandLine, context, connection) :
                    createUpload(commandLine, context, connection);
        }
        throw new Exception(strings[5] + commandLine);
    }

    private ScpTransfer createRecursiveDownload(CommandLine commandLine, ConnectionContext context,
                                                ScpConnection connection)
            throws Exception {
        SessionContext sessionContext = resolveFileSystem(context, connection);
        boolean preserveFileAttributes = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(commandLine);

        return new DirectoryUploadOperation(connection, fileSystemProvider, sessionContext,
                commandLine.path,
                preserveFileAttributes,
                readPrefix,
                writePrefix,
                maxTransfers);
    }

    private ScpTransfer createDownload(CommandLine commandLine, ConnectionContext context, ScpConnection connection)
            throws Exception {
        SessionContext sessionContext = resolveFileSystem(context, connection);
        boolean preserveFileAttributes = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(commandLine);

        return new FileUploadOperation(connection, fileSystemProvider, sessionContext,
                commandLine.path,
                preserveFileAttributes,
                writePrefix,
                maxTransfers);
    }

    private ScpTransfer createRecursiveUpload(CommandLine commandLine, ConnectionContext context, ScpConnection connection)
            throws Exception {
        SessionContext sessionContext = resolveFileSystem(context, connection);
        boolean preserveFileAttributes = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(commandLine);

        return new DirectoryDownloadOperation(connection, fileSystemProvider, sessionContext,
                commandLine.path,
                preserveFileAttributes,
                maxTransfers);
    }

    private ScpTransfer createUpload(CommandLine commandLine, ConnectionContext context, ScpConnection connection)
            throws Exception {
        SessionContext sessionContext = resolveFileSystem(context, connection);
        boolean preserveFileAttributes = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(commandLine);

        return new FileDownloadOperation(connection, fileSystemProvider, sessionContext,
                commandLine.path,
                preserveFileAttributes,
                maxTransfers);
    }

    private SessionContext resolveFileSystem(ConnectionContext context, ScpConnection connection) throws Exception {
        SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(context);
        fileSystemProvider.close(sessionContext);
        return sessionContext;
    }

    private void logCommand(String command) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[0] + command);
        }
    }

    private void logError(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[4], e);
        }
    }

    void logFailure(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[1], e);
        }
    }


    private static char[]toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0]^= (char)'[';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch;
            switch (i % 5) {
                case 0:
                    ch = (char)'|';
                    break;
                case 1:
                    ch = (char)'\u000b';
                    break;
                case 2:
                    ch = (char)'Y';
                    break;
                case 3:
                    ch = (char)'\u0005';
                    break;
                default:
                    ch = (char)'[';
            }
            chars[i]^= ch;
        }
        return new String(chars).intern();
    }
}
