/*
 * Event handler that receives Report2 objects through its single callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReportListener extends EventHandler {
	
	void onReport(Report2 report);
}
