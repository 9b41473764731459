package com.elrorio.inet.mft.subsystems;

public interface DialogListener2 {

    void addCallback(ConfigDialog callback);

    void removeCallback(ConfigDialog callback);
}
