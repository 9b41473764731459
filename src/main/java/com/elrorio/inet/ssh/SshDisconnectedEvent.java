package com.elrorio.inet.ssh;

import java.util.EventObject;

public class SshDisconnectedEvent extends EventObject {
    
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
    
    private String host;
    private int port;


    public SshDisconnectedEvent(Object source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return strings[1] + host + strings[0] + port;
    }
    
    private static char[] decodeChars(String s0) {
    	char[] arr = s0.toCharArray();
        
        if (arr.length == 1) {
    		arr[0] ^= '\u000b';
    	}
        
        return arr;
    }

    private static String decodeString(char[] arr) {
	
    	for (int i = 0, len = arr.length; i < len; i++) {
    		char a = 0;
    		switch(i % 5) {
    		case 0: a = '\u0010';  break;
    		case 1: a = '\u000b';  break;
    		case 2: a = '}';  break;
    		case 3: a = 'n';  break;
    		default: a = '\u000b';  break;    		
        }
		arr[i] = (char)(arr[i] ^ a);
        }
	
    	return new String(arr).intern();
    }
}
