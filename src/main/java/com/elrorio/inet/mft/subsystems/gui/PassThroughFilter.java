/*
 * Implements ArrayFilter by returning the very array it is given, unchanged and uncopied.
 */
package com.elrorio.inet.mft.subsystems.gui;

public class PassThroughFilter implements ArrayFilter {

    public String[] filter(String[] values) {
        return values;
    }
}
