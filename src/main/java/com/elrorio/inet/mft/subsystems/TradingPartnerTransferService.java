/*
 * Keeps trading partners in a name-keyed map and answers two request types from the event context:
 * a TradingPartnerRequest3 gets the named partner attached, and a TradingPartnerTransferRequest
 * gets a TradingPartnerTransfer built from a protocol-specific FileTransfer plus the partner's FTP
 * post-login command. attachListeners registers both request types with the context on start and
 * detachListeners removes them on stop. addPartner and removePartner change the map and post
 * update or delete events. Map access is synchronized on the service instance.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.inet.mft.ServerRequestHandler;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.TradingPartnerRequest3;
import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.inet.mft.TradingPartnerTransferRequest;
import com.elrorio.inet.mft.TradingPartnerTransferRequestHandler;
import com.elrorio.inet.mft.events.TradingPartnerDeletedEvent;
import com.elrorio.inet.mft.events.TradingPartnerUpdatedEvent;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TradingPartnerTransferService extends AbstractService<EventContext> implements ServerRequestHandler, TradingPartnerTransferRequestHandler {

    /**
     * Name to partner; putting a partner under a name already present replaces the earlier one.
     */
    private final Map<String, TradingPartner> partners = CollectionTools.newMap();
    private final Logger logger;

    // -------------------------------------------------------------------------
    //   Construction and Initialization
    // -------------------------------------------------------------------------

    public TradingPartnerTransferService(TradingPartner[] initialPartners) {
        // Partners load before the logger is assigned, which works because loadPartners logs
        // nothing; logInitialized has to come after the assignment.
        loadPartners(initialPartners);
        logger = Logger.getLogger(strings[5]);
        logInitialized();
    }

    // -------------------------------------------------------------------------
    //   Request Handling
    // -------------------------------------------------------------------------

	@Override
    public synchronized void handle(TradingPartnerRequest3 request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        TradingPartner partner = partners.get(name);

        if (partner == null) {
            throw new Request.RequestException(request, String.format(strings[0], name));
        } else {
            request.setPartner(partner);
        }
    }

	@Override
    public synchronized void process(TradingPartnerTransferRequest transferRequest, EventContext context) throws Request.RequestException {
        String name = transferRequest.getName();
        TradingPartner partner = partners.get(name);

        if (partner == null) {
            throw new Request.RequestException(transferRequest, String.format(strings[0], name));
        }

        try {
            FileTransfer transfer = createTransfer(partner);
            transferRequest.setTransfer(new TradingPartnerTransfer(transfer, partner.getFtpPostLoginCommand()));
        } catch (Exception e) {
            throw new Request.RequestException(transferRequest, e);
        }
    }

    // -------------------------------------------------------------------------
    //   Subsystem API
    // -------------------------------------------------------------------------

    public synchronized TradingPartner[] getPartners() {
        // Built while holding the service lock, so it cannot interleave with addPartner or
        // removePartner.
        return Algorithms.toArray(partners.values(), TradingPartner.class);
    }

    /**
     * Inserts or replaces by name, then logs and posts an update event in both cases; context is
     * inherited from AbstractService, as this class declares no such field.
     */
    public synchronized void addPartner(TradingPartner partner) {
        partners.put(partner.getName(), partner);

        logPartnerUpdate(partner);

        context.post(new TradingPartnerUpdatedEvent(partner));
    }

    /**
     * Logs and posts a delete event only when a partner with that name existed; an unknown name
     * changes nothing and posts nothing.
     */
    public synchronized void removePartner(String name) {
        TradingPartner remove = partners.remove(name);

        if (remove != null) {
            logPartnerRemoval(name);

            context.post(new TradingPartnerDeletedEvent(name));
        }

    }

    // -------------------------------------------------------------------------
    //   Implementation
    // -------------------------------------------------------------------------

    public FileTransfer createTransfer(TradingPartner partner) throws Exception {
        String protocol = partner.getProtocol();

        if (strings[10].equals(protocol)) {
            return createFtpTransfer(partner);
        } else if (strings[13].equals(protocol)) {
            return createFtpsImplicitTransfer(partner);
        } else if (strings[12].equals(protocol)) {
            return createFtpsTransfer(partner);
        } else if (strings[9].equals(protocol)) {
            return createSftpTransfer(partner);
        } else if (strings[14].equals(protocol)) {
            return createWebDavTransfer(partner);
        } else if (strings[11].equals(protocol)) {
            return createWebDavSslTransfer(partner);
        }


        throw new Exception(strings[8] + protocol);
    }

    @Override
    public String toString() {
        // A fixed prefix, the map's own toString, then a closing brace; logStart logs it at CONFIG
        // level.
        return strings[15] + partners + '}';
    }

    // -------------------------------------------------------------------------
    //   Service Overrides
    // -------------------------------------------------------------------------

    @Override
    protected void actualStart() throws Exception {
        // Start logs before attaching listeners; stop detaches before logging, mirroring that
        // order.
        logStart();
        attachListeners();
    }

    @Override
    protected void actualStop() {
        detachListeners();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    // -------------------------------------------------------------------------
    //   Listening
    // -------------------------------------------------------------------------


    protected void attachListeners() {
        context.attach(this, TradingPartnerRequest3.class);
        context.attach(this, TradingPartnerTransferRequest.class);
    }

    protected void detachListeners() {
        context.detach(this, TradingPartnerRequest3.class);
        context.detach(this, TradingPartnerTransferRequest.class);
    }

    // -------------------------------------------------------------------------
    //   Helpers
    // -------------------------------------------------------------------------

    private void loadPartners(TradingPartner[] partnerArray) {
        for (TradingPartner partner : partnerArray) {
            partners.put(partner.getName(), partner);
			if (TradingPartnerSubsystem.count != 0) {
				break;
			}
        }
    }

    /**
     * Host, username, password and port are passed straight through; no key provider is consulted
     * for plain FTP.
     */
    private FileTransfer createFtpTransfer(TradingPartner partner) {
        return new FtpTransfer(
                partner.getHost(),
                partner.getUsername(),
                partner.getPassword(),
                partner.getPort());
    }

    private FileTransfer createFtpsImplicitTransfer(TradingPartner partner) throws Exception {
        FtpsImplicitTransfer transfer = new FtpsImplicitTransfer(
                partner.getHost(),
                partner.getUsername(),
                partner.getPassword(),
                partner.getPort());

        // A key provider, when present, is given a handler wrapping this transfer and the context;
        // exceptions from accept propagate out through createTransfer.
        if (partner.getKeyProvider() != null) {
            partner.getKeyProvider().accept(new FtpsClientCertificateHandler(context, transfer));
        }

        return transfer;
    }

    /**
     * Same steps as the implicit variant, differing only in the FtpsTransfer class.
     */
    private FileTransfer createFtpsTransfer(TradingPartner partner) throws Exception {
        FtpsTransfer transfer = new FtpsTransfer(
                partner.getHost(),
                partner.getUsername(),
                partner.getPassword(),
                partner.getPort());

        if (partner.getKeyProvider() != null) {
            partner.getKeyProvider().accept(new FtpsClientCertificateHandler(context, transfer));
        }

        return transfer;
    }

    private FileTransfer createSftpTransfer(TradingPartner partner) throws Exception {
        // SshParameters takes port before username, unlike the FTP constructors; the key provider,
        // if any, receives the parameters before SftpTransfer is built from them.
        SshParameters parameters = new SshParameters(
                partner.getHost(),
                partner.getPort(),
                partner.getUsername(),
                partner.getPassword());

        if (partner.getKeyProvider() != null) {
            partner.getKeyProvider().accept(new KeyProviderHandler(context, parameters));
        }

        return new SftpTransfer(parameters);
    }

    private FileTransfer createWebDavTransfer(TradingPartner partner) {
        // The URL is formatted from host and port only; credentials go to WebDavFileTransfer
        // separately. The SSL variant below differs only in the format pattern.
        String url = String.format(strings[2], partner.getHost(), partner.getPort());

        return new WebDavFileTransfer(url, partner.getUsername(), partner.getPassword());
    }

    private FileTransfer createWebDavSslTransfer(TradingPartner partner) {
        String url = String.format(strings[16], partner.getHost(), partner.getPort());

        return new WebDavFileTransfer(url, partner.getUsername(), partner.getPassword());
    }

    // -------------------------------------------------------------------------
    //   Logging
    // -------------------------------------------------------------------------

    private void logInitialized() {
        // Each logging helper checks isLoggable first, so String.format and toString run only when
        // the level is enabled.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[4], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            // Logs the whole partner map through toString, which includes each partner's own
            // toString.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[7], context.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[17]);
        }
    }

    private void logPartnerUpdate(TradingPartner partner) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[6] + partner);
        }
    }

    private void logPartnerRemoval(String name) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[3] + name);
        }
    }

    private final static String[] strings = {
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars(""))
    };

    /**
     * Same scheme as ContactListPanel's helper but with its own constant: only a one-character
     * input is XORed.
     */
    private static char[] scrambleChars(String b_in) {
        char[] chars = b_in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 82;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five masks chosen by position modulo 5, with this
     * class's own masks, then interns the result.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x54;
                    break;
                case 1:
                    mask = 0x16;
                    break;
                case 2:
                    mask = 0x5c;
                    break;
                case 3:
                    mask = 0x7c;
                    break;
                default:
                    mask = 0x52;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
