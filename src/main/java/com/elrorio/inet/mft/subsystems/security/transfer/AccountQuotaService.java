package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.ClassRequest;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest4;
import com.elrorio.inet.mft.DomainQuotasRequestHandler;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountAccessHandler;
import com.elrorio.inet.vfs.AccountAccessRequest;
import com.elrorio.inet.vfs.AccountRequest;
import com.elrorio.inet.vfs.AccountRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountQuotaService extends AbstractService<EventContext> implements DomainCreatedEvent.Handler, DomainDeletedEvent.Handler, DomainStartedEvent.Handler, DomainQuotasRequestHandler, AccountUpdatedEvent.Handler, AccountDeletedEvent.Handler, AccountAccessHandler, AccountRequestHandler, FileDownloadEvent.Handler, FileUploadEvent.Handler {
    private static final String[] messages;
    private final DataFile<Map> dataFile;
    private final Logger logger;
    private Quotas quotas;
    private boolean started;


    public AccountQuotaService(DataFile<Map> dataFile) {
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        this.logger = Logger.getLogger(messages[12]);
        logServiceCreated();
    }

    public synchronized void handle(DomainCreatedEvent event, EventContext context) {
        boolean singleIteration = AbstractBandwidthService.singleIteration;
        Domain domain = event.getDomain();
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(AccountUpdatedEvent.class, this);
        domain.bind(AccountDeletedEvent.class, this);
        domain.attach((Request.RequestHandler) this, AccountAccessRequest.class);
        domain.attach((Request.RequestHandler) this, AccountRequest.class);
        domain.bind(FileDownloadEvent.class, this);
        domain.bind(FileUploadEvent.class, this);
        if (AbstractEvent.controlFlag) {
            AbstractBandwidthService.singleIteration = !singleIteration;
        }
    }

    public synchronized void handle(DomainDeletedEvent event, EventContext context) {
        boolean singleIteration = AbstractBandwidthService.singleIteration;
        Domain domain = event.getDomain();
        this.quotas.remove(domain.getName());
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(AccountUpdatedEvent.class, this);
        domain.unbind(AccountDeletedEvent.class, this);
        domain.detach((Request.RequestHandler) this, AccountAccessRequest.class);
        domain.detach((Request.RequestHandler) this, AccountRequest.class);
        domain.unbind(FileDownloadEvent.class, this);
        domain.unbind(FileUploadEvent.class, this);
        if (singleIteration) {
            AbstractEvent.controlFlag = !AbstractEvent.controlFlag;
        }
    }

    public void handle(DomainStartedEvent event) {
        Domain domain = event.getDomain();
        try {
            Account[] accounts = new AccountsEvent(domain).fire().getAccounts();
            this.quotas.add(domain.getName(), accounts);
        } catch (Exception ex) {
            logErrorSetupDomainQuotas(ex);
        }
    }

    public synchronized void handle(DomainRequest4 request, EventContext context) throws Request.RequestException {
        Map map = this.quotas.getAccountsMap(request.getDomain());
        request.setProperties(map);
    }

    public synchronized void handle(AccountUpdatedEvent event) {
        long t0 = System.currentTimeMillis();
        this.quotas.add(event.getDomain(), event.getAccount());
        System.out.println(AccountQuotaService.messages[0] + (System.currentTimeMillis() - t0));
    }

    public synchronized void handle(AccountDeletedEvent event) {
        this.quotas.remove(event.getDomain(), event.getAccount());
    }

    public synchronized void handle(AccountAccessRequest request, EventContext context) throws Request.RequestException {
        AccountTransferQuota accountTransferQuota = this.quotas.findQuota(context.getName(), request.account());
        if ((accountTransferQuota != null) && accountTransferQuota.isUploadQuotaExceeded()) {
            throw new Request.RequestException(request, AccountQuotaService.messages[5]);
        }
    }

    public synchronized void handle(AccountRequest request, EventContext context) throws Request.RequestException {
        AccountTransferQuota accountTransferQuota = this.quotas.findQuota(context.getName(), request.account());
        if ((accountTransferQuota != null) && accountTransferQuota.isDownloadQuotaExceeded()) {
            throw new Request.RequestException(request, AccountQuotaService.messages[15]);
        }
    }

    public synchronized void handle(FileDownloadEvent event) {
        AccountTransferQuota quota = this.quotas.findQuota(event.getContext().getName(), event.getAccount());
        if (quota != null) {
            quota.dataDownloaded(event.getBytes(), (Domain) event.getContext());
        }
    }

    public synchronized void handle(FileUploadEvent event) {
        AccountTransferQuota quota = this.quotas.findQuota(event.getContext().getName(), event.getAccount());
        if (quota != null) {
            quota.dataUploaded(event.getBytes(), (Domain) event.getContext());
        }
    }

    @Override
    public String toString() {
        return AccountQuotaService.messages[8] + this.dataFile + AccountQuotaService.messages[9] + this.quotas + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        try {
            context.post(new ClassRequest(this.getClass()));
            this.quotas = this.restoreQuotas();
            this.started = true;
            logServiceStarted();
            this.attach();
        } catch (Request.RequestException re) {
            logServiceDenied();
        }
    }

    @Override
    protected void actualStop() {
        if (this.started) {
            this.started = false;
            this.detach();
            this.storeQuotas();
            logServiceStopped();
        }

    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    private Quotas restoreQuotas() {
        if (!this.dataFile.readAllowed()) {
            logQuotasFileNotAvailable();
            return new Quotas();
        }
        try {
            Map data = this.dataFile.read();
            return new Quotas(data);
        } catch (Throwable e) {
            logErrorRestoringQuotas(e);
        }
        return new Quotas();
    }

    private void storeQuotas() {
        try {
            this.dataFile.write(this.quotas.getData());
        } catch (Exception ex) {
            logErrorStoringQuotas(ex);
        }
    }

    private void attach() {
        this.context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
        this.context.attach((Event.EventHandler) this, DomainDeletedEvent.class);
        this.context.attach((Request.RequestHandler) this, DomainRequest4.class);
    }

    private void detach() {
        this.context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
        this.context.detach((Event.EventHandler) this, DomainDeletedEvent.class);
        this.context.detach((Request.RequestHandler) this, DomainRequest4.class);
    }

    private void logServiceCreated() {
        if (this.logger.isLoggable(Level.INFO))
            this.logger.log(Level.INFO, AccountQuotaService.messages[3]);
        if (this.logger.isLoggable(Level.CONFIG))
            this.logger.log(Level.CONFIG, toString());
    }

    private void logErrorSetupDomainQuotas(Exception ex) {
        if (this.logger.isLoggable(Level.WARNING))
            this.logger.log(Level.WARNING, AccountQuotaService.messages[1], ex);
    }

    private void logServiceStarted() {
        if (this.logger.isLoggable(Level.INFO))
            this.logger.log(Level.INFO, AccountQuotaService.messages[11]);
        if (this.logger.isLoggable(Level.CONFIG))
            this.logger.log(Level.CONFIG, AccountQuotaService.messages[10] + this.quotas);
    }

    private void logServiceStopped() {
        if (this.logger.isLoggable(Level.INFO))
            this.logger.log(Level.INFO, AccountQuotaService.messages[2]);
    }

    private void logServiceDisposed() {
        if (this.logger.isLoggable(Level.INFO))
            this.logger.log(Level.INFO, AccountQuotaService.messages[7]);
    }

    private void logQuotasFileNotAvailable() {
        if (this.logger.isLoggable(Level.CONFIG))
            this.logger.log(Level.CONFIG, AccountQuotaService.messages[13]);
    }

    private void logErrorRestoringQuotas(Throwable e) {
        if (this.logger.isLoggable(Level.WARNING))
            this.logger.log(Level.WARNING, AccountQuotaService.messages[4], e);
    }

    private void logErrorStoringQuotas(Exception e) {
        if (this.logger.isLoggable(Level.WARNING))
            this.logger.log(Level.WARNING, AccountQuotaService.messages[14], e);
    }

    private void logServiceDenied() {
        if (this.logger.isLoggable(Level.CONFIG)) {
            String log_template = String.format(AccountQuotaService.messages[6]);
            this.logger.log(Level.CONFIG, log_template);
        }
    }

    private static char[] stringToChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^=120;
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating XOR key.
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        messages = new String[]{AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")), AccountQuotaService.decryptString(AccountQuotaService.stringToChars("")) };
    }

    public static class Quotas
    {
        private final Map oldData;
        private final Map<String, Map<Account, AccountTransferQuota>> data;

        public Quotas(Map oldData) {
            Assert.notNull(oldData);
            this.oldData = oldData;
            this.data = CollectionTools.newMap();
        }

        public Quotas() {
            this(CollectionTools.newMap());
        }

        public synchronized AccountTransferQuota findQuota(String domain, Account account) {
            Map<Account, AccountTransferQuota> domainData = this.data.get(domain);
            return domainData != null ? domainData.get(account) : null;
        }

        public synchronized void add(String domain, Account[] accounts) {
            Map<Account, AccountTransferQuota> domainData = CollectionTools.newMap();
            this.data.put(domain, domainData);
            for (Account account : accounts) {
                Account owner = findOwner(account, accounts);
                AccountTransferQuota ownerQuota = this.findQuota(domain, owner);
                if ((owner != null) && (ownerQuota == null)) {
                    ownerQuota = this.newAccountQuota(domain, owner, true, false);
                    domainData.put(owner, ownerQuota);
                }
                if (account != owner) {
                    AccountTransferQuota quota = this.shareOwnerQuotas(owner) ? ownerQuota : this.newAccountQuota(domain, account, true, false);
                    domainData.put(account, quota);
                }

                if (AbstractBandwidthService.singleIteration)
                    break;
            }
        }

        public synchronized void add(EventContext context, Account account) {
            AccountTransferQuota quota = null;
            String domain = context.getName();
            if (StringTools.isValidString(account.getOwner()) || AbstractBandwidthService.singleIteration) {
                Account owner = findOwner(account, new AccountsEvent(context).fire().getAccounts());
                AccountTransferQuota ownerQuota = this.findQuota(domain, owner);
                quota = this.shareOwnerQuotas(owner) && !account.equals(owner) ? ownerQuota : this.newAccountQuota(domain, account, false, true);
            } else {
                quota = this.newAccountQuota(domain, account, false, true);
            }
            Map<Account, AccountTransferQuota> domainData = this.data.get(domain);
            if (domainData == null) {
                return;
            }
            domainData.put(account, quota);
            this.setSubordinatesQuota(domainData, account, quota);
        }

        public synchronized void remove(String domain) {
            this.data.remove(domain);
        }

        public synchronized void remove(Domain domain, Account account) {
            Map domainData = this.data.get(domain.getName());
            if (domainData == null) {
                return;
            }
            AccountTransferQuota removedQuota = (AccountTransferQuota) domainData.remove(account);
            this.removeSubordinatesQuota(domainData, removedQuota);
        }

        public synchronized Map<String, AccountTransferQuota> getAccountsMap(EventContext context) {
            return this.getAccountsMap(context.getName());
        }

        public synchronized Map getData() throws Exception {
            Map resultMap = CollectionTools.newMap();
            Iterator iterator = this.data.keySet().iterator();
            while (iterator.hasNext()) {
                String domain = (String) iterator.next();
                resultMap.put(domain, this.getAccountsMap(domain));
                if (AbstractBandwidthService.singleIteration)
                    break;
            }

            return resultMap;
        }

        private void setSubordinatesQuota(Map<Account, AccountTransferQuota> quotas, Account owner, AccountTransferQuota quota) {
            Iterator iterator = quotas.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Account a = (Account) entry.getKey();
                if (owner.isOwnerOf(a)) {
                    quotas.put(a, quota);
                }
                if (AbstractBandwidthService.singleIteration)
                    break;
            }

        }

        private void removeSubordinatesQuota(Map<Account, AccountTransferQuota> quotas, AccountTransferQuota deletedQuota) {
            Iterator iterator = quotas.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getValue() == deletedQuota) {
                    Account a = (Account) entry.getKey();
                    quotas.put(a, new AccountTransferQuota(a));
                }
                if (AbstractBandwidthService.singleIteration)
                    break;
            }

        }

        private Map<String, AccountTransferQuota> getAccountsMap(String domain) {
            Map<Account, AccountTransferQuota> quotas = this.data.get(domain);
            if (quotas == null) {
                return CollectionTools.newMap();
            }
            Map resultMap = CollectionTools.newMap();
            for (Map.Entry<Account, AccountTransferQuota> entry : quotas.entrySet()) {
                resultMap.put(entry.getKey().getLogin(), entry.getValue());

                if (AbstractBandwidthService.singleIteration)
                    break;
            }

            return resultMap;
        }

        private Account findOwner(Account a, Account[] accounts) {
            for (Account owner : accounts) {
                if (owner.isOwnerOf(a)) {
                    return owner;
                }

                if (AbstractBandwidthService.singleIteration)
                    break;
            }

            return null;
        }

        private boolean shareOwnerQuotas(Account owner) {
            return (owner != null) && (owner.getAdministration() != null) && (owner.getAdministration().isShareQuotas());
        }

        private AccountTransferQuota newAccountQuota(String domain, Account account, boolean useOldData, boolean shouldInheritParentSettings) {
            Map oldAccountMap = useOldData ? (Map) this.oldData.get(domain) : null;
            AccountTransferQuota quota = oldAccountMap != null ? (AccountTransferQuota) oldAccountMap.get(account.getLogin()) : null;

            AccountTransferQuota newQuota = quota != null ? new AccountTransferQuota(quota, account) : new AccountTransferQuota(account);
            if (shouldInheritParentSettings) {
                AccountTransferQuota oldQuota = findQuota(domain, account);
                if (oldQuota != null) {
                    mergeTransferredBytes(newQuota.getTransfersQuota(), oldQuota.getTransfersQuota());
                    mergeTransferredBytes(newQuota.getUploadsQuota(), oldQuota.getUploadsQuota());
                    mergeTransferredBytes(newQuota.getDownloadsQuota(), oldQuota.getDownloadsQuota());
                }
            }
            return newQuota;
        }

        private void mergeTransferredBytes(TransferQuota newQuota, TransferQuota oldQuota) {
            if (newQuota != null && oldQuota != null && newQuota.getValue() == oldQuota.getValue() && newQuota.getResetPeriod() == oldQuota.getResetPeriod()) {
                newQuota.setTransferredBytes(oldQuota.getTransferredBytes());
            }
        }
    }
}
