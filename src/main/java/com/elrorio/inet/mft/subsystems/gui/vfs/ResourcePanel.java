/*
 * Holds the editable list of VirtualFileDescriptor entries for one path and keeps an
 * EntryListPanel showing it. Requests to add, edit or remove an entry open FileDescriptorEditor,
 * VirtualFileEditor or OverwriteConfirmer with this object as the callback. The matching callback
 * then changes the list and pushes it to the panel again, while the cancel and decline callbacks
 * change nothing. open must run first, since it sets the path, list and variables that every other
 * method uses.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ResourcePanel implements
        FileDescriptorListener,
        EditorListener,
        EditCallback,
        ConfirmCallback
{

    private final EntryListPanel parent;
    private final FileDescriptorEditor chooser;
    private final VirtualFileEditor fileEditor;
    private final OverwriteConfirmer copyDialog;

    private String path;
    private List<VirtualFileDescriptor> descriptors;
    private String[] variables;

    public static ResourcePanel create(Component parent, EntryListPanel listPanel) {
        return new ResourcePanel(listPanel,
                FileDescriptorEditor.create(parent),
                VirtualFileEditor.create(parent),
                new OverwriteConfirmer(parent)
        );
    }
    
    public ResourcePanel(EntryListPanel parent, FileDescriptorEditor chooser, VirtualFileEditor fileEditor,
                         OverwriteConfirmer copyDialog)
    {
        Assert.notNull(parent);
        this.parent = parent;
        Assert.notNull(chooser);
        this.chooser = chooser;
        Assert.notNull(fileEditor);
        this.fileEditor = fileEditor;
        Assert.notNull(copyDialog);
        this.copyDialog = copyDialog;
    }

    public void open(String path, VirtualFileDescriptor[] descriptors, String[] variables) {
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(descriptors);
        // Copied into a LinkedList so that entries can be added and removed without touching the
        // caller's array.
        this.descriptors = new LinkedList<VirtualFileDescriptor>(Arrays.asList(descriptors));
        Assert.notNull(variables);
        this.variables = variables;

        // Registers as the panel's listener before filling it, so requests from the panel come
        // back here.
        parent.setListener(this);
        parent.setDescriptors(this.descriptors);
    }

    /**
     * Swaps the entry with the one before it: for [A, B, C], moveUp(2) gives [A, C, B]. The index
     * must be at least 1, or get(-1) throws IndexOutOfBoundsException.
     */
    public void moveUp(int index) {
        VirtualFileDescriptor tmp = descriptors.get(index);
        VirtualFileDescriptor moveUp = descriptors.get(index - 1);

        descriptors.set(index, moveUp);
        descriptors.set(index - 1, tmp);

        parent.setDescriptors(descriptors);
    }

    /**
     * Mirror of moveUp, so the index must be below size minus one; for example, moveDown(0) on [A,
     * B] gives [B, A].
     */
    public void moveDown(int index) {
        VirtualFileDescriptor tmp = descriptors.get(index);
        VirtualFileDescriptor moveDown = descriptors.get(index + 1);

        descriptors.set(index, moveDown);
        descriptors.set(index + 1, tmp);

        parent.setDescriptors(descriptors);
    }

    public void addEntry() {
        // The editor gets the live list along with the path and variables; the new entry arrives
        // later through onDescriptorSaved.
        chooser.initialize(this, path, descriptors, variables);
    }

    public void editEntry(VirtualFileDescriptor descriptor) {
        fileEditor.init(this, path, descriptor, variables);
    }

    /**
     * Removal waits for confirmation; onConfirm then removes the entry.
     */
    public void removeEntry(VirtualFileDescriptor descriptor) {
        copyDialog.confirm(this, descriptor);
    }

    /**
     * New entries are appended at the end of the list.
     */
    public void onDescriptorSaved(FileDescriptorEditor source, VirtualFileDescriptor descriptor) {
        descriptors.add(descriptor);
        parent.setDescriptors(descriptors);
    }

    public void onDescriptorCancelled(FileDescriptorEditor source) {
        // do nothing
    }

    /**
     * Replaces the first entry equal to oldDescriptor and keeps its position; if no entry is
     * equal, indexOf gives -1 and set throws IndexOutOfBoundsException.
     */
    public void onDescriptorEdited(VirtualFileEditor source, VirtualFileDescriptor oldDescriptor, VirtualFileDescriptor newDescriptor) {
        int index = descriptors.indexOf(oldDescriptor);
        descriptors.set(index, newDescriptor);

        parent.setDescriptors(descriptors);
    }

    public void onEditCancelled(VirtualFileEditor source) {
        // do nothing
    }

    /**
     * List.remove(Object) drops only the first equal entry; if none matches, the list stays the
     * same but is still pushed to the panel.
     */
    public void onConfirm(VirtualFileDescriptor descriptor) {
        descriptors.remove(descriptor);
        parent.setDescriptors(descriptors);
    }

    public void onDecline() {
        // do nothing
    }

    /**
     * Returns a fresh array, so changes to it do not reach the list.
     */
    public VirtualFileDescriptor[] getDescriptors() {
        return descriptors.toArray(new VirtualFileDescriptor[descriptors.size()]);
    }

    /**
     * Replaces the list with a copy of the array, as open does, but keeps the path, variables and
     * panel listener.
     */
    public void setDescriptors(VirtualFileDescriptor[] descriptors) {
        this.descriptors = new LinkedList<VirtualFileDescriptor>(Arrays.asList(descriptors));

        parent.setDescriptors(this.descriptors);
    }
}
