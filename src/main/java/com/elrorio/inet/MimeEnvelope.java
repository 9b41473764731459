/*
 * MIME message that also carries a status code and reason phrase. Its accessors look up headers by
 * names taken from a table of precomputed strings and parse the value on every call: an int for
 * the content length, plain text for the type, and dates through a SimpleDateFormat pattern from
 * the same table. A missing header gives -1 for the length and null for the type and dates.
 * getCookies walks every header and parses each one whose name matches into a Cookie.
 */
package com.elrorio.inet;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class MimeEnvelope extends MimeMessage implements
		Serializable {
	private int status;

	private String reason;

	/**
	 * Built once at class load and read by fixed index below, so reordering entries changes which
	 * header or pattern each accessor uses.
	 */
	private static final String[] literals = {
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars(""))
	};

	public MimeEnvelope(byte[] bytes) throws MimeException {
		super(bytes);
	}

	public int getStatus() {
		return status;
	}

	protected void setStatus(int status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	protected void setReason(String reason) {
		this.reason = reason;
	}

	public int getContentLength() {
		int contentLength = -1;
		MimeHeader mimeheader = getHeader(literals[2]);
		if (mimeheader != null)
			contentLength = Integer.parseInt(mimeheader.getValue());
		return contentLength;
	}

	@Override
	public String getContentType() {
		String contentType = null;
		MimeHeader mimeheader = getHeader(literals[1]);
		if (mimeheader != null)
			contentType = mimeheader.getValue();
		return contentType;
	}

	public Date getDate() {
		MimeHeader mimeheader = getHeader(literals[3]);
		if (mimeheader == null)
			return null;
		return new Date(parseDate(mimeheader.getValue()));
	}

	public Date getExpires() {
		MimeHeader mimeheader = getHeader(literals[5]);
		if (mimeheader == null)
			return null;
		return new Date(parseDate(mimeheader.getValue()));
	}

	public Date getLastModified() {
		MimeHeader mimeheader = getHeader(literals[6]);
		if (mimeheader == null)
			return null;
		return new Date(parseDate(mimeheader.getValue()));
	}

	/**
	 * Makes a new formatter per call, so no SimpleDateFormat instance is shared. Any failure
	 * returns -1, so a malformed header yields a Date 1 ms before the epoch rather than null.
	 */
	private long parseDate(String date) {
		try {
			DateFormat dateformat = new SimpleDateFormat(literals[4]);
			return (dateformat.parse(date)).getTime();
		} catch (Throwable throwable) {
			return -1L;
		}
	}

	public Enumeration getCookies() throws MimeException {
		int i = HttpRequest.branchFlag;
		Vector vector = new Vector();
		for (int index = 0; index < headers.size(); index++) {
			MimeHeader mimeheader = (MimeHeader) headers.elementAt(index);
			mimeheader.setFolding(false);
			if (mimeheader.getName().equalsIgnoreCase(literals[0])) {
				Cookie cookie = new Cookie();
				cookie.parse(mimeheader.toString().getBytes());
				vector.addElement(cookie);
			}
			// When HttpRequest.branchFlag is non-zero, the loop ends after the first header.
			if (i != 0)
				break;
		}
		return vector.elements();
	}

	private static char[] stringToChars(String string) {
		char[] cs = string.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ 0x44);
		return cs;
	}

	private static String charsToString(char[] cs) {
		char[] chars = cs;
		int i = chars.length;
		for (int index = 0; i > index; index++) {
			char c = chars[index];
			char key;
			switch (index % 5) {
			case 0:
				key = '2';
				break;
			case 1:
				key = 'M';
				break;
			case 2:
				key = 'B';
				break;
			case 3:
				key = '^';
				break;
			default:
				key = 'D';
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
