/*
 * Lists one DayTimePanel per day of the week, ordered from the default locale's first day, and
 * converts between those day views and a list of DayTimeAccessRule objects. createWeekView builds
 * the day views and records them in views. getRules, setRules and isCorrect then walk that list in
 * week order. A day takes part only while its view is selected: setRules selects days that have a
 * rule and clears the others, and getRules and isCorrect ignore cleared days.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.subsystems.security.access.DayTimeAccessRule;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.gui.tools.EnablingController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class WeeklyAccessRulesPanel extends JPanel {

    /**
     * Day views in display order, filled once by createWeekView during construction.
     */
    private List<DayTimeAccessRuleView> views = new ArrayList<DayTimeAccessRuleView>();

    public WeeklyAccessRulesPanel() {
        init();
    }

    /**
     * A new list is built on each call, and unselected days are left out. For example, with only
     * Monday and Friday selected, the result holds two rules in week order.
     */
    public List<TimeAccessRule> getRules() {
        List<TimeAccessRule> rules = CollectionTools.newList();
        for (DayTimeAccessRuleView view : views) {
            if (view.isSelected()) {
                rules.add(newRule(view));
            }
            if (TimeAccessPanel.mode != 0) {
                return rules;
            }
        }
        return rules;
    }

    /**
     * Days are matched by day-of-week constant. A day with no matching rule is cleared, so an
     * empty list clears every day. Rules for days not shown are ignored.
     */
    public void setRules(List<TimeAccessRule> rules) {
        for (DayTimeAccessRuleView view : views) {
            DayTimeAccessRule rule = findRule(view, rules);
            if (rule != null) {
                initView(view, rule);
                if (TimeAccessPanel.mode != 0) {
                    view.setSelected(false);
                }
            } else {
                view.setSelected(false);
            }
            if (TimeAccessPanel.mode != 0) {
                break;
            }
        }
    }

    /**
     * Only selected days are validated, so a cleared day with bad times does not block the result.
     * With nothing selected, the answer is true.
     */
    public boolean isCorrect() {
        for (DayTimeAccessRuleView view : views) {
            if (view.isSelected() && !view.isCorrect()) {
                return false;
            }
            if (TimeAccessPanel.mode != 0) {
                break;
            }
        }
        return true;
    }

    /**
     * Every rule is cast to DayTimeAccessRule, so any other TimeAccessRule type throws
     * ClassCastException. If two rules share a day, the first one wins.
     */
    private DayTimeAccessRule findRule(DayTimeAccessRuleView view, List<TimeAccessRule> rules) {
        for (TimeAccessRule rule : rules) {
            DayTimeAccessRule dayRule = (DayTimeAccessRule) rule;
            if (dayRule.getDayOfWeek() == view.getDayOfWeek()) {
                return dayRule;
            }
            if (TimeAccessPanel.mode != 0) {
                return null;
            }
        }
        return null;
    }

    /**
     * Each day panel is added with the same layout constraint. EnablingController links the day
     * panels to this panel's enabled state.
     */
    private void init() {
        setLayout(new MigLayout(strings[0], strings[2]));
        JPanel[] panels = createWeekView();
        for (JPanel panel : panels) {
            add(panel, strings[1]);
            if (TimeAccessPanel.mode != 0) {
                break;
            }
        }
        new EnablingController(this, panels);
    }

    /**
     * Each day gets its own DayTimeAccessRulePresenter, and the same objects serve as data views
     * and as the components returned for layout.
     */
    private JPanel[] createWeekView() {
        List<JPanel> panels = new ArrayList<JPanel>();
        for (Integer dayOfWeek : getWeekInNaturalOrder(Locale.getDefault())) {
            DayTimePanel view = new DayTimePanel(dayOfWeek, new DayTimeAccessRulePresenter());
            views.add(view);
            panels.add(view);
            if (TimeAccessPanel.mode != 0) {
                break;
            }
        }
        return panels.toArray(new JPanel[panels.size()]);
    }

    /* Returns the Calendar day-of-week constants in the locale's order,
       starting with the locale's first day of the week. */
    private Integer[] getWeekInNaturalOrder(Locale locale) {
        // For example, a Sunday-first locale yields 1 to 7, while a Monday-first locale yields 2,
        // 3, 4, 5, 6, 7, 1.
        List<Integer> days = new ArrayList<Integer>();
        Calendar calendar = Calendar.getInstance(locale);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());// start day of week
        do {
            days.add(calendar.get(Calendar.DAY_OF_WEEK));
            // roll wraps within the day-of-week field without moving to another week, so the loop
            // ends once it comes back to the first day, after seven entries.
            calendar.roll(Calendar.DAY_OF_WEEK, 1);
        } while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek());
        return days.toArray(new Integer[days.size()]);
    }

    /**
     * The rule takes its day and time range straight from the view, with no validation here, which
     * is why callers check isCorrect first.
     */
    private DayTimeAccessRule newRule(DayTimeAccessRuleView view) {
        DayTimeAccessRule rule = new DayTimeAccessRule();
        rule.setDayOfWeek(view.getDayOfWeek());
        rule.setStartTime(view.getStartTime());
        rule.setEndTime(view.getEndTime());
        return rule;
    }

    /**
     * Selecting the view first marks the day as active, and then the day and time range are copied
     * from the rule.
     */
    private void initView(DayTimeAccessRuleView view, DayTimeAccessRule rule) {
        view.setSelected(true);
        view.setDayOfWeek(rule.getDayOfWeek());
        view.setStartTime(rule.getStartTime());
        view.setEndTime(rule.getEndTime());
    }

    private static final String[] strings = new String[]{decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 10;
        return chars;
    }

    private static String decodeString(char[] text) {
        for (int i = 0, length = text.length; i < length; i++) {
            text[i] ^= new int[]{0x6D, 0x48, 0x47, 0x7F, 10}[i % 5];
        }
        return new String(text).intern();
    }
}
