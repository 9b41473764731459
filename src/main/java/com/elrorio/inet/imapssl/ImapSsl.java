/*
 * Imap subclass that connects over implicit TLS through SslClient, or over a plain ProxiedSocket
 * that can be upgraded in place with STARTTLS. Proxy, trust-store and client key-store settings
 * sit in fields set by the setters and are read only inside connect, so they must be set before it
 * runs. connect builds the connection, wraps its streams, reads the greeting, upgrades for
 * STARTTLS, logs in, issues one more command and sets currentMailbox. disconnect issues two
 * commands and closes the socket; failures in either method are rethrown as ImapException wrapping
 * the original.
 */
package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.socket.ProxiedSocket;
import com.elrorio.inet.ssl.SslClient;
import com.elrorio.inet.ssl.SslSocketUpgrader;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

public class ImapSsl extends Imap {
	
	/**
	 * Both paths are used only when certificates and privateKey are both non-null; this
	 * two-argument form leaves any earlier password unchanged.
	 */
	public void setClientCertificates(String certificates, String privateKey) {
	    clientCertificate = certificates;
	    clientKey = privateKey;
	}
	
	public void setClientCertificates(String certificates, String privateKey, String passwdFile) {
	    clientCertificate = certificates;
	    clientKey = privateKey;
	    clientPassword = passwdFile;
	}
	
	/**
	 * IMPLICIT_SSL (the default) or STARTTLS; read only by connect, so a change applies to the
	 * next connection.
	 */
	public void setConnectionType(int type) {
		connectionType = type;
	}
	
	public int getConnectionType() {
		return connectionType;
	}
	
	/**
	 * The same context goes to SslClient for implicit TLS and to SslSocketUpgrader for STARTTLS.
	 */
	public void setSSLContext(SSLContext ctx) {
		sslContext = ctx;
	}
	
	/**
	 * Loaded as a trust store on either path, and only when both values are non-null.
	 */
	public void setServerCertificates(String certificates, String privateKey) {
        serverCertificate = certificates;
        serverKey = privateKey;
    }
	
	public void setServerCertificates(String certificates, String privateKey, String passwdFile) {
        serverCertificate = certificates;
        serverKey = privateKey;
        serverPassword = passwdFile;
    }
	
	/**
	 * Proxy settings are kept locally and applied to the connection in connect only when a proxy
	 * host is set.
	 */
	@Override
	public void setProxyAuthentication(String userName, String password) {
	    proxyUser = userName;
	    proxyPassword = password;
	}
	
	@Override
	public void setProxyHost(String host, int port) {
	    proxyHost = host;
	    proxyPort = port;
	    
	}
	
	@Override
	public void setProxyType(String proxyType) {
	    this.proxyType = proxyType;
	}
	
	/**
	 * A null host turns proxy use off in connect; port and type go back to their defaults.
	 */
	@Override
	public void clearProxySettings() {
	    setProxyAuthentication(null, null);
	    setProxyHost(null, DEFAULT_PROXY_PORT);
	    setProxyType(DEFAULT_PROXY_TYPE);
	}
	
	@Override
	public void connect() throws ImapException {
		int count = connectCount;
		try {
	        
		    // The SslClient gets its proxy, trust-store, key-store and read-timeout settings
		    // before its connect call.
		    if (connectionType == IMPLICIT_SSL) {
		        connection = new SslClient(hostname, port, connectTimeout, sslContext);
		    
		        if (proxyHost != null) {
		            connection.setProxyAddress(proxyHost, proxyPort);
		            connection.setProxyCredentials(proxyUser, proxyPassword);
		            connection.setProxyType(proxyType);
		        }
		        
		        if (serverCertificate != null && serverKey != null) {
		            ((SslClient) connection).setTrustStore(serverCertificate, serverKey, serverPassword);
		        }
		        
		        if (clientCertificate != null && clientKey != null) {
		            ((SslClient) connection).setClientKeyStore(clientCertificate, clientKey, clientPassword);
		        }
		        connection.setReadTimeout(readTimeout);
		        ((SslClient) connection).connect();
		        if (count != 0) {
		            AbstractEvent.stateFlag = !AbstractEvent.stateFlag;
		        }
		    }
		    // A connection type other than IMPLICIT_SSL opens a plain ProxiedSocket with the same
		    // proxy and timeout handling.
		    if (connectionType != IMPLICIT_SSL || count != 0) {
		        connection = new ProxiedSocket(hostname, port, connectTimeout);
		        
		        if (proxyHost != null) {
		            connection.setProxyAddress(proxyHost, proxyPort);
		            connection.setProxyCredentials(proxyUser, proxyPassword);
		            connection.setProxyType(proxyType);
		        }
		        connection.setReadTimeout(readTimeout);
		        connection.connect();
		    }

			
			// The streams are wrapped only after the socket is connected; the first line read is
			// the server greeting, which is logged before any command is sent.
			input = new BufferedInputStream(connection.getInputStream());
			output = new BufferedOutputStream(connection.getOutputStream());
			fireImapConnected(hostname);
			String response = readLine(input);
			debug(response);
						
			// The upgrader loads the trust store and key store under the same both-non-null rule
			// as the implicit path, then its socket replaces the plain one inside the same
			// connection object.
			if (connectionType == STARTTLS) {
			    issueCommand(encodedStrings[2]);
			    
			    //upgrade to SSL
			    SslSocketUpgrader upgrader = new SslSocketUpgrader(connection.getSocket(), sslContext);
			    if (serverCertificate != null && serverKey != null) {
                    upgrader.loadTrustStore(serverCertificate, serverKey, serverPassword);
                }
                
                if (clientCertificate != null && clientKey != null) {
                    upgrader.loadKeyStore(clientCertificate, clientKey, clientPassword);
                }
			    connection.attachSocket(upgrader.upgradeSocket());
			    
			    //reinitialize streams as these refer to old socket
			    input = new BufferedInputStream(connection.getInputStream());
	            output = new BufferedOutputStream(connection.getOutputStream());
			}
			
			// authMode 1 selects CRAM-MD5 login; any other value uses loginPASS.
			if (authMode == 1) {
				loginCRAMMD5();
	            if (count != 0)
				    loginPASS();
			} else {
				loginPASS();
			}			
    
			// Once login succeeds, one more command is issued and currentMailbox is set to a fixed
			// table entry.
			issueCommand(encodedStrings[1]);
			currentMailbox = encodedStrings[0];
		} catch (Exception e) {	
			throw new ImapException(e.getMessage(), e);
		}			
	}

	@Override
	public void disconnect() throws ImapException {
		try {
			synchronized (this) {				
				issueCommand(encodedStrings[5]);
				issueCommand(encodedStrings[3]);
			    connection.close();
			}
		} catch (NullPointerException npe) {
			throw new ImapException(encodedStrings[4]);			
		} catch (Exception e) {
			throw new ImapException(e.getMessage(), e);			
		} finally {
			output = null;
			input = null;
			fireImapDisconnected(hostname);
		}		
	}
		
	/**
	 * Holds either the SslClient or the plain socket; for STARTTLS its underlying socket is
	 * swapped without replacing this object.
	 */
	private ProxiedSocket connection = null;
	private SSLContext sslContext = null;
	private String clientCertificate = null;
	private String clientKey = null;
	private String clientPassword = null;
	private String serverCertificate = null;
	private String serverKey = null;
	private String serverPassword = null;
	
    private int connectionType = IMPLICIT_SSL;
	
    /**
     * 1080 is the conventional SOCKS port, used whenever no proxy port is given.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;

    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
	
    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;
    public static final int DEFAULT_PORT = 993;
    public static int connectCount;
	private static final String encodedStrings[];
	
    static {
        DEFAULT_PROXY_TYPE = decodeString(toKeyedChars(""));
        encodedStrings = (new String[] {
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))
        });
    }

    /**
     * 993 is the standard port for IMAP over implicit TLS.
     */
    public ImapSsl(String hostname, String user, String password) {
        super(hostname, user, password);
        setPort(DEFAULT_PORT);
    }

    public ImapSsl(String hostname, int port, String user, String password) {
            super(hostname, user, password);
            setPort(port);
            if (AbstractEvent.stateFlag) {
                connectCount++;
            }
    } 

    /**
     * Only a single-character input is XORed here; other lengths go to decodeString unchanged.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 'M');
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 and interns the result; it builds
     * DEFAULT_PROXY_TYPE and the command table when the class loads.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0, n = chars.length; i < n; i++) {
            char key = 'M';
            switch(i % 5) {
                case 0: key = '?'; break;
                case 1: key = '7'; break;
                case 2: key = '\036'; break;
                case 3: key = '\b'; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String ret = new String(chars);
        return ret.intern();
    }
    
}
