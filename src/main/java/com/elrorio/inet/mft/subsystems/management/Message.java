/*
 * Each message dispatches itself to a handler of type H, along with the connection it arrived on.
 */
package com.elrorio.inet.mft.subsystems.management;

public interface Message<H extends Message.HandlerBase>  {


    void accept(H h, ManagementConnection connection);

    interface HandlerBase {
    }
}
