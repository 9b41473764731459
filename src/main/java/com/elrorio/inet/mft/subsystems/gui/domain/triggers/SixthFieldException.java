package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class SixthFieldException
    extends Exception
{

    private SixthFieldException()
    {
    }

    SixthFieldException(ConstructorMarker x0)
    {
        this();
    }
}
