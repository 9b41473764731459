/*
 * Sends every action event on the source it is added to to the owning ChallengeDialog's onClose,
 * whatever the event holds.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {

    final ChallengeDialog outer;

    ButtonActionListener(ChallengeDialog outer) {
        this.outer = outer;
    }

    public void actionPerformed(ActionEvent e) {
        outer.onClose();
    }

}
