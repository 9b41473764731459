package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractBandwidthService
extends AbstractService<EventContext>
implements CurrentTimeEvent.Handler {
    private static final String[] decodedStrings;
    // Control flag; when set, loops stop after their first pass.
    public static boolean singleIteration;

    static {
        decodedStrings = new String[]{decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars(""))};
    }

    protected final String serviceName;
    protected final TransferQuota quota;
    protected final Logger logger;

    public AbstractBandwidthService(final String serviceName, final long bandwidthTimeout, final long bytesPerSpan, final long spanPeriod, final long startOfSpan) {
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        this.quota = new TransferQuota(bandwidthTimeout, bytesPerSpan, spanPeriod, startOfSpan);
        this.logger = Logger.getLogger(AbstractBandwidthService.decodedStrings[3]);
    }

    public void handle(final CurrentTimeEvent event) {
        this.quota.onTimer();
    }

    public TransferQuota getQuota() {
        return this.quota;
    }

    @Override
    public String toString() {
        return AbstractBandwidthService.decodedStrings[0] + this.quota + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        this.logServiceStarted();
        this.attach();
    }

    @Override
    protected void actualStop() {
        this.detach();
        this.logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        this.logServiceDisposed();
    }

    protected void attach() {
        this.context.bind(CurrentTimeEvent.class, this);
    }

    protected void detach() {
        this.context.unbind(CurrentTimeEvent.class, this);
    }

    protected void logServiceCreated() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(AbstractBandwidthService.decodedStrings[4], this.serviceName));
        }
    }

    protected void logServiceStarted() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(AbstractBandwidthService.decodedStrings[5], this.serviceName, this.context.getName()));
        }
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString());
        }
    }

    protected void logServiceStopped() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(AbstractBandwidthService.decodedStrings[1], this.serviceName, this.context.getName()));
        }
    }

    protected void logServiceDisposed() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(AbstractBandwidthService.decodedStrings[2], this.serviceName));
        }
    }

    private static char[] stringToChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            final int n = 0;
            array[n] = (char)(array[n] ^ '&');
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating XOR key.
    private static String decryptString(final char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
