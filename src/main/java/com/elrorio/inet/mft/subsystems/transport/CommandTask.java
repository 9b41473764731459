/*
 * Runs one SCP transfer as an executor task: any exception from perform goes to the owning
 * executor's failure log instead of escaping the thread, and the channel is closed afterwards
 * whether the transfer succeeded or failed.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.util.Assert;

class CommandTask implements Runnable {

    private final ScpTransfer transfer;
    private final Channel channel;

    final ScpCommandExecutor owner;

    public CommandTask(ScpCommandExecutor owner, ScpTransfer transfer, Channel channel) {
        this.owner = owner;
        Assert.notNull(transfer);
        this.transfer = transfer;
        Assert.notNull(channel);
        this.channel = channel;
    }

    public void run() {
        try {
            transfer.perform();
        } catch (Exception e) {
            owner.logFailure(e);
        } finally {
            channel.close();
        }
    }
}
