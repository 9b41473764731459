/*
 * Runs an interactive command-line client for a remote file store: it parses options, connects,
 * then reads commands from standard input and carries each one out until a plain command ends the
 * loop. Each input is decoded by MessageCodec2 over the codecs table into a VisitableMessage,
 * whose accept calls back into one of the visitor or handler methods this class implements. Those
 * methods call the FileTransferClient (list, delete, inspect, touch, rename, upload, download) or
 * the local file system and print results through the Resources bundle. A failing command prints
 * its error and the loop continues; the done flag is the only way out.
 */
package com.elrorio.inet;

import com.elrorio.util.ByteFormat;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.TimeSpan;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.log.LogManagerTools;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncMessageConnectionImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class ConsoleApp implements PlainVisitor, ResponseListener, NullMessageVisitor, ResultVisitor, 
                                   StringMessageVisitor, ResponseVisitor, ResponseHandler, 
                                   StringFlagVisitor, TextMessageVisitor, MessageVisitor2, 
                                   CopyHandler, StringPairVisitor, ClientListener {

    /**
     * Line separator handed to every command codec and to the MessageCodec2 that reads standard
     * input.
     */
    private static final String NEWLINE = "\n";
    private final ClientConfig config;
    private final FileTransferClient store;
    /**
     * Maps command keywords to the codec that parses that command's arguments; several keys share
     * a codec type, for example three use NullMessageCodec. The map is passed with NEWLINE to
     * MessageCodec2 in the constructor.
     */
    private static final Map<String, DataCodec<VisitableMessage>> codecs = (Map)
        CollectionTools.map(
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new NullMessageCodec(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new NullMessageCodec(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new NullMessageCodec(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new RequestCodec(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new TextMessageCodec2(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new StringMessageCodec(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new TextCodec(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new TextCodec2(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new NameCodec(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new PathCodec2(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new QuotedPairCodec(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new QuotedPairMessageCodec(NEWLINE)),
            Pair.pair(xorDecode(toXorChars("")), (DataCodec) new PairDataCodec(NEWLINE))
        );
    private final CodecMessageReader input;
    /**
     * 1024 * 64 = 65536 bytes, the buffer size for the local file streams in upload and download.
     */
    private static final int BUFFER_SIZE = 1024 * 64;
    /**
     * Set only by visit(PlainVisitable) and checked by loop before each prompt.
     */
    private boolean done;
    private final Resources messages;

    /**
     * Options are parsed before the log manager is set up, so a parse failure throws before
     * logging is configured; System.exit(0) then ends the process after run returns, even if other
     * threads remain.
     */
    public static void main(String[] args) throws Exception {
        ClientConfig config = ClientConfig.parse(args);
        LogManagerTools.initLogManager(new FileSource(encodedStrings[12]));
        new ConsoleApp(config).run();
        System.exit(0);
    }

    public ConsoleApp(ClientConfig config) throws Exception {
        boolean debugging = AbstractEvent.debug;
        this.config = config;
        // The useSsl option selects which connection factory is used; the socket factory gets null
        // for both of its arguments.
        ConnectionFactory connFactory =
            this.config.useSsl ? new UdtConnectionFactory() : new SocketConnectionFactory(null, null);
        ConnectionGuard connectionGuard = createTransport();
        // Bundles the factory, the wire codec, the guard, a fresh session from the config, no
        // protection, a cached pool of daemon threads and a value of 128 * 1024 = 131072 into one
        // connection setup.
        ConnectionConfig connConfig =
            new ConnectionConfig(connFactory, new MessageCodec3(), 1, connectionGuard, this.config.newSession(),
                ProtectionLevel.NO_PROTECTION,
                Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(encodedStrings[1])), 128 * 1024,
                Logger.getLogger(encodedStrings[3]));
        ConnectionDescriptor remote = this.config.toDescriptor();
        store = new ConnectionClient2(connConfig, remote);

        // Commands come from System.in and are turned into messages by MessageCodec2 using the
        // codecs map.
        input = new CodecMessageReader(System.in, new MessageCodec2(codecs, NEWLINE));
        messages = new Resources(encodedStrings[2]);
        if (debugging) {
            AbstractEvent.switched = !AbstractEvent.switched;
        }
    }

    /**
     * Ends the command loop after the current iteration; run then prints the goodbye text and
     * disconnects.
     */
    public void visit(PlainVisitable command) {
        done = true;
    }

    public void onResponse(ResponseBody response) {
        System.out.println(messages.getString(encodedStrings[14]));
    }

    public void visit(NullMessage message) {
        System.out.println(messages.getString(encodedStrings[13]));
    }

    public void visit(DefaultRecord message) {
        System.out.println(messages.getString(encodedStrings[8]));
    }

    /**
     * Lists a local directory: listFiles returns null when the path is not a readable directory,
     * and then nothing is printed. Otherwise entries are sorted by FileNameComparator and printed
     * with formatFile.
     */
    public void visit(StringMessage2 message) {
        boolean debugging = AbstractEvent.debug;
        File root = new File(message.text);
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new FileNameComparator(null));
        for (File file : files) {
            System.out.println(formatFile(file));
            if (debugging) {
                break;
            }
        }
    }

    /**
     * Fetches the entries under the given remote path, sorts them with PriorityComparator and
     * prints each with formatEntry; any failure goes to reportError so the loop keeps running.
     */
    public void handle(TextMessage2 message) {
        boolean debugging = AbstractEvent.debug;
        try {
            List<FileEntry2> list = store.listFiles(message.text);
            Collections.sort(list, new PriorityComparator());
            for (FileEntry2 entry : list) {
                System.out.println(formatEntry(entry));
                if (debugging) {
                    break;
                }
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Deletes one remote file; like the other command handlers it reports failures instead of
     * throwing them.
     */
    public void process(TextCommand command) {
        try {
            store.deleteFile(command.text);
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Deletes a remote directory, passing the request's flag as the second argument to
     * deleteDirectory.
     */
    public void visit(FlaggedValue request) {
        try {
            store.deleteDirectory(request.name, request.flag);
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Prints one remote entry in the same layout the listings use.
     */
    public void visit(TextMessage3 message) {
        try {
            FileEntry2 entry = store.getFileInfo(message.text);
            System.out.println(formatEntry(entry));
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Sets the remote timestamp of the named file to the local clock at the moment the command
     * runs.
     */
    public void visit(NamedMessage2 message) {
        try {
            store.setTimestamp(message.value, System.currentTimeMillis());
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Renames on the server from source to target.
     */
    public void handleCopy(PathPairRequest request) {
        try {
            store.rename(request.source, request.target);
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Uploads local file first to remote path second from offset 0. The timer starts after the
     * file is opened, so the elapsed time covers only the upload, and the size shown is the local
     * file length. The finally closes the stream on every path; in is still null if opening the
     * file fails.
     */
    public void visit(StringPair message) {
        BufferedInputStream in = null;
        try {
            File file = new File(message.first);
            in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            TimeSpan timer = new TimeSpan();
            store.upload(in, message.second, 0, new NoOpProgressListener());
            System.out.println(messages
                .getString(encodedStrings[11], ByteFormat.format(file.length()), timer.getElapsedMillis()));
        } catch (Exception e) {
            reportError(e);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Downloads remote name into local file label from offset 0; the FileOutputStream creates or
     * truncates the local file before the transfer starts, and the stream is closed in the finally
     * on every path.
     */
    public void handle(StringPairRecord record) {
        BufferedOutputStream out = null;
        try {
            File outFile = new File(record.label);
            out = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER_SIZE);
            TimeSpan timer = new TimeSpan();
            store.download(record.name, 0, out, new NoOpProgressListener());
            System.out.println(messages.getString(encodedStrings[9], ByteFormat.format(outFile.length()),
                timer.getElapsedMillis()));
        } catch (Exception e) {
            reportError(e);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Connects before the loop, so an exception from connect propagates to main without any
     * command being read; the goodbye text and disconnect follow only a normal loop exit.
     */
    private void run() throws Exception {
        String preConnectMsg = messages.getString(encodedStrings[6], config.host, config.port);
        System.out.println(preConnectMsg);

        store.connect();

        String postConnectMsg = messages.getString(encodedStrings[4], config.host, config.port);
        System.out.println(postConnectMsg);
        loop();

        String byeMsg = messages.getString(encodedStrings[5]);
        System.out.println(byeMsg);
        store.disconnect();
    }

    /**
     * Each iteration prompts, reads one message and dispatches it; accept calls the matching
     * method on this object, which may set done.
     */
    private void loop() throws Exception {
        while (!done) {
            prompt();
            VisitableMessage message = input.read();
            message.accept(this);
        }
    }

    private void prompt() {
        System.out.print(messages.getString(encodedStrings[10]));
    }

    /**
     * Uses the same pattern as formatFile; directory, readable and writable are passed as 0 for
     * true and 1 for false, so a readable, non-writable file gives 1, 0, 1.
     */
    private String formatEntry(FileEntry2 entry) {
        return messages.getString(encodedStrings[7], entry.name, entry.isDirectory() ? 0 : 1,
            entry.readable ? 0 : 1, entry.writable ? 0 : 1, ByteFormat.format(entry.size),
            new Date(entry.modified));
    }

    private String formatFile(File file) {
        return messages.getString(encodedStrings[7], file.getName(), file.isDirectory() ? 0 : 1,
            file.canRead() ? 0 : 1, file.canWrite() ? 0 : 1, ByteFormat.format(file.length()),
            new Date(file.lastModified()));
    }

    /**
     * Builds the connection guard handed to ConnectionConfig; NoProtectionGuard gets this app as
     * its callback.
     */
    private ConnectionGuard<SyncMessageConnectionImpl<Message2>> createTransport() throws Exception {
        return new NoProtectionGuard(this);
    }

    /**
     * Rethrows to dispatch on type: a ServerErrorException's message is used as a key into the
     * bundle, while any other exception prints a fixed header, the stack trace and a blank line on
     * standard output.
     */
    private void reportError(Exception e) {
        try {
            throw e;
        } catch (ServerErrorException se) {
            System.out.println(messages.getString(se.message));
        } catch (Exception ce) {
            System.out.println(encodedStrings[0]);
            ce.printStackTrace(System.out);
            System.out.println();
        }
    }

    // Decodes an obfuscated string literal with a repeating five-character key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ?
            12 :
            i % 5 == 1 ?
            50 :
            i % 5 == 2 ?
            6 :
            i % 5 == 3 ? 13 : 66;
        }
        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            strChars[0] ^= (char) 0x42;
        }
        return strChars;
    }

    /**
     * Built once at class load; each index is tied to one use above, for example index 12 names
     * the file given to the log manager in main.
     */
    private static final String[] encodedStrings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
}
