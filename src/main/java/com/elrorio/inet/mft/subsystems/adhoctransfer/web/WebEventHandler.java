package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.util.event.EventHandler;

/**
 * Interface that tags web interface event handlers.
 */
interface WebEventHandler extends EventHandler {
}
