/*
 * Turns server, transport, account, administration and workflow events into LogRecord entries and
 * hands each one to the subclass through the abstract publish method. attach registers this one
 * object as the handler for every event type it implements, and detach removes the same
 * registrations. Each handler follows the same path: build a record, fill in the endpoints,
 * username and byte counts that the event carries, choose a status text by looking up a key from
 * the static strings table, and publish. Transport and file-system events share one record
 * builder. Command and reply traffic is recorded only when verbose is set.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogRecordEvent;
import com.elrorio.inet.mft.LogRecordHandler;
import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.events.AdministratorAddedEvent;
import com.elrorio.inet.mft.events.AdministratorChangedEvent;
import com.elrorio.inet.mft.events.AdministratorDeletedEvent;
import com.elrorio.inet.mft.events.AdministratorLoginEvent;
import com.elrorio.inet.mft.events.DlpRuleMatchedEvent;
import com.elrorio.inet.mft.events.ManagerConnectedEvent;
import com.elrorio.inet.mft.events.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.io.File;

/**
 * Abstract base for audit log sinks, whose subclasses supply publish. One instance implements
 * every listed Handler interface, so the same object is bound once per event type. Adding a new
 * event means adding the interface here, a handle method, a registration in attach and the
 * matching removal in detach. Otherwise the handler is never called, or it stays registered after
 * the service stops.
 */
@SuppressObfuscation
public abstract class AbstractLogService
	extends AbstractService<EventContext>
	implements DomainStartedEvent.Handler, DomainStoppedEvent.Handler, ServiceStartEvent.Handler, ServiceStopEvent.Handler,
		UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler,
		CommandReceivedEvent.Handler, ReplySentEvent.Handler, DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler,
		DirectoryChangeEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileRenameEvent.Handler,
		FileDeleteEvent.Handler, EmailFileSentEvent.Handler, EmailFileRetrievedEvent.Handler,
		ExternalFileDownloadEvent.Handler, ExternalFileUploadEvent.Handler, AccountDisabledEvent.Handler,
		IPBlockedEvent.Handler, ActionExecutedEvent.Handler, LogRecordHandler, AccountUpdatedEvent.Handler,
		AccountDeletedEvent.Handler, GroupUpdatedEvent.Handler, GroupDeletedEvent.Handler, ReverseProxyUpdatedEvent.Handler,
		ReverseProxyDeletedEvent.Handler, IPAccessRulesUpdatedEvent.Handler, ManagerConnectedEvent.Handler,
		ManagerDisconnectedEvent.Handler, AdministratorLoginEvent.Handler, AdministratorAddedEvent.Handler,
		AdministratorDeletedEvent.Handler, AdministratorChangedEvent.Handler, DirectoryMonitorUpdatedEvent.Handler,
        DirectoryMonitorDeletedEvent.Handler, TriggerErrorEvent.Handler, DlpRuleMatchedEvent.Handler {

	/**
	 * Name of the resource set that the per-instance Resources lookup reads from. It is built once
	 * during class initialisation, before the static block below runs, because static initialisers
	 * run in the order they appear in the source.
	 */
	protected static final String RESOURCES = decode(toChars(""));
	
	/**
	 * Looks up the status and message texts for keys taken from strings. The group handlers
	 * declare a local array also named resources, so they must reach this field as this.resources.
	 */
	protected final Resources resources = new Resources(RESOURCES);
	/**
	 * False by default. It gates only the command-received and reply-sent handlers, which would
	 * otherwise add a record for every protocol exchange. Change it through setVerbose.
	 */
	protected boolean verbose;

	public static int attachCount;

	/**
	 * Table of keys and message prefixes shared by all instances and filled once in the static
	 * block. Handlers read entries by fixed index, so renumbering an entry changes which text each
	 * handler emits. Valid indexes run from 0 to 63.
	 */
	private static final String[] strings;

	static {
	// The array length matches the 64 assignments that follow. A new entry needs a larger array,
	// or the assignment throws ArrayIndexOutOfBoundsException during class initialisation, and the
	// class then fails to load.
	String[] values = new String[64];

		values[0] = decode(toChars(""));
		values[1] = decode(toChars(""));
		values[2] = decode(toChars(""));
		values[3] = decode(toChars(""));
		values[4] = decode(toChars(""));
		values[5] = decode(toChars(""));
		values[6] = decode(toChars(""));
		values[7] = decode(toChars(""));
		values[8] = decode(toChars(""));
		values[9] = decode(toChars(""));
		values[10] = decode(toChars(""));
		values[11] = decode(toChars(""));
		values[12] = decode(toChars(""));
		values[13] = decode(toChars(""));
		values[14] = decode(toChars(""));
		values[15] = decode(toChars(""));
		values[16] = decode(toChars(""));
		values[17] = decode(toChars(""));
		values[18] = decode(toChars(""));
		values[19] = decode(toChars(""));
		values[20] = decode(toChars(""));
		values[21] = decode(toChars(""));
		values[22] = decode(toChars(""));
		values[23] = decode(toChars(""));
		values[24] = decode(toChars(""));
		values[25] = decode(toChars(""));
		values[26] = decode(toChars(""));
		values[27] = decode(toChars(""));
		values[28] = decode(toChars(""));
		values[29] = decode(toChars(""));
		values[30] = decode(toChars(""));
		values[31] = decode(toChars(""));
		values[32] = decode(toChars(""));
		values[33] = decode(toChars(""));
		values[34] = decode(toChars(""));
		values[35] = decode(toChars(""));
		values[36] = decode(toChars(""));
		values[37] = decode(toChars(""));
		values[38] = decode(toChars(""));
		values[39] = decode(toChars(""));
		values[40] = decode(toChars(""));
		values[41] = decode(toChars(""));
		values[42] = decode(toChars(""));
		values[43] = decode(toChars(""));
		values[44] = decode(toChars(""));
		values[45] = decode(toChars(""));
		values[46] = decode(toChars(""));
		values[47] = decode(toChars(""));
		values[48] = decode(toChars(""));
		values[49] = decode(toChars(""));
		values[50] = decode(toChars(""));
		values[51] = decode(toChars(""));
		values[52] = decode(toChars(""));
		values[53] = decode(toChars(""));
		values[54] = decode(toChars(""));
		values[55] = decode(toChars(""));
		values[56] = decode(toChars(""));
		values[57] = decode(toChars(""));
		values[58] = decode(toChars(""));
		values[59] = decode(toChars(""));
		values[60] = decode(toChars(""));
		values[61] = decode(toChars(""));
		values[62] = decode(toChars(""));
		values[63] = decode(toChars(""));
		// The final field is assigned only after every slot is filled, so no handler can see a
		// partly built table.
		strings = values;
	}
	
	/**
	 * Forwards a record that is already built, unchanged, then marks the event handled so the
	 * event context can tell that this sink consumed it.
	 */
	public void handle(LogRecordEvent e) {
		publish(e.getRecord());
		e.setHandled();
	}

	public void handle(DomainStartedEvent e) {
	LogRecord record = new LogRecord();		
		record.setServerStatus(resources.getString(strings[33]));
		// The prefix is concatenated directly with the domain name rather than passed through the
		// resource lookup, so this part of the message is not localised. The stop handler below
		// uses the same prefix.
		record.setServerMessage(strings[32] + e.getDomainName());
		
		publish(record);		
	}

	public void handle(DomainStoppedEvent e) {
	LogRecord record = new LogRecord();		
		record.setServerStatus(resources.getString(strings[63]));
		record.setServerMessage(strings[32] + e.getDomainName());
		
		publish(record);
	}
	
	public void handle(ServiceStartEvent e) {
	LogRecord record = new LogRecord();		
	String message;
		
		record.setServerIP(e.getServerIP());
		record.setServerPort(e.getServerPort());
		// The event's success flag selects between two keys. For example, a failed bind yields the
		// key at index 36 and a successful one the key at index 37. The service name goes into the
		// message field.
		message = e.isSuccess() ? strings[37]:strings[36];
		record.setServerStatus(resources.getString(message));
		record.setServerMessage(e.getService());
		
		publish(record);
	}
	
	public void handle(ServiceStopEvent e) {
	LogRecord record = new LogRecord();		
	
		record.setServerIP(e.getServerIP());
		record.setServerPort(e.getServerPort());
		record.setServerStatus(resources.getString(strings[21]));
		record.setServerMessage(e.getService());
	
		publish(record);
	}
	
	public void handle(UserConnectEvent e) {
	// The record starts with the server and client endpoints from createTransportRecord. A connect
	// carries no username, so only the status is added.
	LogRecord record = createTransportRecord(e);
			
		record.setServerStatus(resources.getString(strings[57]));
		publish(record);
	}
	
	public void handle(UserDisconnectEvent e) {
	LogRecord record = createTransportRecord(e);		
		
		// The disconnect reason is passed to the lookup together with the key, so it becomes part
		// of the status text rather than a separate field.
		record.setServerStatus(resources.getString(strings[0], e.getReason()));
		publish(record);
	}
	
	public void handle(UserLoginEvent e) {
	LogRecord record = createTransportRecord(e);
	String message;		
	
		record.setUsername(e.getUsername());
		// A failed and a successful login select different keys. In both cases the event's own
		// message goes to the lookup as an argument, so the reason for a failure is kept in the
		// status.
		message = e.isSuccess() ? strings[59]:strings[58];
		record.setServerStatus(resources.getString(message, e.getMessage()));
		publish(record);
	}
	
	public void handle(UserLogoutEvent e) {
	LogRecord record = createTransportRecord(e);		
		
		record.setUsername(e.getUsername());
		record.setServerStatus(resources.getString(strings[44]));
		publish(record);
	}
	
	public void handle(CommandReceivedEvent e) {
	LogRecord record;	
		
		// The early return skips building the record entirely, so with verbose off these events
		// cost only the check.
		if(!verbose)
			return;
		
		record = createTransportRecord(e);
		record.setUsername(e.getUsername());
		record.setClientRequest(e.getCommand());
		// The command name goes in the client-request field and its parameters in the
		// client-message field. The reply handler below uses the server fields instead.
		record.setClientMessage(e.getParameters());
		publish(record);
	}
	
	public void handle(ReplySentEvent e) {
	LogRecord record;

		// Same verbose gate as for commands. Replies are recorded only when command logging is
		// also on.
		if(!verbose)
			return;
		
		record = createTransportRecord(e);
		record.setUsername(e.getUsername());
		// The raw reply is stored as the status without a resource lookup, so it appears exactly
		// as it was sent.
		record.setServerStatus(e.getReply());
		record.setServerMessage(e.getParameters());
		publish(record);
	}
	
	public void handle(DirectoryCreateEvent e) {
	// File-system records add the event's username on top of the endpoint fields. Only the
	// directory name is stored as the message, not a full path.
	LogRecord record = createFileSystemRecord(e);
	String message;		
		
		message = e.isSuccess() ? strings[12]:strings[13];
		record.setServerStatus(resources.getString(message));
		record.setServerMessage(e.getName());
		
		publish(record);
	}
	
	public void handle(DirectoryDeleteEvent e) {
	LogRecord record = createFileSystemRecord(e);
	String message;		
		
		// The key order here is the reverse of directory creation: success takes index 4 and
		// failure takes index 3.
		message = e.isSuccess() ? strings[4]:strings[3];
		record.setServerStatus(resources.getString(message));
		record.setServerMessage(e.getName());
		publish(record);
	}	

	public void handle(DirectoryChangeEvent e) {
	// A directory change is built from the transport builder, and the username is set here instead
	// of in createFileSystemRecord. The message combines the old and new paths through the key at
	// index 52.
	LogRecord record = createTransportRecord(e);
	String message;		
		
		record.setUsername(e.getUsername());
		message = e.isSuccess() ? strings[50]:strings[51];
		record.setServerStatus(resources.getString(message));
		record.setServerMessage(resources.getString(strings[52], e.getPath(), e.getNewPath()));
		publish(record);
	}	
	
	public void handle(FileUploadEvent e) {
	LogRecord record = createFileSystemRecord(e);
	String message;		
		
		message = e.isSuccess() ? strings[16]:strings[15];
		record.setServerStatus(resources.getString(message));
		// The message holds the file's path from the event, and the transferred byte count goes
		// into the inbound counter. Downloads use the outbound counter instead.
		record.setServerMessage(e.getFile().getPath());
		record.setInboundBytes(e.getBytes());
		publish(record);
	}
	
	public void handle(FileDownloadEvent e) {
	LogRecord record = createFileSystemRecord(e);
	String message;		
		
		message = e.isSuccess() ? strings[61]:strings[62];
		record.setServerStatus(resources.getString(message));
		record.setServerMessage(e.getFile().getPath());
		record.setOutboundBytes(e.getBytes());
		publish(record);
	}	

	public void handle(FileRenameEvent e) {
	LogRecord record = createFileSystemRecord(e);
	String message;		

		message = e.isSuccess() ? strings[47]:strings[46];
		record.setServerStatus(resources.getString(message));
		// Both the old and the new name go to the lookup as arguments, so the record keeps the
		// whole rename in one message.
		record.setServerMessage(resources.getString(strings[45], e.getName(), e.getNewName()));
		publish(record);
	}
	
	public void handle(FileDeleteEvent e) {
	LogRecord record = createFileSystemRecord(e);
	String message;		
		
		message = e.isSuccess() ? strings[54]:strings[53];
		record.setServerStatus(resources.getString(message));
		record.setServerMessage(e.getFile().getPath());
		publish(record);
	}	
	
	public void handle(EmailFileSentEvent e) {
	LogRecord record = createFileSystemRecord(e);		
	
		// The recipient is recorded in the client message. The sending user stays in the username
		// field filled by createFileSystemRecord.
		record.setClientMessage(resources.getString(strings[31], e.getRecipient()));
		record.setServerStatus(resources.getString(strings[30]));
		record.setServerMessage(e.getName());
		record.setOutboundBytes(e.getBytes());
		publish(record);
	}
	
	public void handle(EmailFileRetrievedEvent e) {
	LogRecord record = createFileSystemRecord(e);		
	
		// The username field is set to the recipient, replacing the value createFileSystemRecord
		// took from the event. The event's own username then moves into the client message. The
		// key at index 17 is used for both the client message and the status.
		record.setUsername(e.getRecipient());
		record.setClientMessage(resources.getString(strings[17], e.getUsername()));
		record.setServerStatus(resources.getString(strings[17]));
		record.setServerMessage(e.getName());
		record.setOutboundBytes(e.getBytes());
		publish(record);		
	}
	
	public void handle(ExternalFileUploadEvent e) {
	LogRecord record = new LogRecord();
	String message;		
		
		record.setServerIP(e.getServerIP());
		record.setServerPort(e.getServerPort());
		// The attachment flag, not a success flag, chooses the key. The stored path is made
		// absolute, so a relative local path is resolved against the process's working directory.
		message = e.isAttachment() ? strings[49]:strings[48];
		record.setServerStatus(resources.getString(message));
		record.setServerMessage(new File(e.getLocalPath()).getAbsolutePath());
		record.setInboundBytes(e.getBytes());

		publish(record);
	}
	
	public void handle(ExternalFileDownloadEvent e) {
	LogRecord record = new LogRecord();	
	String message;		
		
		record.setServerIP(e.getServerIP());
		record.setServerPort(e.getServerPort());
		// Mirrors the external upload handler, but counts the bytes as outbound.
		message = e.isAttachment() ? strings[41]:strings[40];
		record.setServerStatus(resources.getString(message));
		record.setServerMessage(new File(e.getLocalPath()).getAbsolutePath());
		record.setOutboundBytes(e.getBytes());
		
		publish(record);
	}
	
	public void handle(ActionExecutedEvent e) {
	LogRecord record = new LogRecord();
	String message;		
		
		// The message gets three arguments: the trigger name, the action class and the event's
		// message. The key at index 10 is used whatever the outcome, and only the status key
		// changes with success.
		message = e.isSuccess() ? strings[11]:strings[9];
		record.setServerStatus(resources.getString(message));
		record.setServerMessage(resources.getString(strings[10], e.getTriggerName(), e.getActionClass(), e.getMessage()));
		publish(record);
	}
	
	public void handle(AccountUpdatedEvent e) {
	LogRecord record = new LogRecord();		
	
		record.setServerStatus(resources.getString(strings[2]));
		// Both the account's username and its login are passed, so the record names the account by
		// both values.
		record.setServerMessage(resources.getString(strings[1], e.getAccount().getUsername(), e.getAccount().getLogin()));
		publish(record);
	}
	
	public void handle(AccountDeletedEvent e) {
	LogRecord record = new LogRecord();		
	
		record.setServerStatus(resources.getString(strings[55]));
		record.setServerMessage(resources.getString(strings[56], e.getAccount().getUsername(), e.getAccount().getLogin()));
		publish(record);		
	}

	public void handle(AccountDisabledEvent e) {
	LogRecord record = new LogRecord();		
	
		record.setServerStatus(resources.getString(strings[8]));
		// The username is stored as the message, not in the username field.
		record.setServerMessage(e.getUsername());
		publish(record);		
	}	
	
	public void handle(GroupUpdatedEvent e) {
	LogRecord record = new LogRecord();		
	Group group = e.getGroup();
	// This local array shadows the resources field for the rest of the method.
	VirtualFileDescriptor[] resources = group.getResources();				
	String virtualResourcePath;
	String realResourcePath;

		record.setServerStatus(this.resources.getString(strings[19]));
	
		// The group must have at least one resource, or indexing element 0 throws
		// ArrayIndexOutOfBoundsException. An empty virtual path is shown as the path separator, so
		// the root appears as the separator rather than as blank.
		virtualResourcePath = resources[0].getPath().equals(VirtualPathTools.getEmpty()) ? VirtualPathTools.getSeparator():resources[0].getPath();
		// Only a descriptor backed by a local file has a real path. For any other kind the
		// real-path argument is an empty string.
		realResourcePath = resources[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor)resources[0]).getRealPath():"";
		record.setServerMessage(this.resources.getString(strings[20], group.getName(), virtualResourcePath, realResourcePath));
		publish(record);				
	}
	
	public void handle(GroupDeletedEvent e) {
	LogRecord record = new LogRecord();		
	Group group = e.getGroup();
	VirtualFileDescriptor[] resources = group.getResources();				
	String virtualResourcePath;
	String realResourcePath;

		record.setServerStatus(this.resources.getString(strings[6]));
	
		// Same rules as the update handler: the first resource must exist, and an empty path is
		// shown as the separator.
		virtualResourcePath = resources[0].getPath().equals(VirtualPathTools.getEmpty()) ? VirtualPathTools.getSeparator():resources[0].getPath();
		realResourcePath = resources[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor)resources[0]).getRealPath():"";
		record.setServerMessage(this.resources.getString(strings[7], group.getName(), virtualResourcePath, realResourcePath));
		publish(record);						
	}
	
	public void handle(ReverseProxyUpdatedEvent e) {
	LogRecord record = new LogRecord();			
	
		record.setServerStatus(resources.getString(strings[34]));
		// The port is turned into a string so that all three arguments passed to the lookup are
		// strings.
		record.setServerMessage(resources.getString(strings[35], e.getReverseProxyName(), e.getHost(), Integer.toString(e.getPort())));
		publish(record);	
	}
	
	public void handle(ReverseProxyDeletedEvent e) {
	LogRecord record = new LogRecord();			
	
		record.setServerStatus(resources.getString(strings[22]));
		record.setServerMessage(resources.getString(strings[23], e.getReverseProxyName(), e.getHost(), Integer.toString(e.getPort())));
		publish(record);	
	}	
	
	public void handle(IPAccessRulesUpdatedEvent e) {
	LogRecord record = new LogRecord();			
	
		// The event adds no details, so the record holds only the status and has no message.
		record.setServerStatus(resources.getString(strings[60]));
		publish(record);				
	}
	
	public void handle(IPBlockedEvent e) {
	LogRecord record = new LogRecord();			
	
		record.setServerStatus(resources.getString(strings[26]));
		// The blocked address goes in the message field, not the client IP field.
		record.setServerMessage(e.getIP());
		publish(record);
	}	
	
	/**
	 * Manager and administrator handlers take the EventContext as a second argument because attach
	 * registers them with attach rather than bind. The context argument is not used here.
	 */
	public void handle(ManagerConnectedEvent e, EventContext context) {
	LogRecord record = new LogRecord();			
	
		record.setServerIP(e.getServerHost());
		record.setServerPort(e.getServerPort());
		record.setClientIP(e.getClientHost());
		record.setClientPort(e.getClientPort());
		record.setServerStatus(resources.getString(strings[28]));
		publish(record);		
	}
	
	public void handle(ManagerDisconnectedEvent e, EventContext context) {
	LogRecord record = new LogRecord();			
	
		record.setServerIP(e.getServerHost());
		record.setServerPort(e.getServerPort());
		record.setClientIP(e.getClientHost());
		record.setClientPort(e.getClientPort());
		record.setServerStatus(resources.getString(strings[14]));
		publish(record);		
	}	

	public void handle(AdministratorLoginEvent e, EventContext context) {
	LogRecord record = new LogRecord();			
	String message;		
	
		record.setServerIP(e.getServerHost());
		record.setServerPort(e.getServerPort());
		record.setClientIP(e.getClientHost());
		record.setClientPort(e.getClientPort());		
		record.setUsername(e.getAdministratorUsername());
		// The administrator name from the event goes in the username field, and the event's
		// success flag chooses between the keys at index 42 and index 43.
		message = e.isSuccess() ? strings[43]:strings[42];
		record.setServerStatus(resources.getString(message));
		publish(record);
	}
	
	public void handle(AdministratorAddedEvent e, EventContext context) {
	LogRecord record = new LogRecord();			
	
		record.setServerIP(e.getServerHost());
		record.setServerPort(e.getServerPort());
		record.setClientIP(e.getClientHost());
		record.setClientPort(e.getClientPort());		
		// The username field records the user named by the event's getUsername. The administrator
		// name is passed to the lookup and becomes part of the status text.
		record.setUsername(e.getUsername());
		record.setServerStatus(resources.getString(strings[5], e.getAdministratorUsername()));
		publish(record);		
	}	

	public void handle(AdministratorDeletedEvent e, EventContext context) {
	LogRecord record = new LogRecord();			
	
		record.setServerIP(e.getServerHost());
		record.setServerPort(e.getServerPort());
		record.setClientIP(e.getClientHost());
		record.setClientPort(e.getClientPort());		
		record.setUsername(e.getUsername());
		record.setServerStatus(resources.getString(strings[25], e.getAdministratorUsername()));
		publish(record);		
	}	

	public void handle(AdministratorChangedEvent e, EventContext context) {
	LogRecord record = new LogRecord();			
	
		record.setServerIP(e.getServerHost());
		record.setServerPort(e.getServerPort());
		record.setClientIP(e.getClientHost());
		record.setClientPort(e.getClientPort());		
		record.setUsername(e.getUsername());
		record.setServerStatus(resources.getString(strings[27], e.getAdministratorUsername()));
		publish(record);		
	}	
	
	public void handle(DirectoryMonitorUpdatedEvent e) {
	LogRecord record = new LogRecord();			
	
		record.setServerStatus(resources.getString(strings[29]));
		record.setServerMessage(e.getMonitorName());	
		publish(record);		
	}	
	
	public void handle(DirectoryMonitorDeletedEvent e) {
	LogRecord record = new LogRecord();			
	
		record.setServerStatus(resources.getString(strings[18]));
		record.setServerMessage(e.getMonitorName());	
		publish(record);		
	}	
	
	public void handle(TriggerErrorEvent e) {
	LogRecord record = new LogRecord();			
	
		record.setServerStatus(resources.getString(strings[39]));
		// Same argument order as the action-executed message: the trigger name, the action class,
		// then the action's message.
		record.setServerMessage(resources.getString(strings[38], e.getTriggerName(), e.getActionClass(), e.getActionMessage()));	
		publish(record);		
	}
	
	public void handle(DlpRuleMatchedEvent e, EventContext context) {
	LogRecord record = new LogRecord();			
	
		record.setServerIP(e.getServerHost());
		record.setServerPort(e.getServerPort());
		record.setClientIP(e.getClientHost());
		record.setClientPort(e.getClientPort());		
		record.setUsername(e.getUsername());		
		// The rule name and the event's name go to the lookup together, and the endpoints are
		// copied from the event as in the administrator handlers.
		record.setServerStatus(resources.getString(strings[24], e.getRuleName(), e.getName()));
		publish(record);		
	}
	
	/**
	 * The new value takes effect on the next command or reply event, because the handlers read the
	 * field on every call.
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	
	/**
	 * Uses the inherited context. Single-argument handlers are registered with bind and handlers
	 * taking a context with attach, so each event type must be registered in the style that
	 * matches its handle signature.
	 */
	protected void attach() {
	EventContext eventContext = context;
	int count = attachCount;
	
		// The order of registration here does not have to match the order in detach. Only the set
		// of types has to be the same.
		eventContext.bind(LogRecordEvent.class, this);
		eventContext.bind(DomainStartedEvent.class, this);
		eventContext.bind(DomainStoppedEvent.class, this);
		eventContext.bind(ServiceStartEvent.class, this);
		eventContext.bind(ServiceStopEvent.class, this);	
		eventContext.bind(UserConnectEvent.class, this);
		eventContext.bind(UserDisconnectEvent.class, this);
		eventContext.bind(UserLoginEvent.class, this);
		eventContext.bind(UserLogoutEvent.class, this);
		eventContext.bind(CommandReceivedEvent.class, this);
		eventContext.bind(ReplySentEvent.class, this);
		eventContext.bind(DirectoryCreateEvent.class, this);
		eventContext.bind(DirectoryDeleteEvent.class, this);
		eventContext.bind(DirectoryChangeEvent.class, this);
		eventContext.bind(FileUploadEvent.class, this);
		eventContext.bind(FileDownloadEvent.class, this);
		eventContext.bind(FileRenameEvent.class, this);
		eventContext.bind(FileDeleteEvent.class, this);
		eventContext.bind(EmailFileRetrievedEvent.class, this);
		eventContext.bind(EmailFileSentEvent.class, this);
		eventContext.bind(ExternalFileUploadEvent.class, this);
		eventContext.bind(ExternalFileDownloadEvent.class, this);
		eventContext.bind(ActionExecutedEvent.class, this);
		eventContext.bind(AccountUpdatedEvent.class, this);
		eventContext.bind(AccountDeletedEvent.class, this);
		eventContext.bind(AccountDisabledEvent.class, this);
		eventContext.bind(GroupUpdatedEvent.class, this);
		eventContext.bind(GroupDeletedEvent.class, this);
		eventContext.bind(ReverseProxyUpdatedEvent.class, this);
		eventContext.bind(ReverseProxyDeletedEvent.class, this);
		eventContext.bind(IPAccessRulesUpdatedEvent.class, this);
		eventContext.bind(IPBlockedEvent.class, this);
		eventContext.bind(DirectoryMonitorUpdatedEvent.class, this);
		eventContext.bind(DirectoryMonitorDeletedEvent.class, this);
		eventContext.bind(TriggerErrorEvent.class, this);
		
		eventContext.attach(this, ManagerConnectedEvent.class);
		eventContext.attach(this, ManagerDisconnectedEvent.class);
		eventContext.attach(this, AdministratorLoginEvent.class);
		eventContext.attach(this, AdministratorAddedEvent.class);
		eventContext.attach(this, AdministratorDeletedEvent.class);
		eventContext.attach(this, AdministratorChangedEvent.class);
		eventContext.attach(this, DlpRuleMatchedEvent.class);

		if (AbstractEvent.flipped) {
		    count++;
		    attachCount = count;
		}
	}

	protected void detach() {
	// Removes each registration that attach made, using unbind for the bound types and detach for
	// the attached ones. A type left out here would keep delivering events to a stopped service.
	EventContext eventContext = context;
	int count = attachCount;

		eventContext.unbind(LogRecordEvent.class, this);
		eventContext.unbind(DomainStartedEvent.class, this);
		eventContext.unbind(DomainStoppedEvent.class, this);
		eventContext.unbind(ServiceStartEvent.class, this);
		eventContext.unbind(ServiceStopEvent.class, this);		
		eventContext.unbind(UserConnectEvent.class, this);
		eventContext.unbind(UserDisconnectEvent.class, this);
		eventContext.unbind(UserLoginEvent.class, this);
		eventContext.unbind(UserLogoutEvent.class, this);
		eventContext.unbind(CommandReceivedEvent.class, this);
		eventContext.unbind(ReplySentEvent.class, this);
		eventContext.unbind(DirectoryCreateEvent.class, this);
		eventContext.unbind(DirectoryDeleteEvent.class, this);
		eventContext.unbind(DirectoryChangeEvent.class, this);
		eventContext.unbind(FileUploadEvent.class, this);
		eventContext.unbind(FileDownloadEvent.class, this);
		eventContext.unbind(EmailFileRetrievedEvent.class, this);
		eventContext.unbind(EmailFileSentEvent.class, this);		
		eventContext.unbind(FileRenameEvent.class, this);
		eventContext.unbind(FileDeleteEvent.class, this);
		eventContext.unbind(ExternalFileUploadEvent.class, this);
		eventContext.unbind(ExternalFileDownloadEvent.class, this);
		eventContext.unbind(ActionExecutedEvent.class, this);
		eventContext.unbind(AccountUpdatedEvent.class, this);
		eventContext.unbind(AccountDeletedEvent.class, this);
		eventContext.unbind(AccountDisabledEvent.class, this);
		eventContext.unbind(GroupUpdatedEvent.class, this);
		eventContext.unbind(GroupDeletedEvent.class, this);
		eventContext.unbind(ReverseProxyUpdatedEvent.class, this);
		eventContext.unbind(ReverseProxyDeletedEvent.class, this);
		eventContext.unbind(IPAccessRulesUpdatedEvent.class, this);
		eventContext.unbind(IPBlockedEvent.class, this);	
		eventContext.unbind(DirectoryMonitorUpdatedEvent.class, this);
		eventContext.unbind(DirectoryMonitorDeletedEvent.class, this);
		eventContext.unbind(TriggerErrorEvent.class, this);

		eventContext.detach(this, ManagerConnectedEvent.class);
		eventContext.detach(this, ManagerDisconnectedEvent.class);		
		eventContext.detach(this, AdministratorLoginEvent.class);
		eventContext.detach(this, AdministratorAddedEvent.class);
		eventContext.detach(this, AdministratorDeletedEvent.class);
		eventContext.detach(this, AdministratorChangedEvent.class);
		eventContext.detach(this, DlpRuleMatchedEvent.class);
		
		if (count != 0)
			AbstractEvent.flipped = !AbstractEvent.flipped;
	}	

	/**
	 * Called once by each handler that does not return early, with a freshly built record. The
	 * LogRecordEvent handler instead passes the record it received. Subclasses decide where the
	 * record goes.
	 */
	protected abstract void publish(LogRecord r);
	
	/**
	 * The parameter type lets file-system events be passed to the transport builder, which shows
	 * they are transport events. This builder adds only the username.
	 */
	private LogRecord createFileSystemRecord(AbstractFileSystemEvent e) {
	LogRecord record = createTransportRecord(e);
	
		record.setUsername(e.getUsername());	
		return record;
	}
	
	/**
	 * Copies the server and client addresses and ports, so records from transport events share the
	 * same four endpoint fields.
	 */
	private LogRecord createTransportRecord(AbstractTransportEvent e) {
	LogRecord record = new LogRecord();
		
		record.setServerIP(e.getServerIP());
		record.setServerPort(e.getServerPort());
		record.setClientIP(e.getClientIP());
		record.setClientPort(e.getClientPort());
		return record;
	}

	/**
	 * Returns the string's characters as a new array. Only an input of exactly one character is
	 * changed here, by an XOR with 0x77, before decode applies its own mask. Any longer input
	 * passes through unchanged.
	 */
	private static char[] toChars(String str) {
	char[] chars = str.toCharArray();

		if (chars.length == 1)
			chars[0] ^= 0x77;
		return chars;
	}

	// Removes the repeating five-value XOR mask from a stored string.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
		int key;

			// The mask repeats every five positions. For example, index 7 gives 7 % 5 = 2 and so
			// key 11, and indexes 0, 5 and 10 all use 10. XOR undoes itself, so applying the same
			// mask twice restores the original characters.
			switch (i % 5) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 119;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the shared canonical instance, so equal texts produced here are the
		// same String object as any equal string literal.
		return new String(chars).intern();
	}
}
