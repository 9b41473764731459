/*
 * A View that ignores every model call and returns itself, so chained calls still work, and
 * renders nothing.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.servlet.View;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NullView implements View {

    public View addObject( String key, Object value ) {
        return this;
    }
    
    public View addObject( Object object ) {
        return this;
    }

    public View addModel( Map<String, Object> model ) {
        return this;
    }

    /**
     * Only an uncommitted response has its buffer cleared, because resetBuffer on a committed one
     * throws IllegalStateException; status and headers are kept.
     */
    public void render( HttpServletRequest request, HttpServletResponse response ) {
        if ( !response.isCommitted() ) {
            response.resetBuffer();
        }
    }
    
}
