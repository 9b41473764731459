/*
 * Gives messages a form key, which FormValidator checks before any other field.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

interface FormKeyed {
    String formKey();
}
