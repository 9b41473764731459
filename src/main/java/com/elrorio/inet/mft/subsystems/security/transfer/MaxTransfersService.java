/*
 * Enforces a byte quota on transfers in both directions. Each download and upload event adds its
 * bytes to the quota inherited from the base bandwidth service. Once the quota reports exceeded,
 * account access and account requests are rejected, and each further transfer fires a
 * quota-exceeded event naming the account's login.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.AccountAccessHandler;
import com.elrorio.inet.vfs.AccountAccessRequest;
import com.elrorio.inet.vfs.AccountRequest;
import com.elrorio.inet.vfs.AccountRequestHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class MaxTransfersService extends AbstractBandwidthService implements AccountAccessHandler,
        AccountRequestHandler, FileDownloadEvent.Handler, FileUploadEvent.Handler {

    private static final String[] messages = new String[] {
            decode(toChars(""))
            , decode(toChars(""))
            , decode(toChars(""))
            , decode(toChars(""))
    };

    public MaxTransfersService(long quotaValue, long quotaResetPeriod, long transferredBytes, long nextResetTime) {
        // messages[2] and the four quota numbers go to the base constructor unchanged; the factory
        // supplies them from a descriptor, including bytes already transferred.
        super(messages[2], quotaValue, quotaResetPeriod, transferredBytes, nextResetTime);
        logServiceCreated();
    }

    /**
     * Every handler here is synchronized on the instance, so a check never interleaves with a byte
     * update.
     */
    public synchronized void handle(AccountAccessRequest event, EventContext context) throws Request.RequestException {
        if (quota.isExceeded())
            throw new Request.RequestException(event, messages[3]);
    }

    public synchronized void handle(AccountRequest event, EventContext context) throws Request.RequestException {
        if (quota.isExceeded())
            throw new Request.RequestException(event, messages[1]);
    }

    public synchronized void handle(FileDownloadEvent event) {
        // Bytes are counted before the test, so the event that pushes the quota over fires the
        // notice itself.
        quota.onBytesTransferred(event.getBytes());
        // There is no one-shot flag: while the quota stays exceeded, every later download or
        // upload fires another event.
        if (quota.isExceeded())
            new FileTransferQuotaExceededEvent(context, quota.getValue(), messages[0], event.getAccount().getLogin()).fire();
    }

    public synchronized void handle(FileUploadEvent event) {
        quota.onBytesTransferred(event.getBytes());
        if (quota.isExceeded())
            new FileTransferQuotaExceededEvent(context, quota.getValue(), messages[0], event.getAccount().getLogin()).fire();
    }

    @Override
    protected void attach() {
        // super.attach runs before these registrations, and super.detach runs after their removal,
        // mirroring the order.
        super.attach();
        context.attach(this, AccountAccessRequest.class);
        context.attach(this, AccountRequest.class);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileUploadEvent.class, this);
    }

    @Override
    protected void detach() {
        context.detach(this, AccountAccessRequest.class);
        context.detach(this, AccountRequest.class);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        super.detach();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x74 and then with 67 in decode, for a net 0x74
            // ^ 67 = 55.
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index modulo five selects the key; index 6 gives 6 % 5 = 1 and key 115.
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
