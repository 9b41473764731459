/*
 * Checked, message-less exception thrown when the eighth editor field holds a non-integer value.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class EighthFieldException
    extends Exception
{

    private EighthFieldException()
    {
    }

    EighthFieldException(ConstructorMarker x0)
    {
        this();
    }
}
