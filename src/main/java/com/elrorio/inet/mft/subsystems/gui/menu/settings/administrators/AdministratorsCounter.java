package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

/**
 * Package-wide static count; as a static int it starts at zero.
 */
class AdministratorsCounter {

    static int counter;

}
