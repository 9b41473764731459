/*
 * Adds an error slot to AbstractEvent. A handler records a failure with setError, which also marks
 * the request handled so iteration stops. The poster later calls assertNoErrors to rethrow it
 * wrapped in the nested checked RequestException.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

public abstract class AbstractRequest extends AbstractEvent {

    protected String errorMessage;
    protected Throwable error;
    
    protected AbstractRequest(EventContext context) {
        super(context);
    }
    
    public void setError(Throwable ex) {
        setError(null, ex);
    }
    
    public void setError(String msg, Throwable ex) {
        this.errorMessage = msg;
        Assert.notNull(ex);
        this.error = ex;
        setHandled();
    }
    
    /**
     * A null message is allowed; the cause-only constructor is then used, so the thrown exception
     * takes its message from the cause.
     */
    protected void assertNoErrors() throws RequestException {
        if (error == null) return;
        if (errorMessage != null) throw new RequestException(errorMessage, error);
        throw new RequestException(error);
    }
    
    /**
     * Unlike assertHandled, this throws a checked exception. A request closed by setError also
     * counts as handled here.
     */
    protected void assertHandledExplicitly() throws RequestNotHandledException {
        if (!handled) throw new RequestNotHandledException();
    }
    
    public static class RequestNotHandledException extends RequestException {}
    
    public static class RequestException extends Exception {
        
        public RequestException() {}
        
        public RequestException(String msg) {
            super(msg);
        }
        
        public RequestException(String msg, Throwable cause) {
            super(msg, cause);
        }
        
        public RequestException(Throwable cause) {
            super(cause);
        }
    }
}
