/*
 * Turns the state of an upload, held in an UploadProgressToken found through the request's
 * RequestContext, into one script call per request. prepareWriter picks a handler by state, and
 * the handlers build localized messages from keys in the messages array, formatting sizes with a
 * SizeFormat, times with a MessageFormat and speeds scaled by SPEED_FACTOR. After the complete or
 * error state is written, the token is removed from the context. The keys are decoded in the
 * static initializer, which runs before the instance field timeFormat reads messages[2].
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.SizeFormat;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadProgressView extends JavaScriptView {

	/**
	 * The token's speed is multiplied by this before formatting; for example, 500 becomes 512.0.
	 */
	private static final double SPEED_FACTOR = 1.024d;

	private final SizeFormat	sizeFormat		= new SizeFormat();
	private final MessageFormat	timeFormat		= new MessageFormat( messages[2] );

	@Override
    protected void prepareWriter( Map model, HttpServletRequest request, JavaScriptWriter writer ) {
        int flag = AbstractView.mode;
        
        RequestContext context = createRequestContext( request );
        
        // A missing token is replaced by a new one that carries messages[4] as its error key, so
        // the error branch has a key to resolve.
        UploadProgressToken token = UploadProgressToken.getToken( context );
        if ( token == null ) {
            token = UploadProgressToken.newInstance( context );
            token.setErrorKey( messages[4] );
        }
        
        // States are checked in a fixed order, and when mode is 0 the first match writes its call
        // and returns; if no state matches, IllegalStateException is thrown.
        if ( token.isPending() && token.isIndeterminate() ) {
            onUploadPending( writer );
            if ( flag == 0 ) {
                return;
            }
        }
        
        if ( token.isUploading() ) {
            onUploadProgress( writer, context, token );
            if  ( flag == 0 ) {
                return;
            }            
        }
        
        if ( token.isCopying() ) {
            onCopyProgress( writer, context, token );
            if ( flag == 0 ) {
                return;
            }
        }
        
        // Complete first writes a final copy-progress call and then the completion call, which
        // also removes the token.
        if ( token.isComplete() ) {
            onCopyProgress( writer, context, token );
            onComplete( writer, context );
            if ( flag == 0 ) {
                return;
            }
        }

        if ( token.isError() ) {
            onError( writer, context, token );
            if ( flag == 0 ) {
                return;
            }
        }
        
        throw new IllegalStateException();
        
    }
    

    private void onUploadPending( JavaScriptWriter writer ) {
        writer.writeFunction( messages[1] );
        
    }
    
    private void onComplete( JavaScriptWriter writer, RequestContext context ) {
        writer.writeFunction( messages[12] );
        UploadProgressToken.removeToken( context );
    }
    
    /**
     * The error key stored on the token is resolved through the context before the token is
     * removed.
     */
    private void onError( JavaScriptWriter writer, RequestContext context, UploadProgressToken token ) {
        writer.writeFunction( messages[11], context.getMessage( token.getErrorKey() ) );
        UploadProgressToken.removeToken( context );
    }

    /**
     * Passes the integer percent, the size and speed text, and the time text as the call's
     * arguments; onCopyProgress does the same with another function and the copy text.
     */
    private void onUploadProgress( JavaScriptWriter writer, RequestContext context, UploadProgressToken token ) {
        writer.writeFunction( messages[8], 
                        Integer.valueOf( token.getProgressPercent() ),
                        getUploadProgressMessage( token, context ),
                        getTimeMessage( token, context ) );
    }

    private void onCopyProgress( JavaScriptWriter writer, RequestContext context, UploadProgressToken token ) {
        writer.writeFunction( messages[7], 
                        Integer.valueOf( token.getProgressPercent() ),
                        getCopyProgressMessage( token, context ),
                        getTimeMessage( token, context ) );
    }
    
    /**
     * A total of -1 marks an unknown size: that message gets only the bytes read and the speed,
     * while a known total also adds the total and the token's progress value.
     */
    private String getUploadProgressMessage( UploadProgressToken token, RequestContext context ) {
        long bytesRead = token.getBytesRead();
        long bytesTotal = token.getBytesTotal();
        if ( bytesTotal == -1L ) {
            return context.getMessage( 
                    messages[6], 
                    formatSize( bytesRead ),
                    getSpeedMessage( token, context ));
        } else {
            return context.getMessage( 
                    messages[5], 
                    formatSize( bytesRead ), 
                    formatSize( bytesTotal ), 
                    Double.valueOf( token.getProgress() ), 
                    getSpeedMessage( token, context ));
        }
    }
    
    /**
     * The filename comes first here, and the total is formatted as it is.
     */
    private String getCopyProgressMessage( UploadProgressToken token, RequestContext context ) {
        return context.getMessage( 
                messages[3], 
                token.getFilename(),
                formatSize( token.getBytesRead() ),
                formatSize( token.getBytesTotal() ),
                Double.valueOf( token.getProgress() ), 
                getSpeedMessage( token, context ) );
    }
    
    private String getSpeedMessage( UploadProgressToken token, RequestContext context ) {
        return context.getMessage( messages[0], Double.valueOf( token.getSpeed() * SPEED_FACTOR ) );
    }
    
    /**
     * A remaining time of -1 means there is no estimate, so only the elapsed time is shown.
     */
    private String getTimeMessage( UploadProgressToken token, RequestContext context ) {
        long elapsedTime = token.getElapsedTime();
        long remainingTime = token.getRemainingTime();
        if ( remainingTime == -1L ) {
            return context.getMessage( messages[10], formatTime( elapsedTime ) );
        } else {
            return context.getMessage( messages[9], formatTime( elapsedTime ), formatTime( remainingTime ) );
        }
    }
    
    private String formatSize( long bytes ) {
        return sizeFormat.format( Long.valueOf( bytes ) );
    }
    
    /**
     * Splits millis into hours, minutes and seconds for timeFormat; for example, 3,725,000 ms
     * gives 1, 2 and 5. Hours wrap at 24, so 90,000,000 ms (25 h) shows hour 1.
     */
    private String formatTime( long millis ) {
        
        int hours = ( int ) ( millis / 3600000 % 24 );
        int minutes = ( int ) ( millis / 60000 % 60 );
        int seconds = ( int ) ( millis / 1000 % 60 );
        
        return timeFormat.format( new Object[] { Integer.valueOf( hours ), Integer.valueOf( minutes ), Integer.valueOf( seconds ) } );
        
    }
    
    private static final String messages[];

    static {
		messages = (new String[] { xorDecode( toXorChars("")), xorDecode(toXorChars("")), xorDecode( toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars(""))});
    }

	private static char[] toXorChars(String str) {
		char[] data = str.toCharArray();
		if (data.length == 1) {
			data[0] ^= ')';
		}
		return data;
	}

	/**
	 * XORs each char with one of five constants chosen by its index modulo 5, then interns the
	 * string.
	 */
	private static String xorDecode(char[] data) {
		for (int i = 0, dataLength = data.length; i < dataLength; i++) {
			char ch = data[i];
			switch (i % 5) {
				case 0:
					ch ^= 's';
					break;

				case 1:
					ch ^= '\031';
					break;

				case 2:
					ch ^= 't';
					break;

				case 3:
					ch ^= '\017';
					break;

				default:
					ch ^= ')';
					break;
			}
			data[i] = ch;
		}
		return new String(data).intern();
	}
}
