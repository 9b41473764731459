/*
 * Sends the client a redirect to the view's URL, optionally prefixed with the context path, after
 * the model's entries are added as an encoded query string. The URL is built in a StringBuffer:
 * any fragment is split off, the query is added, and the fragment is put back at the end. The
 * redirect goes out through the container's sendRedirect or as an explicit 303 with a header,
 * depending on http10Compatible, which defaults to true.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectView extends AbstractUrlBasedView {

    private static final String ENCODING;

    private static final String HEADER_LOCATION;

    /**
     * Starts as true; the two-argument constructor then overwrites it.
     */
    private boolean http10Compatible;
    {
        http10Compatible = true;
    }


    public RedirectView( String url ) {
        this( url, true );
    }

    public RedirectView( String url, boolean http10Compatible ) {
        super( url );
        this.http10Compatible = http10Compatible;
    }

    /**
     * An IOException is rethrown as a RuntimeException, since render declares no checked
     * exceptions.
     */
    public void render( HttpServletRequest request, HttpServletResponse response ) {
        int flag = AbstractView.mode;
        StringBuffer url = new StringBuffer();
        // When the URL starts with this prefix, the context path from UrlPathHelper is put in
        // front of it.
        if ( getUrl().startsWith( "" ) ) {
            url.append( new UrlPathHelper( request ).getContextPath() );
        }
        url.append( getUrl() );
        
        try {
            appendQueryString( getModel(), url );
            sendRedirect( response, url.toString(), http10Compatible );
        } catch ( IOException e ) {
            throw new RuntimeException( e );
        }
        
        // When AbstractEvent.incrementFlag is set, the shared static AbstractView.mode goes up by
        // one after the redirect.
        if ( AbstractEvent.incrementFlag ) {
            flag++;
            AbstractView.mode = flag;
        }
    }

    /**
     * Changes url in place. Names and values are encoded with URLEncoder using ENCODING, and a
     * null value is written as empty, so entries {x=1, y=null} add "x=1&y=", with '&' only between
     * entries.
     */
    private void appendQueryString( Map model, StringBuffer url ) throws UnsupportedEncodingException {
        int flag = AbstractView.mode;
        String fragment = "";
        int anchorIndex = url.indexOf( "" );
        if ( anchorIndex != -1 ) {
            fragment = url.substring( anchorIndex );
            url.delete( anchorIndex, url.length() );
        }
        
        // A '?' is added only when the marker is absent and the model has at least one entry, so
        // an empty model leaves the URL unchanged.
        if ( url.indexOf( "" ) == -1 && !model.isEmpty() ) {
            url.append( '?' );
        }
        
        for (Iterator iterator = model.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String name = entry.getKey().toString();
            Object value = entry.getValue();
            url.append( URLEncoder.encode( name, ENCODING ) );
            url.append( '=' );
            url.append( value != null ? URLEncoder.encode( value.toString(), ENCODING ) : "" );
            
            if ( iterator.hasNext() ) {
                url.append( '&' );
            }
            if ( flag != 0 ) {
                break;
            }
        }
        
        url.append( fragment );
    }

    /**
     * Both paths pass the location through encodeRedirectURL. The compatible path lets the
     * container's sendRedirect choose the status; the other path sets 303 and the header named by
     * HEADER_LOCATION itself.
     */
    private void sendRedirect( HttpServletResponse response, String location, boolean http10Compatible ) throws IOException {
        if ( http10Compatible ) {
            response.sendRedirect( response.encodeRedirectURL( location ) );
            if ( AbstractView.mode == 0 ) {
                return;
            }
        }
        
        response.setStatus( 303 );
        response.setHeader( HEADER_LOCATION, response.encodeRedirectURL( location ) );
    }
    


	private static char[] toXorChars(String str) {
		char[] data = str.toCharArray();
		if (data.length == 1) {
			data[0] ^= '/';
		}
		return data;
	}

	private static String xorDecode(char[] data) {
		for (int i = 0, dataLength = data.length; i < dataLength; i++) {
			char ch = data[i];
			switch (i % 5) {
				case 0:
					ch ^= 'p';
					break;

				case 1:
					ch ^= 'n';
					break;

				case 2:
					ch ^= '^';
					break;

				case 3:
					ch ^= 'p';
					break;

				default:
					ch ^= '/';
					break;
			}
			data[i] = ch;
		}
		return new String(data).intern();
	}
	
	static {
		HEADER_LOCATION = xorDecode(toXorChars(""));
		ENCODING = xorDecode(toXorChars(""));
	}
}
