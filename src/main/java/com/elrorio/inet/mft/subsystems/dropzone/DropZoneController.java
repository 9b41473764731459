/*
 * Drives the drop-zone screen for one domain: it fills a DropZoneListPanel from the domain's
 * service descriptor, opens a new-zone or edit form when the panel asks, and asks for confirmation
 * before delete and copy. User actions flow from the panel to this controller, then to a form or
 * DropZoneMessenger, back here through listener callbacks, and on to one of three background tasks
 * whose completion callbacks update the panel. The four panel actions that open a dialog first
 * check the license. Each validation step shows its own message through the messenger and then
 * throws, and the enclosing catch ends the action without further effect. The domain name captured
 * at construction scopes every request and task.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.management.client.gui.requests.AccountsEvent;
import com.elrorio.inet.mft.management.client.gui.requests.WebThemeRequest;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DropZoneController implements DropZonePanelListener, DropZoneEventListener, SelectionListener, DropZoneMessageListener, DropZoneListener, DropZoneNotifier, GroupListener
{
    /**
     * Format pattern for buildZonePath, taking the zone token as its one argument; set once in the
     * static initializer.
     */
    private static final String PATH_FORMAT;
    private final EventContext eventContext;
    private final String domainName;
    private final DropZoneListPanel zonesPanel;
    /**
     * Form for new zones; it is reused, so initialize resets every field before each show.
     */
    private final DropZoneDialog newZoneForm;
    /**
     * Form for editing an existing zone; saveDescriptor refills every field before each show.
     */
    private final DropZoneDialog2 editZoneForm;
    private final DropZoneMessenger messenger;
    /**
     * Store task shared by add and edit; its completion arrives in zoneChanged.
     */
    private final DropZoneStoreTask addPanel;
    /**
     * Delete task started by onDeleteConfirmed; its completion arrives in onUpdate with the zone
     * name.
     */
    private final DeleteDropZoneTask removePanel;
    /**
     * Task started by onCopyConfirmed through startPurge.
     */
    private final DropZonePurgeTask copyPanel;
    
    /**
     * Rejects null collaborators through Assert, except domainDescriptor, which is dereferenced at
     * once. The controller registers itself as the panel's listener before the panel receives its
     * descriptors.
     */
    public DropZoneController( final EventContext eventContext, final DomainDescriptor domainDescriptor, final DropZoneListPanel dropZoneListPanel, final DropZoneDialog dropZoneDialog, final DropZoneDialog2 dropZoneDialog2, final DropZoneMessenger dropZoneMessenger, final DropZoneStoreTask dropZoneStoreTask, final DeleteDropZoneTask deleteDropZoneTask, final DropZonePurgeTask dropZonePurgeTask ) {
        Assert.notNull( eventContext );
        this.eventContext = eventContext;
        this.domainName = domainDescriptor.getName();
        Assert.notNull( dropZoneListPanel );
        this.zonesPanel = dropZoneListPanel;
        Assert.notNull( dropZoneDialog );
        this.newZoneForm = dropZoneDialog;
        Assert.notNull( dropZoneDialog2 );
        this.editZoneForm = dropZoneDialog2;
        Assert.notNull( dropZoneMessenger );
        this.messenger = dropZoneMessenger;
        Assert.notNull( dropZoneStoreTask );
        this.addPanel = dropZoneStoreTask;
        Assert.notNull( deleteDropZoneTask );
        this.removePanel = deleteDropZoneTask;
        Assert.notNull( dropZonePurgeTask );
        this.copyPanel = dropZonePurgeTask;
        this.zonesPanel.setListener( this );
        this.zonesPanel.setDescriptors( this.findDropZones( domainDescriptor ) );
    }
    
    /**
     * Builds the default collaborators, all parented on the frame from Registry; each task gets
     * its own progress dialog and its own error dialog.
     */
    public DropZoneController( final EventContext eventContext, final DomainDescriptor domainDescriptor ) {
        this( eventContext, domainDescriptor, new DropZoneListPanel( domainDescriptor.getName() ), new DropZoneDialog( Registry.getFrame() ), new DropZoneDialog2( Registry.getFrame() ), new DropZoneMessenger( Registry.getFrame() ), new DropZoneStoreTask( new IndeterminateProgressDialog( Registry.getFrame(), true ), new ManagerErrorDialog( Registry.getFrame() ) ), new DeleteDropZoneTask( new IndeterminateProgressDialog( Registry.getFrame(), true ), new ManagerErrorDialog( Registry.getFrame() ) ), new DropZonePurgeTask( new IndeterminateProgressDialog( Registry.getFrame(), true ), new ManagerErrorDialog( Registry.getFrame() ) ) );
    }
    
    /**
     * A domain without a drop-zone service descriptor yields an empty array, so the panel starts
     * empty instead of failing.
     */
    private DropZoneDescriptor[] findDropZones( final DomainDescriptor domainDescriptor ) {
        final DropZoneServiceDescriptor dropZoneServiceDescriptor = (DropZoneServiceDescriptor)domainDescriptor.findServiceDescriptor( DropZoneServiceDescriptor.class );
        return ( dropZoneServiceDescriptor != null ) ? dropZoneServiceDescriptor.getDescriptors() : new DropZoneDescriptor[0];
    }
    
    /**
     * Opens the new-zone form. The license check and loadAccountNames can throw after showing
     * their own message, which skips show; the catch swallows the exception so the panel call
     * returns normally.
     */
    public void initialize( final DropZoneListPanel dropZoneListPanel ) {
        try {
            this.checkLicense();
            this.newZoneForm.setServerItems( this.loadAccountNames() );
            this.newZoneForm.setFirstItems( this.loadFilteredAccounts() );
            this.newZoneForm.setSecondItems( this.loadThemeNames() );
            // The field resets keep values from a previous use of the shared form from carrying
            // over: name and path start empty, the folder starts at the root separator, option one
            // is on and option two is off.
            this.newZoneForm.setNameText( "" );
            this.newZoneForm.setPathText( "" );
            this.newZoneForm.setFolder( VirtualPathTools.getSeparator() );
            this.newZoneForm.setOptionOne( true );
            this.newZoneForm.setOptionTwo( false );
            this.newZoneForm.setFirstSelection( null );
            this.newZoneForm.setSecondSelection( null );
            this.newZoneForm.show( this );
        }
        catch ( Exception ex ) {}
    }
    
    /**
     * Opens the edit form prefilled from dropZoneDescriptor; the zone name becomes the id, and its
     * path is recomputed with buildZonePath rather than read from the descriptor.
     */
    public void saveDescriptor( final DropZoneListPanel dropZoneListPanel, final DropZoneDescriptor dropZoneDescriptor ) {
        try {
            this.checkLicense();
            this.editZoneForm.setFolders( this.loadAccountNames() );
            this.editZoneForm.setSubfolders( this.loadFilteredAccounts() );
            this.editZoneForm.setTargets( this.loadThemeNames() );
            this.editZoneForm.setDropZoneId( dropZoneDescriptor.getZoneName() );
            this.editZoneForm.setPath( this.buildZonePath( dropZoneDescriptor.getZoneName() ) );
            this.editZoneForm.setFolder( dropZoneDescriptor.getAccountName() );
            // This form field holds the descriptor's virtual directory, and selected validates
            // exactly this field as a directory.
            this.editZoneForm.setDropZoneName( dropZoneDescriptor.getVirtualZoneDirectory() );
            this.editZoneForm.setFlag1Selected( dropZoneDescriptor.isCreateDirectoryIfNotExists() );
            this.editZoneForm.setFlag2Selected( dropZoneDescriptor.isOverwriteFileIfExists() );
            this.editZoneForm.setSubfolder( dropZoneDescriptor.getOwner() );
            this.editZoneForm.setTarget( dropZoneDescriptor.getUrlBrandingName() );
            this.editZoneForm.show( this );
        }
        catch ( Exception ex ) {}
    }
    
    /**
     * Asks the user to confirm deleting zone s; on Yes the messenger calls onDeleteConfirmed,
     * which starts the delete task.
     */
    public void confirmRemoval( final DropZoneListPanel dropZoneListPanel, final String s ) {
        try {
            this.checkLicense();
            this.messenger.confirmAndAccept( this, s );
        }
        catch ( Exception ex ) {}
    }
    
    /**
     * Asks the user to confirm the copy action for zone s; on Yes the messenger calls
     * onCopyConfirmed, which starts the copy task.
     */
    public void confirmCopy( final DropZoneListPanel dropZoneListPanel, final String s ) {
        try {
            this.checkLicense();
            this.messenger.confirmAndBuild( this, s );
        }
        catch ( Exception ex ) {}
    }
    
    /**
     * An empty name gives an empty path; otherwise DropZoneRequestState builds a token from the
     * domain and zone name, and the token is substituted into PATH_FORMAT. A null name throws
     * NullPointerException at length().
     */
    public String buildZonePath( final String s ) {
        return ( s.length() > 0 ) ? String.format( DropZoneController.PATH_FORMAT, DropZoneRequestState.createToken( this.domainName, s ) ) : "";
    }
    
    /**
     * Validation runs before disposeDialog, so a rejected entry leaves the form open for
     * correction; only a valid form is closed, turned into a descriptor and handed to the store
     * task.
     */
    public void onAdd( final DropZoneDialog dropZoneDialog ) {
        try {
            this.validateForm( dropZoneDialog );
            dropZoneDialog.disposeDialog();
            final DropZoneDescriptor buildDescriptor = this.buildDescriptor( dropZoneDialog );
            this.addPanel.startStore( this, this.domainName, buildDescriptor );
        }
        catch ( Exception ex ) {}
    }
    
    /**
     * Closes the new-zone form without validating or storing anything.
     */
    public void onEdit( final DropZoneDialog dropZoneDialog ) {
        dropZoneDialog.disposeDialog();
    }
    
    /**
     * Keeps the form's path text matched to s through buildZonePath; for example, an empty s
     * clears the path text.
     */
    public void onSelect( final DropZoneDialog dropZoneDialog, final String s ) {
        dropZoneDialog.setPathText( this.buildZonePath( s ) );
    }
    
    /**
     * Handles the edit form's confirm action. The zone id comes from the existing descriptor, so
     * only the directory is checked here. On success the form is hidden, and the rebuilt
     * descriptor goes to the same store task that onAdd uses.
     */
    public void selected( final DropZoneDialog2 dropZoneDialog2 ) {
        try {
            this.validateEdit( dropZoneDialog2 );
            dropZoneDialog2.hide();
            final DropZoneDescriptor buildEditedDescriptor = this.buildEditedDescriptor( dropZoneDialog2 );
            this.addPanel.startStore( this, this.domainName, buildEditedDescriptor );
        }
        catch ( Exception ex ) {}
    }
    
    /**
     * Closes the edit form without storing anything.
     */
    public void deselected( final DropZoneDialog2 dropZoneDialog2 ) {
        dropZoneDialog2.hide();
    }
    
    /**
     * The messenger callbacks with empty bodies need no work here, because the message has already
     * been shown and the throwing validation step has already ended the caller.
     */
    public void onNoAccounts( final DropZoneMessenger dropZoneMessenger ) {
    }
    
    public void onNoThemes( final DropZoneMessenger dropZoneMessenger ) {
    }
    
    public void onInvalidDirectory( final DropZoneMessenger dropZoneMessenger ) {
    }
    
    public void onNoLicense( final DropZoneMessenger dropZoneMessenger ) {
    }
    
    public void onDuplicateZone( final DropZoneMessenger dropZoneMessenger ) {
    }
    
    /**
     * Runs after the user answers Yes in confirmAndAccept; s is the zone name that was confirmed.
     */
    public void onDeleteConfirmed( final DropZoneMessenger dropZoneMessenger, final String s ) {
        this.removePanel.deleteZone( this, this.domainName, s );
    }
    
    public void onDeleteCancelled( final DropZoneMessenger dropZoneMessenger ) {
    }
    
    public void onCopyConfirmed( final DropZoneMessenger dropZoneMessenger, final String s ) {
        this.copyPanel.startPurge( this, this.domainName, s );
    }
    
    public void onCopyCancelled( final DropZoneMessenger dropZoneMessenger ) {
    }
    
    /**
     * Completion callback of the store task for both new and edited zones; the stored descriptor
     * is passed to the panel through addDescriptor.
     */
    public void zoneChanged( final DropZoneStoreTask dropZoneStoreTask, final DropZoneDescriptor dropZoneDescriptor ) {
        this.zonesPanel.addDescriptor( dropZoneDescriptor );
    }
    
    public void zoneSelected( final DropZoneStoreTask dropZoneStoreTask ) {
    }
    
    /**
     * Completion callback of the delete task; removes zone s from the panel by name.
     */
    public void onUpdate( final DeleteDropZoneTask deleteDropZoneTask, final String s ) {
        this.zonesPanel.removeZone( s );
    }
    
    public void onAdd( final DeleteDropZoneTask deleteDropZoneTask ) {
    }
    
    public void groupAdded( final DropZonePurgeTask dropZonePurgeTask ) {
    }
    
    public void groupRemoved( final DropZonePurgeTask dropZonePurgeTask ) {
    }
    
    public DropZoneListPanel getView() {
        return this.zonesPanel;
    }
    
    /**
     * When the server parameters do not allow the drop-zone service descriptor, shows a message
     * carrying the license type and throws, which aborts the calling action.
     */
    private void checkLicense() throws Exception {
        if ( !Registry.getServerParameters().allowsDescriptor( DropZoneServiceDescriptor.class ) ) {
            this.messenger.showDuplicateMessage( this, Registry.getServerParameters().getLicense().getType() );
            throw new Exception();
        }
    }
    
    /**
     * Dispatches an AccountsEvent for this domain, keeps the accounts accepted by unaryPredicate,
     * and collects their logins into a TreeSet, so the form lists come out sorted with duplicate
     * logins shown once.
     */
    private Set<String> filterAccounts( final UnaryPredicate<Account> unaryPredicate ) {
        final int counter = DropZoneListPanel.counter;
        final List<Account> copyIf = Algorithms.copyIf( new AccountsEvent( this.eventContext, this.domainName ).dispatch().getAccounts(), unaryPredicate );
        final Set<String> set = new TreeSet<String>();
        final Iterator<Account> iterator = copyIf.iterator();
        while ( iterator.hasNext() ) {
            set.add( iterator.next().getLogin() );
            if ( counter != 0 ) {
                break;
            }
        }
        return set;
    }
    
    /**
     * Uses every account of the domain; if there are none, it shows a message and throws, so
     * neither form opens without an account to pick.
     */
    private Set<String> loadAccountNames() throws Exception {
        final Set<String> filterAccounts = this.filterAccounts( new UnaryPredicate.True() );
        if ( filterAccounts.isEmpty() ) {
            this.messenger.showFirstMessage( this );
            throw new Exception();
        }
        return filterAccounts;
    }
    
    /**
     * Uses only the accounts accepted by AdministeredPredicate; an empty result is allowed and
     * shows no message.
     */
    private Set<String> loadFilteredAccounts() throws Exception {
        return this.filterAccounts( new AdministeredPredicate( this ) );
    }
    
    /**
     * Posts a WebThemeRequest for the domain and collects the theme names sorted and without
     * duplicates. A RequestException yields an empty immutable set, so the form still opens, with
     * no themes listed.
     */
    private Set<String> loadThemeNames() {
        final int counter = DropZoneListPanel.counter;
        try {
            final WebTheme[] array = this.eventContext.post( new WebThemeRequest( this.domainName ) ).getThemes();
            final TreeSet<String> set = new TreeSet<String>();
            final WebTheme[] array2 = array;
            for ( int length = array2.length, i = 0; i < length; ++i ) {
                set.add( array2[ i ].getName() );
                if ( counter != 0 ) {
                    break;
                }
            }
            return set;
        }
        catch ( Request.RequestException ex ) {
            return Collections.emptySet();
        }
    }
    
    /**
     * Runs three checks in order: name, then uniqueness, then directory. The first failure shows
     * its own message and throws, so later checks are skipped; for example, an empty name shows
     * only the first message even if the directory is also invalid.
     */
    private void validateForm( final DropZoneDialog dropZoneDialog ) throws Exception {
        this.validateZoneName( dropZoneDialog.getNameText() );
        this.validateNotDuplicate( dropZoneDialog.getNameText() );
        this.validateDirectory( dropZoneDialog.getFolder() );
    }
    
    private void validateZoneName( final String s ) throws Exception {
        if ( s.length() == 0 ) {
            this.messenger.showSecondMessage( this );
            throw new Exception();
        }
    }
    
    /**
     * Uniqueness is judged only against the zones the panel currently holds.
     */
    private void validateNotDuplicate( final String s ) throws Exception {
        if ( this.zonesPanel.containsZone( s ) ) {
            this.messenger.showNamedMessage( this, s );
            throw new Exception();
        }
    }
    
    /**
     * A directory passes only if it starts with the virtual separator and also resolves against
     * the empty base path. A path without the leading separator fails the first test, so resolve
     * is never called for it.
     */
    private void validateDirectory( final String s ) throws Exception {
        if ( !s.startsWith( VirtualPathTools.getSeparator() ) || VirtualPathTools.resolve( VirtualPathTools.getEmpty(), s ) == null ) {
            this.messenger.showThirdMessage( this );
            throw new Exception();
        }
    }
    
    /**
     * Passes the form values to DropZoneDescriptor in the same order as buildEditedDescriptor:
     * name, account, directory, the two flags, then the theme-list choice before the
     * filtered-account choice.
     */
    private DropZoneDescriptor buildDescriptor( final DropZoneDialog dropZoneDialog ) {
        return new DropZoneDescriptor( dropZoneDialog.getNameText(), dropZoneDialog.getServer(), dropZoneDialog.getFolder(), dropZoneDialog.isOptionOne(), dropZoneDialog.isOptionTwo(), dropZoneDialog.getSecondSelection(), dropZoneDialog.getFirstSelection() );
    }
    
    /**
     * Edits are checked only for a valid directory.
     */
    private void validateEdit( final DropZoneDialog2 dropZoneDialog2 ) throws Exception {
        this.validateDirectory( dropZoneDialog2.getDropZoneName() );
    }
    
    /**
     * Mirrors saveDescriptor: each getter reads back the field that saveDescriptor filled from the
     * matching descriptor property.
     */
    private DropZoneDescriptor buildEditedDescriptor( final DropZoneDialog2 dropZoneDialog2 ) {
        return new DropZoneDescriptor( dropZoneDialog2.getDropZoneId(), dropZoneDialog2.getFolder(), dropZoneDialog2.getDropZoneName(), dropZoneDialog2.isFlag1Selected(), dropZoneDialog2.isFlag2Selected(), dropZoneDialog2.getTarget(), dropZoneDialog2.getSubfolder() );
    }
    
    /**
     * Changes only a one-character input, by XOR with a fixed character; an empty or longer input
     * comes back as its char array unchanged.
     */
    private static char[] xorChars( final String s ) {
        final char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[ 0 ] ^= 'M';
        }
        return chars;
    }
    
    /**
     * Rewrites the given array in place, so the caller's array is changed. The result is interned,
     * so equal results share one String instance.
     */
    private static String decodeStrings( final char[] array ) {
        for ( int length = array.length, i = 0; i < length; ++i ) {
            final char[] array2 = array;
            final int n = i;
            // XOR each character with a five-value rotating key
            final int key;
            switch ( i % 5 ) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 77;
                    break;
            }
            array2[ n ] ^= (char)key;
        }
        return new String( array ).intern();
    }
    
    static {
        // Runs once when the class loads, so the pattern is set before any buildZonePath call.
        PATH_FORMAT = decodeStrings( xorChars( "" ) );
    }
}
