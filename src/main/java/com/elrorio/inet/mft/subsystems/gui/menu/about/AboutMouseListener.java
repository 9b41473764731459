package com.elrorio.inet.mft.subsystems.gui.menu.about;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AboutMouseListener
        extends MouseAdapter {

    final AboutDialog owner;

    AboutMouseListener(AboutDialog owner) {
        this.owner = owner;
    }


    @Override
    public void mouseClicked(MouseEvent e) {
        owner.onLogoClick(e);
    }
}
