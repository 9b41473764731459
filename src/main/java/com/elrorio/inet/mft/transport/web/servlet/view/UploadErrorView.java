/*
 * Renders an upload failure as a script call. prepareWriter builds a RequestContext for the
 * request, looks up the localized message for the key in messages[0], and passes it to
 * writeFunction with messages[1]. The static initializer decodes both strings once.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadErrorView extends JavaScriptView {
    


    @Override
    protected void prepareWriter( Map model, HttpServletRequest request, JavaScriptWriter writer ) {
        
        RequestContext context = createRequestContext( request );
        writer.writeFunction( messages[1] , context.getMessage( messages[0] ) );
        
    }
    
    private static final String[] messages;

    static {
		messages = (new String[] { xorDecode( toXorChars("") ), xorDecode( toXorChars("")) });
    }

	/**
	 * Only a one-character input is XORed here, with the constant used for every index equal to 4
	 * modulo 5; the result still goes through xorDecode.
	 */
	private static char[] toXorChars(String str) {
		char[] data = str.toCharArray();
		if (data.length == 1) {
			data[0] ^= 'u';
		}
		return data;
	}

	private static String xorDecode(char[] data) {
		for (int i = 0, dataLength = data.length; i < dataLength; i++) {
			char ch = data[i];
			switch (i % 5) {
				case 0:
					ch ^= 'I';
					break;

				case 1:
					ch ^= '0';
					break;

				case 2:
					ch ^= '*';
					break;

				case 3:
					ch ^= '5';
					break;

				default:
					ch ^= 'u';
					break;
			}
			data[i] = ch;
		}
		return new String(data).intern();
	}
}
