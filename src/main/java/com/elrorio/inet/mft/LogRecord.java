/*
 * Holds one logged client–server exchange: when it happened, both endpoints, the user, the request
 * and message on each side, the server status and byte counts in each direction. Ports and byte
 * counts use sentinel values, so callers can tell "not known" from a real value through the
 * matching *Set methods. The no-arg constructor starts from those sentinels and the current time.
 * toString builds a one-line dump from the field values and labels taken from the static strings
 * table, which is built once at class load by toXorChars and xorDecode.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;

import java.util.Date;

public class LogRecord {

	/**
	 * Sentinel for an unknown port; clientPortSet and serverPortSet compare against it, so a real
	 * port 0 also reads as unset.
	 */
	public static final int UNKNOWN_PORT = 0;
	/**
	 * Sentinel for an unknown byte count; only exactly -1 reads as unset, while 0 counts as a
	 * known count.
	 */
	public static final long UNKNOWN_BYTES = -1;

	/**
	 * Stays 0 unless the full constructor or setId supplies a value; the copy constructor does not
	 * carry it over.
	 */
	private long id;
	private Date date;
	private String serverIP;
	private int serverPort;
	private String clientIP;
	private int clientPort;
	private String username;
	private String clientRequest;
	private String clientMessage;
	private String serverStatus;
	private String serverMessage;
    private long inboundBytes;
    private long outboundBytes;
    
/* =========== CONSTRUCTORS ==========================================*/
    
	public LogRecord(long id, Date date, String serverIP, int serverPort, String clientIP, int clientPort,
	                 String username, String clientRequest, String clientMessage, String serverStatus, String serverMessage,
	                 long inboundBytes, long outboundBytes) {

		// The full constructor checks nothing, so any field, including date, may be stored as null
		// here.
		this.id = id;
		this.date = date;
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		this.clientIP = clientIP;
		this.clientPort = clientPort;
		this.username = username;
		this.clientRequest = clientRequest;
		this.clientMessage = clientMessage;
		this.serverStatus = serverStatus;
		this.serverMessage = serverMessage;
		this.inboundBytes = inboundBytes;
		this.outboundBytes = outboundBytes;
	}

	/**
	 * Starts with the current time and the unknown sentinels; the text fields stay null and id
	 * stays 0.
	 */
	public LogRecord() {
		date = new Date();
		clientPort = UNKNOWN_PORT;
		serverPort = UNKNOWN_PORT;
		inboundBytes = UNKNOWN_BYTES;
		outboundBytes = UNKNOWN_BYTES;
	}

	/**
	 * Copies every field except id, so the copy has id 0 until setId runs. The Date object itself
	 * is shared, not cloned, so changing it through either record shows in both. A null argument
	 * throws NullPointerException on the first field read.
	 */
	public LogRecord(LogRecord record) {
		date = record.date;
		serverIP = record.serverIP;
		serverPort = record.serverPort;
		clientIP = record.clientIP;
		clientPort = record.clientPort;
		username = record.username;
		clientRequest = record.clientRequest;
		clientMessage = record.clientMessage;
		serverStatus = record.serverStatus;
		serverMessage = record.serverMessage;
		inboundBytes = record.inboundBytes;
		outboundBytes = record.outboundBytes;
	}
	
/* =========== GETTERS/SETTERS =========================================*/	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		// The setter refuses null, although the full constructor and the copy constructor store
		// whatever they are given.
		Assert.notNull(date);
		this.date = date;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public boolean serverPortSet() {
		// Any value other than 0 counts as set, including negative ports, because only the
		// sentinel is compared.
		return serverPort != UNKNOWN_PORT;
	}
	
	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public boolean clientPortSet() {
		return clientPort != UNKNOWN_PORT;
	}
	
	public String getClientRequest() {
		return clientRequest;
	}

	public void setClientRequest(String clientRequest) {
		this.clientRequest = clientRequest;
	}

	public String getClientMessage() {
		return clientMessage;
	}

	public void setClientMessage(String clientMessage) {
		this.clientMessage = clientMessage;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getServerStatus() {
		return serverStatus;
	}

	public void setServerStatus(String serverStatus) {
		this.serverStatus = serverStatus;
	}

	public String getServerMessage() {
		return serverMessage;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}

	public long getInboundBytes() {
        return inboundBytes;
    }
    
    public void setInboundBytes(long inboundBytes) {
        this.inboundBytes = inboundBytes;
    }
    
    public long getOutboundBytes() {
        return outboundBytes;
    }
    
    public void setOutboundBytes(long outboundBytes) {
        this.outboundBytes = outboundBytes;
    }
    
	public boolean serverStatusEquals(String status) {
		// The call runs on the argument, so a null status throws NullPointerException, while a
		// null serverStatus just yields false. Case is ignored, so "ok" matches "OK".
		return status.equalsIgnoreCase(serverStatus);
	}

	public boolean hasServerMessage() {
		// Only null counts as absent; any non-null message counts as present.
		return serverMessage != null;
	}
	
	public boolean inboundBytesSet() {
        // A count of 0 is a known value; only the exact sentinel -1 returns false.
        return inboundBytes != UNKNOWN_BYTES;
    }
    
    public boolean outboundBytesSet() {
        return outboundBytes != UNKNOWN_BYTES;
    }

	public String toString() {
        // Labels are picked by index in the order 0, 12, 10, 7, 2, 9, 5, 4, 1, 3, 8, 6, 11, so
        // reordering the table changes the output. Text fields get a closing quote appended;
        // numeric and date fields do not.
        return strings[0] + id + strings[12] + date + strings[10] + serverIP + '\'' + strings[7] + serverPort + strings[2] + clientIP + '\'' + strings[9] + clientPort + strings[5] + username + '\'' + strings[4] + clientRequest + '\'' + strings[1] + clientMessage + '\'' + strings[3] + serverStatus + '\'' + strings[8] + serverMessage + '\'' + strings[6] + inboundBytes + strings[11] + outboundBytes + '}';
    }

	public static boolean sharedFlag;
	
/* =========== STRINGS =============================================*/

    private static final String[] strings = {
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
    };

    // Converts an encoded literal to chars, pre-masking a single-char value
    private static char[] toXorChars(String s) {
        // toCharArray returns a fresh array, so xorDecode can change it in place. A one-char
        // literal is XORed with the same char used at positions where i%5 is 4, and xorDecode then
        // applies the position-0 key on top.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '`';
        }
        return chars;
    }

    // XOR-decodes the chars with a repeating five-char key
    private static String xorDecode(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            // The key char depends on the position modulo 5. For example, index 7 gives 7%5 = 2
            // and uses '$'. XOR is its own inverse, so the same routine both encodes and decodes.
            switch (i%5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '[');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 'Z');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '$');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '|');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '`');
                    break;
            }
        }
        // intern returns the pooled instance, so equal labels share one String object.
        return new String(chars).intern();
    }


}
