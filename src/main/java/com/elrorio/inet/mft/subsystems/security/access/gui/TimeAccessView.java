/*
 * Contract between TimeAccessPresenter and its view: an enabled flag plus a list of time access
 * rules, read and written as whole values.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.subsystems.gui.BaseView;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;

import java.util.List;

public interface TimeAccessView extends BaseView {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    List<TimeAccessRule> getRules();

    void setRules(List<TimeAccessRule> rules);

}
