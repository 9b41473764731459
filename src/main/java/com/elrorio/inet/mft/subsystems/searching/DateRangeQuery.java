package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.util.Assert;

import java.util.Calendar;

/**
 * Finds the files modified between two days, both included.
 */
public class DateRangeQuery implements Query<SearchIndex2> {

    private final Calendar from;
    private final Calendar to;

    /**
     * Both bounds are required. The Calendars are kept as given, so later changes to them change
     * the query.
     */
    public DateRangeQuery(Calendar from, Calendar to) {
        Assert.notNull(from);
        this.from = from;
        Assert.notNull(to);
        this.to = to;
    }

    public org.apache.lucene.search.Query accept(SearchIndex2 handler) throws Exception {
        return handler.handle(this);
    }

    public Calendar getFrom() {
        return from;
    }

    public Calendar getTo() {
        return to;
    }
}
