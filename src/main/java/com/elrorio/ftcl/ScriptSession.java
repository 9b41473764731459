package com.elrorio.ftcl;

import com.elrorio.inet.ftp.*;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.events.*;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Runs the commands of an FTCL script: it holds the variables and the connection settings, and
 * connects on the first transfer, over FTP, or over SFTP when the session is restricted.
 * Each command is named after the setting or the action that it runs: set, print, hostname,
 * username, password, port, timeout, restricted, privatekeypath, logfile, debug, upload,
 * download, close.
 */
public class ScriptSession implements CommandVisitor, FtpListener, SftpListener {

    /**
     * A Hashtable rejects null names and values with NullPointerException.
     */
    private final Hashtable variables = new Hashtable();
    private String hostname;
    private String username;
    private String password;
    /**
     * -1 means unset. Only values above zero are passed to the clients; otherwise the client's
     * default port and timeout apply.
     */
    private int port = -1;
    private int timeout = -1;
    private boolean restricted;
    private boolean debug;
    private String privateKeyPath;
    private PrintStream debugStream = System.out;
    private PrintStream log;
    private Ftp ftp;
    private Sftp sftp;

    /**
     * Removes the double quotes around a value, if it has them.
     */
    public static String stripQuotes(String value) {
        // Both ends must be quotes and the value at least two characters long. A lone "\"" comes
        // back unchanged, and "\"\"" becomes "".
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public Object visit(BaseNode node, Object data) throws FTCLException {
        return data;
    }

    public Object visit(CommandNode node, Object data) throws FTCLException {
        String[] args = node.getArguments(this);
        // Locale.ENGLISH keeps the case folding independent of the default locale, so names with
        // an 'I' still match the cases below.
        String name = node.getName().toLowerCase(Locale.ENGLISH);
        if (debug) {
            // The command is echoed with its script line before it runs.
            debugStream.println(node.getLine() + ": " + node.getName() + " " + String.join(" ", args));
        }
        try {
            switch (name) {
                case "set":
                    setVariable(argument(node, args, 0), argument(node, args, 1));
                    break;
                case "print":
                    printLine(String.join(" ", args));
                    break;
                case "hostname":
                    setHostname(argument(node, args, 0));
                    break;
                case "username":
                    setUsername(argument(node, args, 0));
                    break;
                case "password":
                    setPassword(argument(node, args, 0));
                    break;
                case "port":
                    setPort(Integer.parseInt(argument(node, args, 0)));
                    break;
                case "timeout":
                    setTimeout(Integer.parseInt(argument(node, args, 0)));
                    break;
                case "restricted":
                    setRestricted(Boolean.parseBoolean(argument(node, args, 0)));
                    break;
                case "privatekeypath":
                    setPrivateKeyPath(argument(node, args, 0));
                    break;
                case "logfile":
                    setLogFile(argument(node, args, 0));
                    break;
                case "debug":
                    setDebug2(Boolean.parseBoolean(argument(node, args, 0)));
                    break;
                case "upload":
                    // The second argument is optional. Without it, the client's one-argument form
                    // is used.
                    upload(argument(node, args, 0), args.length > 1 ? args[1] : null);
                    break;
                case "download":
                    download(argument(node, args, 0), args.length > 1 ? args[1] : null);
                    break;
                case "close":
                    disconnect();
                    break;
                default:
                    throw new FTCLException("Unknown command " + node.getName() + " (line " + node.getLine() + ")");
            }
        } catch (NumberFormatException e) {
            // Only port and timeout parse numbers, and both read args[0], so the message quotes
            // the value that failed.
            throw new FTCLException("Not a number: " + args[0] + " (line " + node.getLine() + ")", e);
        } catch (FtpException | IOException e) {
            // Client and I/O failures are rethrown with the original exception kept as the cause.
            throw new FTCLException(e.getMessage(), e);
        }
        return data;
    }

    private static String argument(CommandNode node, String[] args, int i) throws FTCLException {
        if (i >= args.length) {
            throw new FTCLException("Missing argument to " + node.getName() + " (line " + node.getLine() + ")");
        }
        return args[i];
    }

    /**
     * An existing client for the current mode is reused, so settings changed after connecting do
     * not reach it. Switching restricted mode opens the other client and leaves the first one open
     * until close.
     */
    private void connect() throws FtpException, IOException {
        if (hostname == null) {
            throw new IOException("No hostname set");
        }
        if (restricted) {
            if (sftp == null) {
                // A port at or below zero falls back to SshParameters.DEFAULT_PORT.
                SshParameters parameters = new SshParameters(hostname, port > 0 ? port : SshParameters.DEFAULT_PORT, username, password);
                if (privateKeyPath != null) {
                    parameters.setPrivateKey(new File(privateKeyPath), null);
                }
                sftp = new Sftp(parameters);
                sftp.addSftpListener(this);
                sftp.setDebug(debug);
                sftp.setDebugStream(debugStream);
                if (timeout > 0) {
                    sftp.setTimeout(timeout);
                }
                sftp.connect();
            }
        } else if (ftp == null) {
            // The field is set only after connect succeeds, so a failed FTP connect leaves ftp
            // null and the next transfer tries again.
            Ftp client = port > 0 ? new Ftp(hostname, username, password, port) : new Ftp(hostname, username, password);
            client.addFtpListener(this);
            client.setDebug(debug);
            client.setDebugStream(debugStream);
            if (timeout > 0) {
                client.setTimeout(timeout);
            }
            client.connect();
            ftp = client;
        }
    }

    private void upload(String local, String remote) throws FtpException, IOException {
        connect();
        if (restricted) {
            if (remote == null) {
                sftp.upload(local);
            } else {
                sftp.upload(local, remote);
            }
        } else if (remote == null) {
            ftp.upload(local);
        } else {
            ftp.upload(local, remote);
        }
    }

    private void download(String remote, String local) throws FtpException, IOException {
        connect();
        if (restricted) {
            if (local == null) {
                sftp.download(remote);
            } else {
                // The script names the remote path first, but the clients take the local path
                // first.
                sftp.download(local, remote);
            }
        } else if (local == null) {
            ftp.download(remote);
        } else {
            ftp.download(local, remote);
        }
    }

    /**
     * Clearing the fields makes the next transfer connect again.
     */
    private void disconnect() {
        if (ftp != null) {
            ftp.disconnect();
            ftp = null;
        }
        if (sftp != null) {
            sftp.disconnect();
            sftp = null;
        }
    }

    /**
     * Ends the session: disconnects and closes the log file.
     */
    public void close() {
        // The connection is dropped before the log is closed.
        disconnect();
        if (log != null) {
            log.close();
            log = null;
        }
    }

    /**
     * Prints a line to the standard output and to the log file, if one is set.
     */
    public void printLine(String line) {
        // Output always goes to standard output, and also to the log when one is open.
        System.out.println(line);
        if (log != null) {
            log.println(line);
        }
    }

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public String getVariable(String name) {
        return (String) variables.get(name);
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    public void setDebug2(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream2(PrintStream out) {
        this.debugStream = out;
    }

    public void setLogFile(String path) throws FTCLException {
        try {
            if (log != null) {
                log.close();
            }
            // The file is opened in append mode with auto-flush. Any earlier log is closed first,
            // so at most one log file stays open.
            log = new PrintStream(new FileOutputStream(path, true), true);
        } catch (IOException e) {
            throw new FTCLException(e.getMessage(), e);
        }
    }

    /** A transfer reported by the FTP client. */
    public void upload(FtpUploadEvent event) {
        // Transfer events go through printLine, so they also reach the log file.
        printLine(event.toString());
    }

    public void download(FtpDownloadEvent event) {
        printLine(event.toString());
    }

    /** A transfer reported by the SFTP client. */
    public void upload(SftpUploadEvent event) {
        printLine(event.toString());
    }

    public void download(SftpDownloadEvent event) {
        printLine(event.toString());
    }

    // The other events of the clients are not reported.
    public void changeDir(FtpChangeDirEvent event) {
    }

    public void deleteFile(FtpDeleteFileEvent event) {
    }

    public void deleteDir(FtpDeleteDirEvent event) {
    }

    public void renameFile(FtpRenameFileEvent event) {
    }

    public void createDir(FtpCreateDirEvent event) {
    }

    public void commandSent(FtpCommandEvent event) {
    }

    public void connected(FtpConnectedEvent event) {
    }

    public void connectionLost(FtpConnectionLostEvent event) {
    }

    public void disconnected(FtpDisconnectedEvent event) {
    }

    public void listing(FtpListingEvent event) {
    }

    public void progress(FtpProgressEvent event) {
    }

    public void responseReceived(FtpResponseEvent event) {
    }

    public void connected(SftpConnectedEvent event) {
    }

    public void disconnected(SftpDisconnectedEvent event) {
    }

    public void changeDir(SftpChangeDirEvent event) {
    }

    public void listing(SftpListingEvent event) {
    }

    public void createDir(SftpCreateDirEvent event) {
    }

    public void deleteDir(SftpDeleteDirEvent event) {
    }

    public void deleteFile(SftpDeleteFileEvent event) {
    }

    public void renameFile(SftpRenameFileEvent event) {
    }

    public void progress(SftpProgressEvent event) {
    }
}
