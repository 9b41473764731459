package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class TriggerLoadException extends Exception {

    private TriggerLoadException() {
    }

    TriggerLoadException(ConstructorMarker ignore) {
        this();
    }

}
