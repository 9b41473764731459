package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class SecondFieldException
    extends Exception
{

    private SecondFieldException()
    {
    }

    SecondFieldException(ConstructorMarker x0)
    {
        this();
    }
}
