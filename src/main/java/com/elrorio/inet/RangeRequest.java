/*
 * Mutable request carrying optional paging bounds (offset, limit) and range bounds (start, end),
 * dispatched to a RangeRequestHandler. Each bound is a boxed value, so null means not set, and
 * handlers must check for null before unboxing.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class RangeRequest implements Request<RangeRequestHandler> {

    private Integer offset;
    private Integer limit;
    private Long start;
    private Long end;

    /**
     * Returns false after the handler runs, whatever the handler did.
     */
    public boolean accept(RangeRequestHandler requestHandler, EventContext eventContext) throws RequestException {
        requestHandler.handle(this, eventContext);
        return false;
    }

    /**
     * Nothing happens when no handler takes the request.
     */
    public void onNotHandled() throws RequestException {
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getStart() {
        return start;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public Long getEnd() {
        return end;
    }
}
