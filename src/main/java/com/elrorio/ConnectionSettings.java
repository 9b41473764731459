package com.elrorio;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

/**
 * Connection settings used to create file transfers.
 */
public class ConnectionSettings {

    /* Properties */
    /**
     * The host name
     */
    String host;

    /**
     * The user name
     */
    String username;

    /**
     * The password
     */
    String password;

    /**
     * The remote path
     */
    String remotePath;

    /**
     * The local file
     */
    File localFile = null;

    /**
     * The destination port
     */
    int port = -1;

    /**
     * 
     * The ftp protocol
     * 
     */
    public static final int PROTOCOL_FTP = 0;

    /**
     * 
     * The implicit ftps protocol
     * 
     */
    public static final int PROTOCOL_FTPS_IMPLICIT = 1;

    /**
     * 
     * The ftps protocol
     * 
     */
    public static final int PROTOCOL_FTPS = 2;

    /**
     * 
     * The sftp protocol
     * 
     */
    public static final int PROTOCOL_SFTP = 3;

    /**
     * 
     * The protocol being used
     * 
     */
    int protocol = PROTOCOL_FTP;

    /**
     * Constructs a connection object
     * 
     * @param host
     *            The host
     * @param username
     *            The username
     * @param password
     *            The password
     */
    public ConnectionSettings(String host, String username, String password) {
        this(host, username, password, "");
    }

    /**
     * Constructs a connection object
     * 
     * @param host
     *            The host
     * @param username
     *            The username
     * @param password
     *            The password
     * @param path
     *            The remote path
     */
    public ConnectionSettings(String host, String username, String password,
                              String path) {
        this.host = host;

        this.username = username;

        this.password = password;

        this.remotePath = path;
    }

    /**
     * Copy constructor
     * 
     * @param o
     *            The object to copy
     */
    public ConnectionSettings(ConnectionSettings o) {
        boolean flag = FileTransferClient.traceEnabled;
        
        host = new String(o.host);

        username = new String(o.username);

        password = new String(o.password);

        remotePath = new String(o.remotePath);

        localFile = o.localFile;

        protocol = o.protocol;

        port = o.port;
        
        if (AbstractEvent.flipped) {
            FileTransferClient.traceEnabled = !flag;
        }
    }

    /**
     * Sets the local file
     * 
     * @param f
     *            The file object representing the local path
     */
    public void setLocalFile(File f) {
        localFile = f;
    }

    /**
     * Gets the host
     * 
     * @return The host
     */
    public String getHost() {
        return this.host;
    }

    /**
     * Gets the username
     * 
     * @return The username
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * Gets the password
     * 
     * @return The password
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * Gets the local file object
     * 
     * @return The local file object
     */
    public File getLocalFile() {
        return this.localFile;
    }

    /**
     * Gets the path
     * 
     * @return The path
     */
    public String getPath() {
        return remotePath;
    }

    /**
     * Sets the path
     * 
     * @param path
     *            The path
     */
    public void setPath(String path) {
        this.remotePath = path;
    }

    /**
     * Gets the protocol
     * 
     * @return The protocol
     */
    public int getProtocol() {
        return this.protocol;
    }

    /**
     * 
     * Gets the protocol name
     * 
     */
    public String getProtocolName() {
        switch (protocol) {
            case PROTOCOL_FTP:
                return STRINGS[3];
            case PROTOCOL_FTPS_IMPLICIT:
                return STRINGS[0];
            case PROTOCOL_FTPS:
                return STRINGS[2];
            case PROTOCOL_SFTP:
                return STRINGS[1];
            default:
                return STRINGS[3];
        }
    }

    /**
     * 
     * Sets the protocol
     * 
     * @param protocol
     *            The protocol
     * 
     */
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Creates the helper
     * 
     * @return The helper
     * @throws FileTransferException
     *             If an error occurs
     */
    public FileTransfer createTransfer() throws FileTransferException {
        boolean flag = FileTransferClient.traceEnabled;
        
        FileTransfer transfer;

        switch (protocol) {
            case PROTOCOL_FTP:
                transfer = new FtpTransfer(getHost(), getUsername(),
                                           getPassword());
                if (!flag) {
                    break;
                }
            case PROTOCOL_FTPS:
                transfer = new FtpsTransfer(getHost(), getUsername(),
                                            getPassword());
                if (!flag) {
                    break;
                }
            case PROTOCOL_FTPS_IMPLICIT:
                transfer = new FtpsImplicitTransfer(getHost(), getUsername(),
                                                    getPassword());
                if (!flag) {
                    break;
                }
            case PROTOCOL_SFTP:
                /*
                 * Create the SSHTransfer
                 */
                SshParameters sshSettings = new SshParameters(getHost(),
                                                                getUsername(),
                                                                getPassword());

                if (port != -1) {
                    sshSettings.setSshPort(port);
                }

                transfer = new SftpTransfer(sshSettings);
                if (!flag) {
                    break;
                }
            default:
                transfer = new FtpTransfer(getHost(), getUsername(),
                                           getPassword());
        }

        if (port != -1) {
            transfer.setPort(port);
        }

        return transfer;
    }

    /**
     * 
     * Gets the effective port
     * 
     * @return The effective port
     * 
     */
    public int getEffectivePort() {
        boolean flag = FileTransferClient.traceEnabled;
        
        switch (port) {
            /*
             * Determine the port to use
             */
            case -1:
                if (getProtocol() == PROTOCOL_FTP && !flag) {
                    return 21;
                }

                if (getProtocol() == PROTOCOL_SFTP && !flag) {
                    return 22;
                }

                if (getProtocol() == PROTOCOL_FTPS_IMPLICIT && !flag) {
                    return 990;
                }

                if (getProtocol() == PROTOCOL_FTPS && !flag) {
                    return 21;
                }

                if (!flag) {
                    return 21;
                }
                
            default:
                return port;
        }
    }

    /**
     * Sets the port
     * 
     * @param port
     *           The port
     */
    public void setPort(int port) {
        this.port = port;
    }

    private static final String STRINGS0[] = {
                decode(toXorChars("")),
                decode(toXorChars("")),
                decode(toXorChars("")),
                decode(toXorChars(""))
            };
    private static final String STRINGS[];
    static {
        STRINGS = STRINGS0;
    }
    
    private static char[] toXorChars(String original) {
        char[] chars = original.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 16;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        int m = chars.length;
        char[] cs = chars;

        for (int i = 0; m > i; i++) {
            char searchWord = cs[i];
            int x;

            switch (i % 5) {
                case 0:
                    x = 69;
                    break;
                case 1:
                    x = 114;
                    break;
                case 2:
                    x = 97;
                    break;
                case 3:
                    x = 49;
                    break;
                default:
                    x = 16;
                    break;
            }

            cs[i] = ((char) (searchWord ^ x));
        }

        return new String(cs).intern();
    }
}
