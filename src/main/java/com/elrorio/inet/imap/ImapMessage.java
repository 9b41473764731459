/*
 * Pairs an EmailMessage with a numeric id and a raw flag string, and answers each flag query by
 * looking up one entry of a static name table in that string. The constructor lowercases the flags
 * once, so every query afterwards is a plain substring search.
 */
package com.elrorio.inet.imap;

import com.elrorio.inet.email.EmailMessage;

import java.io.Serializable;

public class ImapMessage implements Serializable {
	
	public boolean isSeen() {
		return hasFlag(encodedNames[4]);
	}
	
	public boolean isRecent() {
		return hasFlag(encodedNames[2]);
	}
	
	public boolean isDraft() {
		return hasFlag(encodedNames[0]);
	}
	
	public boolean isDeleted() {
		return hasFlag(encodedNames[1]);
	}
	
	public boolean isAnswered() {
		return hasFlag(encodedNames[3]);
	}
	
	public EmailMessage getMessage() {
		return message;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * flags may be null; it then stays null and every flag query returns false.
	 */
	public ImapMessage(EmailMessage message, int id, String flags) {
		this.message = message;
		this.id = id;
        if (flags != null) {
		    this.flags = flags.toLowerCase();
        }
	}
	
	/**
	 * A substring match, not a token match: any flag string that contains the name counts,
	 * including a longer flag that embeds it.
	 */
	private boolean hasFlag(String flagName) {

        if (flags == null) {
            return false;
        }
		int idx = flags.indexOf(flagName);
		return (idx != -1);
	}

    private EmailMessage message;
	private String flags = null;
	private int id;
	private static final String encodedNames[] = {
			decodeString(toKeyedChars("")),
			decodeString(toKeyedChars("")),
			decodeString(toKeyedChars("")),
			decodeString(toKeyedChars("")),
			decodeString(toKeyedChars(""))
		};

    /**
     * Only a single-character input is XORed here; empty or longer inputs pass through unchanged
     * to decodeString.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 'O');
        return chars;
    }
    
    /**
     * XORs each char in place with a key picked by index mod 5 (four cases, with the default for
     * the fifth) and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0, n = chars.length; i < n; i++) {
            char key = 'O';
            switch(i % 5) {
                case 0: key = 'x'; break;
                case 1: key = 'C'; break;
                case 2: key = '\021'; break;
                case 3: key = '\t'; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String ret = new String(chars);
        return ret.intern();
    }

}
