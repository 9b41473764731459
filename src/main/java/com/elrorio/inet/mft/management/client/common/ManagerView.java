/*
 * Names the UI parts that one manager view supplies to the navigation tree, and takes the domain
 * statistics to display. In ManagerNavigationPane, panel B becomes a child of the summary node and
 * panels C through X become children of B. Destroyable lets the owner release the view when done.
 */
package com.elrorio.inet.mft.management.client.common;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.util.Destroyable;

import javax.swing.JComponent;

public interface ManagerView extends Destroyable {
    String getName();
    JComponent getPanelB();
    JComponent getPanelC();
    JComponent getPanelD();
    JComponent getPanelE();
    JComponent getPanelF();
    JComponent getPanelG();
    JComponent getPanelH();
    JComponent getPanelI();
    JComponent getPanelJ();
    JComponent getPanelK();
    JComponent getPanelL();
    JComponent getPanelM();
    JComponent getPanelN();
    JComponent getPanelO();
    JComponent getPanelP();
    JComponent getPanelQ();
    JComponent getPanelR();
    JComponent getPanelS();
    JComponent getPanelT();
    JComponent getPanelU();
    JComponent getPanelV();
    JComponent getPanelW();
    JComponent getPanelX();

    void setStatistics(DomainStatistics statistics);
}
