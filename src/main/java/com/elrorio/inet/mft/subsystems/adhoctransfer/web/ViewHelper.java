/*
 * Supplies data to the ad hoc transfer web views from a request context. It can be bound to an
 * account, and to a transfer hash set later through setTransferHash. Every query posts a new
 * request: email settings and resources go as application requests, and advices as a domain
 * request. A request failure becomes ViewHelperException. Account-scoped queries filter the full
 * advice list through AccountAdviceFilter before turning matches into AdviceVO. Without an account
 * they return an empty list or null, and getManagedTransferVO also needs the transfer hash to be
 * set first.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.AdHocTransferAdviceRequest;
import com.elrorio.inet.mft.EmailSettingsRequest;
import com.elrorio.inet.mft.NoOpRequest;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

@SuppressObfuscation
public class ViewHelper {
    private RequestContext context;
    /**
     * When null, account-scoped queries return nothing, and defaults fall back to the configured
     * sender.
     */
    private Account account;
    /**
     * Stays null until setTransferHash is called. getManagedTransferVO returns null while it is
     * null.
     */
    private String transferHash;
    /**
     * Resource key for the default email subject, built once at class load.
     */
    private final static String subjectKey = decode(toXorChars(""));

    public ViewHelper(RequestContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public ViewHelper(RequestContext context, Account account) {
        this(context);
        this.account = account;
    }

    public void setTransferHash(String transferHash) {
        this.transferHash = transferHash;
    }

    /**
     * Posts two separate EmailSettingsRequests, one for the configuration and one for the
     * resources. Either can throw ViewHelperException.
     */
    public AdHocTransferDetails getDefaults() {
        EmailServiceConfiguration emailSettings = getEmailServiceConfiguration();
        Properties resources = getEmailServiceResources();
        // Properties.getProperty returns null when the key is missing, so the default subject can
        // be null.
        String emailSubject = resources.getProperty(subjectKey);
        // Uses the account's email address when an account is set and its address passes
        // isValidString. Otherwise it uses the configured sender. For example, a null account
        // gives the settings sender.
        String emailSender = account != null && StringTools.isValidString(account.getEmailAddress())
            ? account.getEmailAddress()
            : emailSettings.getSender();

        AdHocTransferDetails details = new AdHocTransferDetails();
        details.setMaxDownloads(emailSettings.getMaxDownloadsDefault());
        details.setSender(emailSender);
        details.setSubject(emailSubject);

        return details;
    }
    
    public LinkExpiresRange getLinkExpiresRange() {
        return getEmailServiceConfiguration().getLinkExpiresRange();
    }

    /**
     * Returns a Collection of AdviceVO instances built from the
     * AdHocTransferAdvice instances that pass the account filter.
     *
     * @return empty Collection if no account is set.
     */
    public Collection<AdviceVO> getManagedItemsVO() {
        if (account == null) {
            return Collections.emptyList();
        }
        // The filter is built with this helper and the account. Only advices it accepts are kept.
        final UnaryPredicate<AdHocTransferAdvice> filter = new AccountAdviceFilter(this, account, null);
        Collection<AdHocTransferAdvice> advices = getAdvices();
        Collection<AdHocTransferAdvice> userAdvices = Algorithms.copyIf(advices, filter);
        return toValueObjects(userAdvices);
    }

    /**
     * Returns an instance of AdviceVO populated with the AdHocTransferAdvice
     * matching the transfer hash.
     *
     * @return AdviceVO instance or null if no account or transfer hash is set.
     */
    public AdviceVO getManagedTransferVO() {
        if (account == null || transferHash == null) {
            return null;
        }
        final UnaryPredicate<AdHocTransferAdvice> filter = new AccountAdviceFilter(this, account, null);
        Collection<AdHocTransferAdvice> userAdvices = Algorithms.copyIf(getAdvices(), filter);
        // Filters by account first, so only an advice the account's filter accepts can be found,
        // then looks for the one whose hash matches.
        return AdviceVO.valueOf(Algorithms.find(userAdvices, new AdviceHashPredicate(transferHash), null));
    }

    /**
     * Probes by posting a NoOpRequest as an application request. The result is true if the post
     * returns and false on any RequestException.
     */
    public boolean isEmailTransferAllowed() {
        try {
            context.postApplicationRequest(new NoOpRequest());
            return true;
        } catch (Request.RequestException ex) {
            return false;
        }
    }
    
    public boolean isRequestPasswordFromUser() {
        EmailServiceConfiguration configuration = getEmailServiceConfiguration();
        // Both conditions are needed: password protection must be on, and its type must be exactly
        // 2.
        return configuration.isEnablePasswordProtection() &&
            2 == configuration.getPasswordProtectionType();
    }

    /**
     * Searches every advice with no account filter, unlike the getManaged methods.
     */
    protected AdHocTransferAdvice findAdvice(String hash) {
        return Algorithms.find(getAdvices(), new AdviceHashPredicate(hash), null);
    }

    protected UnaryPredicate<AdHocTransferObject> transferObjectFilter(String[] ids) {
        return new TransferObjectIdPredicate(this, ids);
    }

    private EmailServiceConfiguration getEmailServiceConfiguration() {
        try {
            return context.postApplicationRequest(new EmailSettingsRequest()).getConfiguration();
        } catch (Request.RequestException e) {
            // Wraps the cause of the request failure, whereas getAdvices wraps the failure itself.
            throw new ViewHelperException(this, e.getCause());
        }
    }

    private Properties getEmailServiceResources() {
        try {
            return context.postApplicationRequest(new EmailSettingsRequest()).getProperties();
        } catch (Request.RequestException e) {
            throw new ViewHelperException(this, e.getCause());
        }
    }

    private Collection<AdHocTransferAdvice> getAdvices() {
        try {
            return context.postDomainRequest(new AdHocTransferAdviceRequest()).getAdvices();
        } catch (Request.RequestException e) {
            throw new ViewHelperException(this, e);
        }
    }

    private Collection<AdviceVO> toValueObjects(Collection<AdHocTransferAdvice> advices) {
        // Algorithms.copy runs through the transforming iterator, so each AdviceVO is built before
        // this method returns.
        return Algorithms.copy(TransformIterator.iterator(advices, new AdviceToVOFunction(this, null)));
    }
    
    /**
     * Flips only a one-character input, using this class's mask.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 25;
        }
        return chars;
    }
    
    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 3 ? 'H' : i % 5 == 1 ? 'K' : i % 5 == 4 ? 25 : i % 5 == 0 ? 'd' : 'E';
        }
        return new String(chars).intern();
    }    
}
