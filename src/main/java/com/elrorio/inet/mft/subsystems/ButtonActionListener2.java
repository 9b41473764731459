/*
 * Swing ActionListener that forwards every action event from its button to the owning
 * ChallengeDialog's onReset, ignoring the event itself.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener2 implements ActionListener {

    final ChallengeDialog owner;

    ButtonActionListener2(ChallengeDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onReset();
    }
}
