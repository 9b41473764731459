/*
 * Answers a request with an empty 204 response whose content type is a string built once in the
 * static initializer.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoContentView extends AbstractView {
    
    private final static String contentType;

    /**
     * reset runs first because it also clears status and headers, so calling it later would wipe
     * the content type and 204 set here.
     */
    public void render( HttpServletRequest request, HttpServletResponse response ) {
        response.reset();
        response.setContentType( contentType );
        response.setStatus( 204 );
    }


	private static char[] toXorChars(String str) {
		char[] data = str.toCharArray();
		if (data.length == 1) {
			data[0] ^= '\034';
		}
		return data;
	}

	/**
	 * Each char is XORed in place with a constant picked by its index modulo 5, and the result is
	 * interned.
	 */
	private static String xorDecode(char[] data) {
		for (int i = 0, dataLength = data.length; i < dataLength; i++) {
			char ch = data[i];
			switch (i % 5) {
				case 0:
					ch ^= '\002';
					break;

				case 1:
					ch ^= '~';
					break;

				case 2:
					ch ^= 'J';
					break;

				case 3:
					ch ^= '2';
					break;

				default:
					ch ^= '\034';
					break;
			}
			data[i] = ch;
		}
		return new String(data).intern();
	}
	

	static {
		contentType = xorDecode(toXorChars(""));
    }
}
