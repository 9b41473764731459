package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class FirstFieldException
    extends Exception
{

    private FirstFieldException()
    {
    }

    FirstFieldException(ConstructorMarker x0)
    {
        this();
    }
}
