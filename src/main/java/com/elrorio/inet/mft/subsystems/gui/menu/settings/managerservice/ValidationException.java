package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

/**
 * This class defines an exception that indicates user input has failed
 * the validation process.
 */
class ValidationException extends Exception {

    ValidationException() {
    }

}
