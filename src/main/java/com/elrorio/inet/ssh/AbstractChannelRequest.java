/*
 * Holds the flow-control window size and maximum packet size for a channel request, and rejects
 * negative values when it is built. Subclasses read or change these values through the protected
 * fields.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Assert;

public abstract class AbstractChannelRequest implements ChannelRequest {
    
    /**
     * These are the assertion messages for the constructor's checks, built once when the class
     * loads. Index 0 goes with windowSize and index 1 with packetSize.
     */
    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    
    protected long windowSize;
    protected int packetSize;

    protected AbstractChannelRequest(long windowSize, int packetSize) {
        Assert.greaterOrEqual(windowSize, 0L, strings[0]);
        this.windowSize = windowSize;
        Assert.greaterOrEqual(packetSize, 0L, strings[1]);
        this.packetSize = packetSize;
    }

    protected AbstractChannelRequest() {
        // The defaults are a 131072 window (128 × 1024) and 32768 packets (32 × 1024).
        this(131072L, 32768);
    }

    public long getWindowSize() {
        return windowSize;
    }

    public int getPacketSize() {
        return packetSize;
    }
    
    private static char[] decodeChars(String s0) {
    	char[] arr = s0.toCharArray();
        
        if (arr.length == 1) {
    		arr[0] ^= '\u0014';
    	}
        
        return arr;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, then interns the resulting string.
     */
    private static String decodeString(char[] arr) {

    	for (int i = 0, len = arr.length; i < len; i++) {
    		char a = 0;
    		switch(i % 5) {
    		case 0: a = '|';  break;
    		case 1: a = '^';  break;
    		case 2: a = 'f';  break;
    		case 3: a = '\t';  break;
    		default: a = '\u0014';  break;    		
        }
		arr[i] = (char)(arr[i] ^ a);
        }

    	return new String(arr).intern();
    }
}
