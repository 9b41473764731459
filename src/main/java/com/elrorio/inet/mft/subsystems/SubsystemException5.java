/*
 * Checked exception with no message or cause. Its protected constructor means only subclasses and
 * code in the same package can create one.
 */
package com.elrorio.inet.mft.subsystems;

public class SubsystemException5 extends Exception {

    protected SubsystemException5() {
    }
}
