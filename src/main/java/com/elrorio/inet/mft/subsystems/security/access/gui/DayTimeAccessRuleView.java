/*
 * View contract for one weekday access rule: a selection flag, a day number, start and end times
 * in milliseconds, and an error display, with a Listener told of each change and asked at
 * completion.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

public interface DayTimeAccessRuleView extends AccessRuleView {
	
	public static interface Listener {
		void onChange(DayTimeAccessRuleView view);
		boolean onComplete(DayTimeAccessRuleView view);
	}
	
	boolean isSelected();
	void setSelected(boolean selected);	
	int getDayOfWeek();
	void setDayOfWeek(int day);
    long getStartTime();
    void setStartTime(long time);
    long getEndTime();
    void setEndTime(long time);
    void showRangeError();
        
}
