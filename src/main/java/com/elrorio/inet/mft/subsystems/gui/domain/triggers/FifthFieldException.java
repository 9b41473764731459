package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class FifthFieldException
    extends Exception
{

    private FifthFieldException()
    {
    }

    FifthFieldException(ConstructorMarker x0)
    {
        this();
    }
}
