/*
 * Keeps a registry of named domains, each backed by a subdirectory of a root directory that holds
 * a description file and an optional auto-start flag file. actualStart builds the in-memory map
 * from those subdirectories, hooks each domain's HostRequest handling to this service, and then
 * attaches the service to the event context for nine request types. The handlers for those types
 * delegate to the public DomainService methods, which change the map and the files together. Bulk
 * start and stop post DomainRequest and NamedRequest2, which this service's own handlers receive.
 * Several loops read the static bailOut flag once on entry and, when it is set, end after their
 * first element.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.HostRequest;
import com.elrorio.inet.HostRequestHandler;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.DomainCreateRequestHandler;
import com.elrorio.inet.mft.NameRequest2;
import com.elrorio.inet.mft.DomainDeleteRequestHandler;
import com.elrorio.inet.mft.DomainRequest2;
import com.elrorio.inet.mft.DomainRequestHandler;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.DomainRequest;
import com.elrorio.inet.mft.DomainStartRequestHandler;
import com.elrorio.inet.mft.NamedRequest2;
import com.elrorio.inet.mft.DomainStopRequestHandler;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.DomainsAutoStartHandler;
import com.elrorio.inet.mft.DomainsAutoStartRequest;
import com.elrorio.inet.mft.DomainsAutoStartRequest2;
import com.elrorio.inet.mft.DomainsRequest;
import com.elrorio.inet.mft.DomainsRequestHandler;
import com.elrorio.inet.mft.IndexRequest;
import com.elrorio.inet.mft.MailboxHandler;
import com.elrorio.inet.mft.RequestAbortedException;
import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.StringPairRequestHandler;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Domain service implementation that uses the file system to manage domains.
 */
public class FileDomainService extends AbstractService<EventContext> implements DomainService,
															     				 DomainsRequestHandler,
																				 DomainRequestHandler,
																	             DomainCreateRequestHandler,
																				 DomainDeleteRequestHandler,
																				 StringPairRequestHandler,
																				 DomainStartRequestHandler,
																				 DomainStopRequestHandler,
																				 MailboxHandler,
																				 DomainsAutoStartHandler,
																				 HostRequestHandler {

	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------

	private final File directory;
	/**
	 * Name of the per-domain file that holds the description text, resolved inside each domain's
	 * subdirectory.
	 */
	private final String descriptionFileName;
	/**
	 * Name of the per-domain flag file: its presence turns auto-start off for that domain, and its
	 * absence leaves it on.
	 */
	private final String autoStartFileName;
	private final Logger logger;
	
	/**
	 * Keyed by domain name. It is not final because actualStart swaps in the map built by
	 * loadDomains, so a values view taken before start still belongs to the earlier map.
	 */
	private Map<String, Domain> domains;

    //--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------

	public FileDomainService(File directory, String descriptionFileName, String autoStartFileName) {
        // Each argument is checked before it is stored, so a missing directory or file name fails
        // at construction rather than on the first path lookup.
        Assert.notNull(directory);
        this.directory = directory;

        Assert.notNull(descriptionFileName);
        this.descriptionFileName = descriptionFileName;

        Assert.notNull(autoStartFileName);
        this.autoStartFileName = autoStartFileName;
        // The logger name comes from entry 0 of the string table, which the static initializer
        // fills before any constructor runs.
        this.logger = Logger.getLogger(encodedStrings[0]);
		// The map must exist before logStartup runs, because logging at CONFIG calls toString,
		// which reads it. It starts empty and is replaced when actualStart runs.
		this.domains = Collections.synchronizedMap(new HashMap<String, Domain>());
        logStartup();
	}

	//--------------------------------------------------------------------------
	// DomainService Methods
	//--------------------------------------------------------------------------

    public Collection<Domain> getDomains() {
        // Returns the map's live values view rather than a copy, so the caller sees later
        // additions and removals.
        return domains.values();
    }

    public Domain getDomain(String name) throws DomainNotFoundException {
        // A missing name becomes DomainNotFoundException instead of a null result, so callers that
        // go through here never receive null.
        Domain domain = domains.get(name);
        if (domain == null) {
            throw new DomainNotFoundException(name);
        } 
        return domain;
    }

    public void deleteDomain(String name) throws OperationException {
        // Removing first makes the call a no-op for an unknown or already deleted name. Only a
        // domain that was registered is stopped and has its directory removed, and a failed
        // directory delete is only logged.
        Domain domain = domains.remove(name);
        if (domain != null) {
        	domain.stop();
        	deleteDomainDirectory(name);
        }
    }

    public void setDomainDescription(String name, String description) throws OperationException {
        // The lookup sits outside the try, so an unknown name surfaces as DomainNotFoundException
        // rather than being wrapped in the OperationException below.
        Domain domain = getDomain(name);
        try {
        	// The file is written before the in-memory value changes, so a failed write leaves the
        	// domain's description as it was and reports an OperationException carrying the cause.
        	writeDescription(name, description);
        	domain.setDescription(description);
        } catch (Exception e) {
            throw new OperationException(encodedStrings[18], e);
        }
    }

    public void startDomains() {
        boolean bailOut = FileDomainService.bailOut;
        // Announces each domain with a DomainCreatedEvent, then starts only those without a flag
        // file. A failing start is logged and followed by a stop inside startDomainInternal rather
        // than thrown out of this loop.
        for (Domain domain : domains.values()) {
            context.post(new DomainCreatedEvent(domain, true));
            if (isAutoStartEnabled(domain.getName())) {
                startDomainInternal(domain);
            }
            if (bailOut) {
                break;
            }
        }
    }

    public void stopDomains() {
        boolean bailOut = FileDomainService.bailOut;
        // Each stop goes through stopDomainInternal, which logs a RequestException instead of
        // throwing it, so the remaining domains are still stopped.
        for (Domain domain : domains.values()) {
            stopDomainInternal(domain);
            if (bailOut) {
                break;
            }
        }
    }

    public void startDomain(String name) throws OperationException {
        // Calls start on the Domain directly, without posting any request or firing an event; the
        // started event is fired only by startDomainInternal.
        Domain domain = getDomain(name);
        domain.start();
    }

    public void stopDomain(String name) throws OperationException {
        Domain domain = getDomain(name);
        domain.stop();
    }

    public void pauseDomain(String name) throws OperationException {
        Domain domain = getDomain(name);
        domain.pause();
    }

    public void resumeDomain(String name) throws OperationException {
    	Domain domain = getDomain(name);
        domain.resume();
    }

    public DomainsAutoStart getDomainsAutoStart() {
        boolean bailOut = FileDomainService.bailOut;
        // Each value is true when the domain's flag file is absent, so the result reports
        // auto-start as enabled by the same test startDomains uses.
        DomainsAutoStart info = new DomainsAutoStart();
        for (String domainName : domains.keySet()) {
            info.set(domainName, isAutoStartFlagMissing(domainName));
            if (bailOut) {
                break;
            }
        }
        return info;
    }

    public void setDomainsAutoStart(DomainsAutoStart info) throws OperationException {
        boolean bailOut = FileDomainService.bailOut;
        // Only names listed in info are touched, and other domains keep their flag files. Enabling
        // auto-start deletes the flag file and disabling it creates one; createNewFile leaves an
        // existing file as it is, so repeating a setting changes nothing.
        for (String domainName : info.getDomainNames()) {
            File autoStartFile = autoStartFile(domainName);
            if (info.isAutoStart(domainName)) {
                autoStartFile.delete();
                if (bailOut) {
                    createAutoStartFile(domainName, autoStartFile);
                }
            } else {
                // If the domain directory does not exist, creating the flag file fails with an
                // IOException, which createAutoStartFile only logs.
                createAutoStartFile(domainName, autoStartFile);
            }
            if (bailOut) {
                break;
            }
        }
    }

    //--------------------------------------------------------------------------
	// DomainsRequestHandler Methods
	//--------------------------------------------------------------------------

	public void process(DomainsRequest request, EventContext context) {
		// Hands back the same live view that getDomains returns.
		request.setDomains(getDomains());
	}

	//--------------------------------------------------------------------------
	// DomainRequestHandler Methods
	//--------------------------------------------------------------------------

    public void handleDomainRequest(DomainRequest2 request, EventContext context) throws Request.RequestException {
        try {
            // Not-found is turned into a RequestException whose message is formatted with the
            // missing name taken from the exception.
            request.setDomain(getDomain(request.getName()));
        } catch (DomainNotFoundException e) {
            throw new Request.RequestException(request, String.format(encodedStrings[12], e.domainName));
        }
    }

	//--------------------------------------------------------------------------
	// DomainCreateRequestHandler Methods
	//--------------------------------------------------------------------------

    public void handleDomainCreateRequest(DomainRequest3 request, EventContext context) throws Request.RequestException {
        Domain domain = request.getDomain();
        // The limit check posts an IndexRequest carrying the current count, and any exception
        // aborts the create before anything is written. Example: with 5 domains registered,
        // IndexRequest(5) is posted.
        if (!checkDomainLimit(domains.size())) {
        	throw new RequestAbortedException(request);
        }
        try {
        	String name = domain.getName();
	        // Directory, description file and HostRequest hook are all set up before the domain is
	        // registered. A failure at any step therefore keeps it out of the map, though files
	        // written before the failure stay on disk.
	        FileTools.createDirectory(domainDirectory(name));
	        writeDescription(name, domain.getDescription());
	        attachDomain(domain);
            // An existing entry under the same name is kept. Its description file has already been
            // rewritten and the new Domain attached, but lookups still return the earlier object.
            if (!domains.containsKey(name)) {
                domains.put(name, domain);
            }
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

	//--------------------------------------------------------------------------
	// DomainDeleteRequestHandler Methods
	//--------------------------------------------------------------------------

    public void onDeleteDomain(NameRequest2 request, EventContext context) throws Request.RequestException {
        try {
            // deleteDomain is quiet for an unknown name, so the request fails only when
            // deleteDomain itself throws.
            deleteDomain(request.getName());
        } catch (OperationException e) {
            throw new Request.RequestException(request, e);
        }
    }

	//--------------------------------------------------------------------------
	// StringPairRequestHandler Methods
	//--------------------------------------------------------------------------

    public void handle(StringPairRequest request, EventContext context) throws Request.RequestException {
        try {
            // The first string is the domain name and the second is the new description. Any
            // exception, including one for an unknown name, becomes a RequestException.
            setDomainDescription(request.getFirst(), request.getSecond());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

	//--------------------------------------------------------------------------
	// DomainStartRequestHandler Methods
	//--------------------------------------------------------------------------

    public void handleDomainStartRequest(DomainRequest request, EventContext context) throws Request.RequestException {
    	try {
            // Also receives the DomainRequest posted by startDomainInternal. The domain is looked
            // up again by name, so a Domain object whose name is not in the map fails as not
            // found.
            startDomain(request.getDomain().getName());
        } catch (OperationException e) {
            throw new Request.RequestException(request, e);
        }
    }

	//--------------------------------------------------------------------------
	// DomainStopRequestHandler Methods
	//--------------------------------------------------------------------------

    public void handleDomainStopRequest(NamedRequest2 request, EventContext context) {
    	try {
            // Failures, including an unknown name, are swallowed, so a stop request never reports
            // an error to whoever posted it.
            stopDomain(request.getName());
        } catch (OperationException e) {
        	// do nothing
        }
    }

	//--------------------------------------------------------------------------
	// MailboxHandler and DomainsAutoStartHandler Methods
	//--------------------------------------------------------------------------

    public void process(DomainsAutoStartRequest request, EventContext context) {
    	// Reports auto-start for each registered domain, using the same test as
    	// getDomainsAutoStart.
    	request.setDomainsAutoStart(getDomainsAutoStart());
    }

    public void process(DomainsAutoStartRequest2 request, EventContext context) {
    	try {
            // Errors are swallowed, so the requester cannot tell whether the flag files were
            // changed.
            setDomainsAutoStart(request.getDomainsAutoStart());
        } catch (OperationException e) {
        	// do nothing
        }
    }

	//--------------------------------------------------------------------------
	// HostRequestHandler Methods
	//--------------------------------------------------------------------------

    public void handle(HostRequest request, EventContext context) throws Request.RequestException {
        // The context's name is taken as the domain name. Requests for a paused domain fail with a
        // RequestFailure naming it, while running domains and names not in the map pass through
        // untouched.
        Domain domain = domains.get(context.getName());
        if (domain != null && domain.isPaused()) {
        	throw new RequestFailure(request, String.format(encodedStrings[17], context.getName()));
        }
    }

	//--------------------------------------------------------------------------
	// Object Methods
	//--------------------------------------------------------------------------

	@Override
	public String toString() {
	    // logStartup calls this at CONFIG level during construction, so at that point it prints
	    // the empty domain map.
	    return encodedStrings[8] + directory +
	            encodedStrings[6] + descriptionFileName + '\'' +
	            encodedStrings[5] + autoStartFileName + '\'' +
	            encodedStrings[7] + domains +
	            '}';
	}

    //--------------------------------------------------------------------------
    // AbstractService Methods
    //--------------------------------------------------------------------------

    @Override
    protected void actualStart() throws Exception {
        // A null from listFiles, as when the directory does not exist, yields an empty map in
        // loadDomains. Domains are loaded before the listeners attach, so the first handled
        // request already sees them.
        domains = loadDomains(directory.listFiles(new DirectoryFilter()));
        logLoaded();
        attachListeners();
    }

    @Override
    protected void actualStop() {
        // Detaches the request types so no more requests reach the service; the domains themselves
        // are not stopped here.
        detachListeners();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        // Disposal only logs, leaving the directory contents and the map as they are.
        logDisposed();
    }

    protected void attachListeners() {
        // Registers for each request type whose handler interface the class implements. Every
        // attach here has a matching detach in detachListeners, so a type added to one must be
        // added to the other.
        boolean bailOut = FileDomainService.bailOut;
        // DomainsRequestHandler
        context.attach(this, DomainsRequest.class);

        // DomainRequestHandler
        context.attach(this, DomainRequest2.class);

        // DomainCreateRequestHandler
        context.attach(this, DomainRequest3.class);

        // DomainDeleteRequestHandler
        context.attach(this, NameRequest2.class);

        // StringPairRequestHandler
        context.attach(this, StringPairRequest.class);

        // DomainStartRequestHandler
        context.attach(this, DomainRequest.class);

        // DomainStopRequestHandler
        context.attach(this, NamedRequest2.class);

        // MailboxHandler and DomainsAutoStartHandler
        context.attach(this, DomainsAutoStartRequest.class);
        context.attach(this, DomainsAutoStartRequest2.class);

        if (AbstractEvent.flipped) {
            FileDomainService.bailOut = !bailOut;
        }
    }

    protected void detachListeners() {
        // Mirrors attachListeners type by type, so every registration made there is removed.
        boolean bailOut = FileDomainService.bailOut;
        // DomainsRequestHandler
        context.detach(this, DomainsRequest.class);

        // DomainRequestHandler
        context.detach(this, DomainRequest2.class);

        // DomainCreateRequestHandler
        context.detach(this, DomainRequest3.class);

        // DomainDeleteRequestHandler
        context.detach(this, NameRequest2.class);

        // StringPairRequestHandler
        context.detach(this, StringPairRequest.class);

        // DomainStartRequestHandler
        context.detach(this, DomainRequest.class);

        // DomainStopRequestHandler
        context.detach(this, NamedRequest2.class);

        // MailboxHandler and DomainsAutoStartHandler
        context.detach(this, DomainsAutoStartRequest.class);
        context.detach(this, DomainsAutoStartRequest2.class);

        if (bailOut) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    //--------------------------------------------------------------------------
	// protected methods
	//--------------------------------------------------------------------------

    protected Map<String, Domain> loadDomains(File[] domainDirs) {
        boolean bailOut = FileDomainService.bailOut;
        Map<String, Domain> map = CollectionTools.newMap();
        if (domainDirs == null) {
            return map;
        }
        // Each accepted entry becomes a domain named after it, with its description read from its
        // description file, or empty when that file cannot be read.
        for (File domainDir : domainDirs) {
            // The limit is checked before each domain with the number already loaded. Example: if
            // the IndexRequest handler throws for index 3, three domains load, one log line is
            // written and the loop ends.
            if (!checkDomainLimit(map.size())) {
                logDomainLimitReached();
                if (!bailOut) {
                    break;
                }
            }
            String description = readDescription(domainDir.getName());
            Domain domain = new Domain(context, domainDir.getName(), description);
            logDomainLoaded(domain);
            // The HostRequest hook is attached before the domain enters the map, so every mapped
            // domain is already covered by the paused check.
            attachDomain(domain);
            map.put(domain.getName(), domain);
            if (bailOut) {
                break;
            }
        }
        return map;
    }

	//--------------------------------------------------------------------------
	// private methods
	//--------------------------------------------------------------------------

    private boolean checkDomainLimit(int domainCount) {
        // Any exception from posting counts as the limit being reached, and a normal return allows
        // one more domain.
        try {
            context.post(new IndexRequest(domainCount));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void attachDomain(Domain domain) {
        // Routes HostRequests for this domain to handle(HostRequest, EventContext), which is how
        // pausing blocks them.
        domain.attach(this, HostRequest.class);
    }

    private void writeDescription(String domainName, String description) throws Exception {
        // Entry 2 of the string table is passed to both writeFile and readFile, so the description
        // is read back with the same argument it was written with.
        IOTools.writeFile(description, descriptionFile(domainName), encodedStrings[2]);
    }

    private String readDescription(String domainName) {
        File descriptionFile = descriptionFile(domainName);
        try {
            // Any read failure, including a missing file, is logged at CONFIG and yields an empty
            // description rather than failing the load.
            return IOTools.readFile(descriptionFile, encodedStrings[2]);
        } catch (Exception e) {
        	logMissingDescription(domainName);
            return "";
        }
    }

    private void startDomainInternal(Domain domain) {
        try {
            // Posts a DomainRequest, which handleDomainStartRequest receives, and fires the
            // started event only after that post returns normally. On any exception the failure is
            // logged and the domain goes through the stop path.
            context.post(new DomainRequest(domain));
            new DomainStartedEvent(domain).fire();
        } catch (Exception e) {
            logStartFailure(domain, e);
            stopDomainInternal(domain);
        }
    }

    private void stopDomainInternal(Domain domain) {
        try {
            // The stopped event fires before the stop request is posted. Only
            // Request.RequestException is caught and logged, so any other exception propagates to
            // the caller.
            new DomainStoppedEvent(domain).fire();
            context.post(new NamedRequest2(domain.getName()));
        } catch (Request.RequestException e) {
            logStopFailure(domain, e);
        }
    }

    // a domain starts automatically unless its auto-start flag file exists
    private boolean isAutoStartEnabled(String domainName) {
        return !autoStartFile(domainName).exists();
    }

    private boolean isAutoStartFlagMissing(String domainName) {
        // Same test as isAutoStartEnabled, used where the result is reported rather than acted on.
        return !autoStartFile(domainName).exists();
    }

    private File domainDirectory(String domainName) {
        // Domain names are used as-is as path segments under the root. Example: root /data and
        // name sales give /data/sales.
        return new File(directory, domainName);
    }

    private File descriptionFile(String domainName) {
        return domainFile(domainName, descriptionFileName);
    }

    private File autoStartFile(String domainName) {
        return domainFile(domainName, autoStartFileName);
    }

    private File domainFile(String domainName, String fileName) {
        // Example: for root /data, name sales and file name desc.txt this gives
        // /data/sales/desc.txt.
        return new File(domainDirectory(domainName), fileName);
    }

    private void createAutoStartFile(String domainName, File autoStartFile) {
        try {
			// createNewFile returns false without error when the file already exists, so only I/O
			// failures, such as a missing domain directory, reach the log.
			autoStartFile.createNewFile();
		} catch (IOException e) {
		  	logFileCreateFailure(domainName, e);
		}
    }

    private void deleteDomainDirectory(String name) {
        // A false result from FileTools.delete is logged as a warning, and the domain stays out of
        // the map either way, since it was removed before this call.
        if (!FileTools.delete(domainDirectory(name), true)) {
            logDeleteFailure(name);
        }
    }

	//--------------------------------------------------------------------------
	// logging
	//--------------------------------------------------------------------------

    private void logStartup() {
        // Each log method checks its level first, so message formatting is skipped when that level
        // is off.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[14]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            // toString reads the map, which the constructor creates just before calling this.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logLoaded() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[19]);
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[15]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[13]);
        }
    }

    private void logMissingDescription(String domainName) {
        if (logger.isLoggable(Level.CONFIG)) {
            // Entries used with String.format take the domain name as their single argument.
            logger.log(Level.CONFIG, String.format(encodedStrings[3], domainName));
        }
    }

    private void logDomainLimitReached() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, encodedStrings[10]);
        }
    }

    private void logDomainLoaded(Domain domain) {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, String.format(encodedStrings[11], domain.getName()));
        }
    }

    private void logDeleteFailure(String name) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[4], name));
        }
    }

    private void logStartFailure(Domain domain, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[1], domain.getName()), e);
        }
    }

    private void logStopFailure(Domain domain, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[16], domain.getName()), e);
        }
    }

    private void logFileCreateFailure(String domainName, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[9], domainName), e);
        }
    }

	//--------------------------------------------------------------------------
	// string decoding
	//--------------------------------------------------------------------------

    public static boolean bailOut;

    /**
     * Filled once in the static initializer and read by fixed index throughout the class for the
     * logger name, log messages, exception texts and the description I/O argument.
     */
    private static final String[] encodedStrings;

    static {
        // Twenty entries, indexes 0 to 19, each built by xorChars followed by decode; every index
        // used elsewhere in the class falls in this range.
        String[] strings = new String[20];
        strings[0] = decode(xorChars(""));
        strings[1] = decode(xorChars(""));
        strings[2] = decode(xorChars(""));
        strings[3] = decode(xorChars(""));
        strings[4] = decode(xorChars(""));
        strings[5] = decode(xorChars(""));
        strings[6] = decode(xorChars(""));
        strings[7] = decode(xorChars(""));
        strings[8] = decode(xorChars(""));
        strings[9] = decode(xorChars(""));
        strings[10] = decode(xorChars(""));
        strings[11] = decode(xorChars(""));
        strings[12] = decode(xorChars(""));
        strings[13] = decode(xorChars(""));
        strings[14] = decode(xorChars(""));
        strings[15] = decode(xorChars(""));
        strings[16] = decode(xorChars(""));
        strings[17] = decode(xorChars(""));
        strings[18] = decode(xorChars(""));
        strings[19] = decode(xorChars(""));
        encodedStrings = strings;
    }

    /**
     * Only a one-character input is changed, by XOR with 7; any other length is returned as its
     * unchanged char array.
     */
    private static char[] xorChars(String toDecode) {
        char[] chars = toDecode.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int len = chars.length;
        // Each character is XORed with a key picked by its position modulo 5, so the keys repeat
        // every five characters, and applying the same keys twice restores the input.
        for (int i = 0; len > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning returns the shared canonical instance for equal text.
        return new String(chars).intern();
    }
}
