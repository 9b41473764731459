/*
 * Gates host requests by time of day. actualStart attaches the service to its event context as a
 * HostRequest handler, and actualStop detaches it. handle rejects a request with a RequestFailure
 * when isAccessAllowed finds a rule refusing the current moment. The rule list and enabled flag
 * are fixed at construction, and log text and the logger name come from the messages table by
 * index.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.HostRequest;
import com.elrorio.inet.HostRequestHandler;
import com.elrorio.inet.RequestFailure;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeAccessService extends AbstractService<EventContext> implements HostRequestHandler {
	
    private final List<TimeAccessRule> rules;
    private final boolean enabled;
    private final Logger logger;
    
	/**
	 * Indexes used: 0 disposed, 1 and 2 toString parts, 3 rejection text, 4 started format, 5
	 * created, 6 logger name, 7 stopped format.
	 */
	private static final String[] messages = new String[] {
			decode( decodeChars("") ),
			decode( decodeChars("") ),
			decode( decodeChars("") ),
			decode( decodeChars("") ),
			decode( decodeChars("") ),
			decode( decodeChars("") ),
			decode( decodeChars("") ),
			decode( decodeChars("") ),
	};
    
    public TimeAccessService(List<TimeAccessRule> rules, boolean enabled) {
    	// A null list fails here; the list is kept by reference, so later edits to it are seen by
    	// isAccessAllowed.
    	Assert.notNull(rules);
        this.rules = rules;
        this.enabled = enabled;
        logger = Logger.getLogger( messages[6] );
        logServiceCreated();
    }

    public void handle(HostRequest request, EventContext context) throws Request.RequestException {
        // Allowed requests pass through with no effect; otherwise a RequestFailure carrying
        // messages[3] stops this request.
        if (!isAccessAllowed()) throw new RequestFailure(request, messages[3]);
    }
	
    @Override
	public String toString() {
		return messages[1] + rules + messages[2] + enabled + '}';
	}
    
    @Override
    protected void actualStart() throws Exception {
    	logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
    	logServiceDisposed();
    }
    
    protected void attach() {
        // context is inherited from AbstractService; registering for HostRequest.class routes
        // those requests to handle.
        context.attach(this, HostRequest.class);
    }

    protected void detach() {
        context.detach(this, HostRequest.class);
    }

    protected boolean isAccessAllowed() {
    	boolean debugMode = PasswordComplianceService.debugMode;
        // A disabled service or an empty rule list allows everything without taking the lock.
        if (enabled && !rules.isEmpty()) {
        	// Locking on the list guards the iteration against code that also synchronizes on it;
        	// one Date is shared so every rule judges the same instant.
        	synchronized (rules) {
        		Date now = new Date();
        		for (TimeAccessRule rule : rules) {
        			// The first rule that refuses now ends the check with false; a rule that does
        			// not cover the time returns true from accept.
        			if (rule.accept(now) == false)
        				return false;
        			else {
        				// When PasswordComplianceService.debugMode is set, the loop stops after
        				// the first rule that accepts.
        				if (debugMode )
        					break;
        			}
        		} 		
        	}
            return true;
        }
        else
        	return true;
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[5] );
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format( messages[4], context.getName()) );
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format( messages[7], context.getName()) );
    }
    
    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[0] );
    }
    
	private static char[] decodeChars(String text){
			char[] chars = text.toCharArray();
			if (chars.length == 1) chars[0] ^= 0x67;
			return chars;
	}
	private static String decode(char[] chars){
			for (int i=0, length=chars.length ; length>i ; i++)
			{chars[i] ^= ((i%5)==0 ? 0x01 : ((i%5)==1) ? 0x3a : ((i%5)==2 ? 0x1e : ((i%5)==3) ? 0x2f : 0x67));}
			String result = new String(chars);
			return result.intern();
	}
}
