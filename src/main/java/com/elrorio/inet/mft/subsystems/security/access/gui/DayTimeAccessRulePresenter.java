/*
 * Validates one weekday's time range for a DayTimeAccessRuleView. Change events recolor the view,
 * and the completion check either accepts the range or shows an error.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

public class DayTimeAccessRulePresenter implements DayTimeAccessRuleView.Listener {

	public void onChange(DayTimeAccessRuleView view) {
		if ( isRangeValid(view) ) {
			view.provideRuleSuccess();
			if ( TimeAccessPanel.mode == 0 )
				return;
		}
		view.provideRuleError();
	}
	
	public boolean onComplete(DayTimeAccessRuleView view) {
		if ( isRangeValid(view) ) {
			return true;
		}
		view.showRangeError();
		return false;
	}
	
	private boolean isRangeValid(DayTimeAccessRuleView view) {
		// The comparison is strict on normalized times: DayTimePanel turns start 09:00 into
		// 09:00:00.000 and end 09:00 into 09:00:59.999, so equal minutes pass, while 10:00 to
		// 09:59 fails.
		return view.getStartTime() < view.getEndTime();
	}	
	
}
