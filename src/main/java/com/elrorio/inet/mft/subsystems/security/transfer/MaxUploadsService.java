/*
 * Enforces an upload-only byte quota: each upload event adds its bytes to the inherited quota.
 * While the quota reports exceeded, account access requests are rejected, and every further upload
 * fires an upload-quota-exceeded event carrying the limit and the uploader's login. Downloads are
 * not counted here.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.AccountAccessHandler;
import com.elrorio.inet.vfs.AccountAccessRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class MaxUploadsService extends AbstractBandwidthService implements AccountAccessHandler,
        FileUploadEvent.Handler {

    private static final String[] messages = new String[] {
            decode(toChars(""))
            , decode(toChars(""))
            , decode(toChars(""))
    };

    public MaxUploadsService(long quotaValue, long quotaResetPeriod, long transferredBytes, long nextResetTime) {
        // messages[2] and the four quota numbers go straight to the base constructor, and the
        // creation log runs once the base is set up.
        super(messages[2], quotaValue, quotaResetPeriod, transferredBytes, nextResetTime);
        logServiceCreated();
    }

    /**
     * This shares the instance lock with the upload handler, so check and count never interleave.
     */
    public synchronized void handle(AccountAccessRequest event, EventContext context) throws Request.RequestException {
        if (quota.isExceeded())
            throw new Request.RequestException(event, messages[1]);
    }

    public synchronized void handle(FileUploadEvent event) {
        // Counting precedes the check, so the upload that exceeds the quota raises the event
        // itself.
        quota.onBytesTransferred(event.getBytes());
        if (quota.isExceeded())
            new FileUploadQuotaExceededEvent(context, quota.getValue(), messages[0], event.getAccount().getLogin()).fire();
    }

    @Override
    protected void attach() {
        // These registrations follow super.attach and are removed before super.detach.
        super.attach();
        context.attach(this, AccountAccessRequest.class);
        context.bind(FileUploadEvent.class, this);
    }

    @Override
    protected void detach() {
        context.detach(this, AccountAccessRequest.class);
        context.unbind(FileUploadEvent.class, this);
        super.detach();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character input: XOR with 0x2e here and with 52 in decode, a net 0x2e ^ 52 = 26.
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index modulo five picks the key, so index 4 and index 9 both use 46.
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
