/*
 * Tracks one account's byte quotas for uploads, downloads and combined transfers, and a null quota
 * never counts as exceeded. The constructors copy the account's quota settings into TransferQuota
 * objects, and can also build each one from a previous instance's quota together with the account
 * setting. dataUploaded and dataDownloaded charge the full byte count to the direction's own quota
 * and to the combined quota. Each quota object is locked while it is updated and checked.
 * isUploadQuotaExceeded and isDownloadQuotaExceeded treat a direction as blocked when its own
 * quota or the combined quota is exceeded.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountTransferQuota {

    /**
     * Each of the three quotas stays null when the account sets no limit of that kind, and
     * transfersQuota is charged by both uploads and downloads.
     */
    private TransferQuota uploadsQuota;
    private TransferQuota downloadsQuota;
    private TransferQuota transfersQuota;
    private String login;

    // Masked texts used by the quota events and toString()
    private static final String[] STRINGS = {unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars(""))};

    public AccountTransferQuota() {
    }

    /**
     * A quota field is filled only when the account returns a non-null setting for it, so unset
     * limits stay null and the exceeded checks ignore them.
     */
    public AccountTransferQuota(Account account) {
        login = account.getLogin();
        if (account.getUploadsQuota() != null)
            uploadsQuota = new TransferQuota(account.getUploadsQuota());
        if (account.getDownloadsQuota() != null)
            downloadsQuota = new TransferQuota(account.getDownloadsQuota());
        if (account.getTransfersQuota() != null)
            transfersQuota = new TransferQuota(account.getTransfersQuota());
    }

    /**
     * Each limit the account defines is rebuilt from the previous instance's quota plus the
     * account setting, or from the account setting alone when the previous instance had none. A
     * limit the account no longer defines ends up null even if the previous instance held one.
     */
    public AccountTransferQuota(AccountTransferQuota accountTransferQuota,
                                Account account) {
        login = account.getLogin();
        if (account.getUploadsQuota() != null)
            uploadsQuota = accountTransferQuota.getUploadsQuota() != null ?
                    new TransferQuota(accountTransferQuota.getUploadsQuota(),
                            account.getUploadsQuota()) :
                    new TransferQuota(account.getUploadsQuota());
        
        if (account.getDownloadsQuota() != null)
            downloadsQuota = accountTransferQuota.getDownloadsQuota() != null ?
                    new TransferQuota(accountTransferQuota.getDownloadsQuota(),
                            account.getDownloadsQuota()) :
                    new TransferQuota(account.getDownloadsQuota());
        
        if (account.getTransfersQuota() != null)
            transfersQuota = accountTransferQuota.getTransfersQuota() != null ?
                    new TransferQuota(accountTransferQuota.getTransfersQuota(),
                            account.getTransfersQuota()) :
                    new TransferQuota(account.getTransfersQuota());
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    public TransferQuota getUploadsQuota() {
        return uploadsQuota;
    }

    /**
     * Passing null removes the upload limit, and the other two setters behave the same way for
     * their quotas.
     */
    public void setUploadsQuota(TransferQuota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public TransferQuota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(TransferQuota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public TransferQuota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(TransferQuota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    /**
     * Returns true when either quota is present and exceeded; for example, with no upload quota
     * but an exceeded combined quota it still returns true.
     */
    public boolean isUploadQuotaExceeded() {
        return
            (uploadsQuota != null && uploadsQuota.isExceeded())
            ||
            (transfersQuota != null && transfersQuota.isExceeded());
    }

    public boolean isDownloadQuotaExceeded() {
        return
            (downloadsQuota != null && downloadsQuota.isExceeded())
            ||
            (transfersQuota != null && transfersQuota.isExceeded());
    }

    /**
     * Both quotas receive the same byte count, so one call can fire both the upload event and the
     * transfer event.
     */
    public void dataUploaded(long bytes, Domain domain) {
        if (uploadsQuota != null) {
            // The timer update, byte count and exceeded check run as one step under this quota
            // object's monitor.
            synchronized (uploadsQuota) {
                uploadsQuota.onTimer();
                uploadsQuota.onBytesTransferred(bytes);
                // The event fires on every call that leaves the quota exceeded, not only on the
                // first crossing.
                if (uploadsQuota.isExceeded())
                    new FileUploadQuotaExceededEvent(domain, uploadsQuota.getValue(), STRINGS[0], login).fire();
            }
        }
        if (transfersQuota != null) {
            // dataDownloaded locks this same object, so uploads and downloads charging the
            // combined quota are serialized.
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytes);
                if (transfersQuota.isExceeded())
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), STRINGS[0], login).fire();
            }
        }
    }

    /**
     * Mirrors dataUploaded, charging the full byte count to the download quota and to the combined
     * quota.
     */
    public void dataDownloaded(long bytes, Domain domain) {
        if (downloadsQuota != null) {
            synchronized (downloadsQuota) {
                downloadsQuota.onTimer();
                downloadsQuota.onBytesTransferred(bytes);
                if (downloadsQuota.isExceeded())
                    new FileDownloadQuotaExceededEvent(domain, downloadsQuota.getValue(), STRINGS[0], login).fire();
            }
        }
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytes);
                if (transfersQuota.isExceeded())
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), STRINGS[0], login).fire();
            }
        }
    }

    /**
     * A null quota prints as the text null.
     */
    @Override
    public String toString() {
        return STRINGS[4] + login + '\'' +
                STRINGS[2] + uploadsQuota +
                STRINGS[3] + downloadsQuota +
                STRINGS[1] + transfersQuota +
                '}';
    }

    /**
     * Converts the text to a char array and XORs its character with 0x11 only when it is exactly
     * one character long; a text of any other length is returned unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, so the five keys
     * repeat; for example, index 7 gives 7 % 5 = 2 and key 7. The result is interned, so equal
     * texts share one String instance.
     */
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
