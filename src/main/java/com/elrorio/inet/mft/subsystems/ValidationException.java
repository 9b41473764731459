/*
 * Checked exception that records the AddressBookHandler whose validation failed, so that the
 * catcher can reach the handler.
 */
package com.elrorio.inet.mft.subsystems;

class ValidationException extends Exception {

    final AddressBookHandler handler;

    ValidationException(AddressBookHandler panel) {
        this.handler = panel;
    }

    ValidationException(AddressBookHandler panel, Object marker) {
        this(panel);
    }
}
