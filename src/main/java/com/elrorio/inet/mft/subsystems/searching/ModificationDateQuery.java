package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.util.Assert;

import java.util.Calendar;

/**
 * Finds the files modified on, after or before a day.
 */
public class ModificationDateQuery implements Query<ModifiedDateQueryHandler> {

    private final Calendar date;
    private final ComparisonOperator operator;

    public ModificationDateQuery(Calendar date, ComparisonOperator operator) {
        Assert.notNull(date);
        // Kept by reference, so changing the Calendar later changes this query. SearchIndex2
        // compares it at day resolution.
        this.date = date;
        Assert.notNull(operator);
        this.operator = operator;
    }

    /**
     * Double dispatch: the handler decides how this becomes a Lucene query.
     */
    public org.apache.lucene.search.Query accept(ModifiedDateQueryHandler handler) throws Exception {
        return handler.modifiedDateQuery(this);
    }

    public Calendar getDate() {
        return date;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public String toString() {
        return "ModificationDateQuery{date=" + date.getTime() + ", operator=" + operator + '}';
    }
}
