/*
 * Supplies a tab title and the component shown in that tab. TabbedTreeItem.addTab reads both once
 * for each provider it adds.
 */
package com.elrorio.inet.mft.subsystems.gui;

import javax.swing.JComponent;

public interface TabProvider {

	String getTitle();

	JComponent build();

}
