/*
 * Interface for report metrics that accept visitors of type V and can be copied. update receives a
 * Report together with one LogRecord, and Report.reset calls reset on its metrics.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Copyable;
import com.elrorio.util.Visitable;

public interface Metrics<V extends Visitable.VisitorBase> extends Visitable<V>, Copyable<Metrics> {

    public void update(Report report, LogRecord logRecord);

    public void reset();

}
