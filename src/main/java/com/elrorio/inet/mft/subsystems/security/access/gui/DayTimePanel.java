/*
 * Swing row for one weekday's access window: a checkbox naming the day and two minute-step time
 * spinners with labels from a resource bundle. Times pass through a private Calendar already set
 * to this panel's weekday. Only hour and minute come from a spinner value; seconds and
 * milliseconds are forced to 0.000 for the start and to their maximum for the end. Each spinner
 * change calls the listener's onChange, which answers through provideRuleSuccess or
 * provideRuleError, and isCorrect runs the listener's onComplete.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

class DayTimePanel extends JPanel implements DayTimeAccessRuleView {
    	
	private static final String FORMAT_PATTERN = decode(decodeChars(""));
	/**
	 * Indexes used: 0 and 1 layout constraints, 2 weekday date pattern, 3 and 4 error dialog
	 * resource keys, 5 and 6 from and to label keys, 7 bundle name suffix.
	 */
	private static final String[] labels = new String[] {	
		decode(decodeChars("")),
		decode(decodeChars("")),
		decode(decodeChars("")),
		decode(decodeChars("")),
		decode(decodeChars("")),
		decode(decodeChars("")),
		decode(decodeChars("")),
		decode(decodeChars("")),
	};
	/**
	 * Covers every time-of-day field, so minimum or maximum over it moves the calendar to the
	 * first or last millisecond of the day.
	 */
	private static final int[] FIELDS = new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
    private final DayTimeAccessRuleView.Listener listener;
    private final Resources resources;
    /**
     * Holds the weekday and serves as scratch space for time conversions; each conversion mutates
     * it, which is why they lock on it.
     */
    private final Calendar calendar;
    private final JCheckBox dayOfWeekBox;
    private final JLabel fromLabel;
    private final JLabel toLabel;
    private final TimeSpinner startSpinner;
    private final TimeSpinner endSpinner;   
	
    DayTimePanel(int dayOfWeek, DayTimeAccessRuleView.Listener listener) {
		int mode = TimeAccessPanel.mode;
		Assert.notNull(listener);
        // The listener is stored before init because the spinner change listeners added there, and
        // the setStartTime and setEndTime calls below, call it.
        this.listener = listener;
		resources = new Resources(TimeAccessPanel.class.getName() + labels[7]);
		calendar = Calendar.getInstance();
		dayOfWeekBox = new JCheckBox();
		fromLabel = new JLabel();
		toLabel = new JLabel();
		startSpinner = new TimeSpinner();
		endSpinner = new TimeSpinner();
		init();		
        // The day is set before the times so that the default range is computed on that weekday.
        setDayOfWeek(dayOfWeek);
        // In mode 0 this gives 00:00:00.000 to 23:59:59.999 of that day, the widest range.
        setStartTime( minimum(calendar, FIELDS).getTimeInMillis() );
        setEndTime( maximum(calendar, FIELDS).getTimeInMillis() );
        if (mode != 0) {
            AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
        }
    }
    
    public boolean isSelected() {
		return dayOfWeekBox.isSelected();
	}
    
    public void setSelected(boolean selected) {
		dayOfWeekBox.setSelected(selected);
	}
    
    public int getDayOfWeek() {
		String actionCommand = dayOfWeekBox.getActionCommand();
		// Reads back the number that setDayOfWeek stored as the action command; returns -1 when
		// there is none.
		return (actionCommand != null) ? Integer.parseInt(actionCommand) : -1;
	}
    
    public void setDayOfWeek(int dayOfWeek) {
		// Setting the weekday on the shared calendar makes later relative times fall on this day.
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);  
		dayOfWeekBox.setActionCommand( String.valueOf( dayOfWeek ) );
		dayOfWeekBox.setText( dayOfWeekI18n(calendar) );
	}
    
    public long getStartTime() {
		// For example, a spinner showing 08:30 yields this weekday at 08:30:00.000, in
		// milliseconds.
		return getRelativeMinimum( startSpinner.getValue().getTime() );
	}
    
    public void setStartTime(long startTime) {
		startSpinner.setValue( getRelativeMinimum(startTime) );
	}
    
    public long getEndTime() {
		// For example, a spinner showing 17:45 yields 17:45:59.999, so the end minute is included.
		return getRelativeMaximum( endSpinner.getValue().getTime() );
	}
    
    public void setEndTime(long endTime) {
		endSpinner.setValue( getRelativeMaximum(endTime) );		
	}
    
    public void provideRuleError() {
		Color errorColor = Color.RED;
		// In mode 0 only the focused spinner turns red; if neither spinner has focus, both turn
		// red.
		if ( startSpinner.isFocusOwner() ) {
			startSpinner.setForeground(errorColor);
			if ( TimeAccessPanel.mode == 0 )
				return;
		}
		if ( endSpinner.isFocusOwner() ) {
			endSpinner.setForeground(errorColor);
			if ( TimeAccessPanel.mode == 0 )
				return;
		}		
		startSpinner.setForeground(errorColor);
        endSpinner.setForeground(errorColor);
	}
    
    public void provideRuleSuccess() {
    	// Resets both spinners to black, clearing any color set by provideRuleError.
    	startSpinner.setForeground(Color.BLACK);
    	endSpinner.setForeground(Color.BLACK);
	}
    
    public void showRangeError() {    	
    	// Shows the resource texts for labels[3] and labels[4] in an error dialog over this
    	// panel's window, then returns focus to the start spinner for correction.
    	MessageDialog.showError(SwingUtilities.windowForComponent(this),
    													  resources.getString(labels[3]),
    													  resources.getString(labels[4]));
    	startSpinner.requestFocusInWindow();
    }
    
	public boolean isCorrect() {
		// Delegates to the listener's completion check; DayTimeAccessRulePresenter also shows the
		// range error when the check fails.
		return listener.onComplete(this);
	}
    
    private void init() {
    	// Layout and column constraints come from labels[0] and labels[1].
    	setLayout( new MigLayout(labels[0], labels[1]) );        
    	fromLabel.setLabelFor(startSpinner);
    	toLabel.setLabelFor(endSpinner);
        {
            new EnablingController( this, dayOfWeekBox );
        }
        {
            new EnablingController( dayOfWeekBox, new JComponent[]{

                startSpinner,
                endSpinner

            } );

        }
        {
        	// One listener serves both spinners, so an edit to either end re-validates the whole
        	// range.
        	ChangeListener timeRangeListener = new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					timeRangeChanged();
				}
        	};
        	startSpinner.addChangeListener(timeRangeListener);
        	endSpinner.addChangeListener(timeRangeListener);
        }
        
        {
            add( dayOfWeekBox);            
            add( fromLabel );
            add( startSpinner );
            add( toLabel );
            add( endSpinner );
        }       
        
        initI18n();
    }
    
    private void timeRangeChanged() {
    	listener.onChange(this);
    }
    
    private void initI18n() {
    	fromLabel.setText( resources.getString(labels[5]) );
    	toLabel.setText( resources.getString(labels[6]) );
    }
    
    private String dayOfWeekI18n(Calendar calendar) {
        // The day name uses Locale.ENGLISH whatever the default locale is.
        return new SimpleDateFormat(labels[2], Locale.ENGLISH).format(calendar.getTime());    	
    }
    
	private long getRelativeMinimum(long timeInMillis) {
		// Locks the shared calendar because relative and minimum change it before the result is
		// read.
		synchronized (calendar) {
			relative(calendar, timeInMillis);
			minimum(calendar, Calendar.SECOND, Calendar.MILLISECOND);
			return calendar.getTimeInMillis();
		}		
	}

	private long getRelativeMaximum(long timeInMillis) {
		synchronized (calendar) {
			relative(calendar, timeInMillis);
			maximum(calendar, Calendar.SECOND, Calendar.MILLISECOND);
			return calendar.getTimeInMillis();
		}

	}

	private void relative(Calendar calendar, long timeInMillis) {
		// Only hour and minute are copied from the given time, read in the default time zone, so
		// its date part is ignored and the calendar keeps this panel's weekday.
		Calendar temp = Calendar.getInstance();
		temp.setTimeInMillis(timeInMillis);
		calendar.set(Calendar.HOUR_OF_DAY, temp.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, temp.get(Calendar.MINUTE));
	}

	private Calendar maximum(Calendar calendar, int... fields) {
		int mode = TimeAccessPanel.mode;
		for (int field : fields) {
			// getActualMaximum gives 23, 59, 59 and 999 for these fields.
			calendar.set(field, calendar.getActualMaximum(field));
			if (mode != 0 )
				break;
		}
		return calendar;
	}

	private Calendar minimum(Calendar calendar, int... fields) {
		int mode = TimeAccessPanel.mode;
		for (int field : fields) {
			// getMinimum gives 0 for each of these fields.
			calendar.set(field, calendar.getMinimum(field));
			if (mode != 0 )
				break;
		}
		return calendar;
	}
    
    private class TimeSpinner extends JSpinner {
    	
    	private static final String editorPattern = decode(decodeChars(""));
    	
    	private TimeSpinner() {
    		// The model has no lower or upper bound and steps by one minute; it starts at the
    		// current time until setValue replaces it.
    		super( new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE) );
    		setEditor(new JSpinner.DateEditor(this, editorPattern));
    	}
    	    	
    	public SpinnerDateModel getModel() {
    		return (SpinnerDateModel)super.getModel();
    	}
    	
    	public Date getValue() {
    		// The cast holds while the model is the SpinnerDateModel set in the constructor.
    		return (Date)super.getValue();
    	}
    	
    	public void setValue(long time) {
    		super.setValue(new Date(time));
    	}
    	
    	public void setForeground(Color foreground) {
    		// JSpinner's own foreground does not reach the editor's text field, so the field's
    		// text and selected-text colors are set as well.
    		super.setForeground(foreground);
    		JComponent editor = getEditor();
    		if ( editor instanceof JSpinner.DateEditor ) {
    			JTextField field = ((JSpinner.DateEditor)editor).getTextField();
    			field.setSelectedTextColor(foreground);
    			field.setForeground(foreground);
    		}
    	}
    	
    	public boolean isFocusOwner() {
    		if ( super.isFocusOwner() ) {
    			return true;
    		}
    		// Keyboard focus usually sits on the editor's text field inside the spinner, so a
    		// focused descendant counts as the spinner having focus.
    		Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
    		if (focusOwner != null) {
				if (SwingUtilities.isDescendingFrom(focusOwner, this)) {
					return true;
				}
			}
    		return false;
    	}

		private static char[] decodeChars(String text){
				char[] chars = text.toCharArray();
				if (chars.length == 1) chars[0] ^= 0x7f;
				return chars;
		}
		private static String decode(char[] chars){
				for (int i=0, length=chars.length ; length>i ; i++)
				{chars[i] ^= ((i%5)==0 ? 0x69 : ((i%5)==1) ? 0x0b : ((i%5)==2 ? 0x2d : ((i%5)==3) ? 0x46 : 0x7f));}
				String result = new String(chars);
				return result.intern();
		}
    		
    }

	private static char[] decodeChars(String text){
			char[] chars = text.toCharArray();
			if (chars.length == 1) chars[0] ^= 0x7b;
			return chars;
	}
	private static String decode(char[] chars){
			for (int i=0, length=chars.length ; length>i ; i++)
			{chars[i] ^= ((i%5)==0 ? 0x3a : ((i%5)==1) ? 0x0d : ((i%5)==2 ? 0x51 : ((i%5)==3) ? 0x50 : 0x7b));}
			String result = new String(chars);
			return result.intern();
	}
}
