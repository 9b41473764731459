package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class ThirdFieldException
    extends Exception
{

    private ThirdFieldException()
    {
    }

    ThirdFieldException(ConstructorMarker x0)
    {
        this();
    }
}
