/*
 * Writes a fixed string as the whole body of a 200 response, with a content type from a constant
 * chosen in the constructor. If writing throws an IOException, the error is logged with a second
 * constant as its message and the response is reset to a bare 500. The static initializer builds
 * both constants before any constructor can read them.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlainTextView extends AbstractView {

    private final String data;
    
    
    /**
     * Assert.notNull is called on data before it is stored; the content type is fixed here, and
     * render reads it back through getContentType.
     */
    public PlainTextView( String data ) {
        Assert.notNull( data );
        this.data = data;
        setContentType( strings[1] );
    }

    public void render( HttpServletRequest request, HttpServletResponse response ) {
        response.setStatus( 200 );
        response.setContentType( getContentType() );
        
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            writer.write( data );
            response.setContentLength( data.length() );
        } catch ( IOException e) {
            logger.log( Level.WARNING, strings[0], e );
            // reset drops the headers and any buffered body, so only the 500 status goes out.
            response.reset();
            response.setStatus( 500 );
        } finally {
            IOTools.close( writer );
        }
        
    }
    
	private static final String[] strings;

	private static char[] toXorChars(String str) {
		char[] data = str.toCharArray();
		if (data.length == 1) {
			data[0] ^= '5';
		}
		return data;
	}

	/**
	 * Applies the same positional XOR as the other views, using this class's own five constants by
	 * index modulo 5.
	 */
	private static String xorDecode(char[] data) {
		for (int i = 0, dataLength = data.length; i < dataLength; i++) {
			char ch = data[i];
			switch (i % 5) {
				case 0:
					ch ^= '=';
					break;

				case 1:
					ch ^= '#';
					break;

				case 2:
					ch ^= 'b';
					break;

				case 3:
					ch ^= 'Q';
					break;

				default:
					ch ^= '5';
					break;
			}
			data[i] = ch;
		}
		return new String(data).intern();
	}

	static {
		strings = (new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) });
	}

}
