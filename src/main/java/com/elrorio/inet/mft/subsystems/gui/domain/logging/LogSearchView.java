/*
 * Contract for a titled view with help text that supplies a component and can refresh and apply.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import javax.swing.JComponent;

public interface LogSearchView {

    String getTitle();

    String getHelpText();

    JComponent getComponent();

    void refresh();

    void apply();
}
