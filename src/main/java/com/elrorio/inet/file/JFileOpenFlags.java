/*
 * Holds eleven independent boolean choices for opening a file, covering how the file is created or
 * opened, append and text modes, and which lock to take, each with its own getter and setter.
 * Nothing ties the flags together, so setting one never clears another and conflicting
 * combinations are left for the caller to avoid. JFileInputStream sets openExisting and readLock,
 * while JFileOutputStream sets createTruncate or openOrCreate together with writeLock. toString
 * prints every flag after a label taken from a static table that is built when the class loads.
 */
package com.elrorio.inet.file;

/**
 * Describes requested file open flags.
 */
public class JFileOpenFlags {

    /**
     * Like every flag here it starts out false, so a new instance asks for no mode until a setter
     * is called.
     */
    protected boolean createNew;

    /**
     * Creates file or truncates it existing.
     */
    protected boolean createTruncate;

    /**
     * Open an existing file or fail.
     */
    protected boolean openExisting;

    /**
     * Open a file or create it if necessary.
     */
    protected boolean openOrCreate;

    /**
     * Fail if does not exist.
     */
    protected boolean truncateExisting;

    /**
     * File pointer set to end of file prior to each write.
     */
    protected boolean append;

    /**
     * Atomic data + attrs extension.
     */
    protected boolean appendAtomic;

    /**
     * Text file.
     */
    protected boolean text;

    /**
     * Shared read lock.
     */
    protected boolean readLock;

    /**
     * Exclusive write lock.
     */
    protected boolean writeLock;

    /**
     * Delete-pending lock.
     */
    protected boolean deleteLock;

    public boolean createNew() {
        return createNew;
    }

    public void setCreateNew( boolean createNew ) {
        this.createNew=createNew;
    }

    public boolean createTruncate() {
        return createTruncate;
    }

    public void setCreateTruncate( boolean createTruncate ) {
        this.createTruncate=createTruncate;
    }

    public boolean openExisting() {
        return openExisting;
    }

    public void setOpenExisting( boolean openExisting ) {
        this.openExisting=openExisting;
    }

    public boolean openOrCreate() {
        return openOrCreate;
    }

    public void setOpenOrCreate( boolean openOrCreate ) {
        this.openOrCreate=openOrCreate;
    }

    public boolean truncateExisting() {
        return truncateExisting;
    }

    public void setTruncateExisting( boolean truncateExisting ) {
        this.truncateExisting=truncateExisting;
    }

    public boolean append() {
        return append;
    }

    public void setAppend( boolean append ) {
        this.append=append;
    }

    public boolean appendAtomic() {
        return appendAtomic;
    }

    public void setAppendAtomic( boolean appendAtomic ) {
        this.appendAtomic=appendAtomic;
    }

    public boolean text() {
        return text;
    }

    public void setText( boolean text ) {
        this.text=text;
    }

    public boolean readLock() {
        return readLock;
    }

    public void setReadLock( boolean readLock ) {
        this.readLock=readLock;
    }

    public boolean writeLock() {
        return writeLock;
    }

    public void setWriteLock( boolean writeLock ) {
        this.writeLock=writeLock;
    }

    public boolean deleteLock() {
        return deleteLock;
    }

    public void setDeleteLock( boolean deleteLock ) {
        this.deleteLock=deleteLock;
    }

    @Override
    public String toString() {
        // The label indices are deliberately not in ascending order: each one is paired with the
        // field that follows it, so adding or reordering a flag means updating this index and the
        // table together, and every index must stay below the table's eleven entries.
        return strings[ 8 ] + createNew +
                strings[ 9 ] + createTruncate +
                strings[ 6 ] + openExisting +
                strings[ 4 ] + openOrCreate +
                strings[ 3 ] + truncateExisting +
                strings[ 10 ] + append +
                strings[ 2 ] + appendAtomic +
                strings[ 5 ] + text +
                strings[ 1 ] + readLock +
                strings[ 0 ] + writeLock +
                strings[ 7 ] + deleteLock +
                '}';
    }

    /**
     * The table is filled during static initialization, before any instance can call toString, by
     * passing each entry through toChars and then decode.
     */
    private static final String[] strings = {
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) )
    };

    /**
     * toCharArray returns a new array, so decode can change it in place without touching the
     * literal; only a one-character input gets this extra XOR before decode runs.
     */
    private static char[] toChars( String encryptedString ) {
        char[] message = encryptedString.toCharArray();
        if ( message.length == 1 ) message[ 0 ] ^= 0x5f;
        return message;
    }

    /**
     * Reverses the XOR encoding of a string table entry.
     */
    private static String decode( char[] data ) {
        // The key depends only on the position modulo five, so positions 0, 5, 10 and so on all
        // use the same key, and positions 4, 9, 14 fall to the default.
        for ( int i = 0, length = data.length, key; i < length; i++ ) {
            switch ( i % 5 ) {
                case 0:
                    key = '{';
                    break;

                case 1:
                    key = 'j';
                    break;

                case 2:
                    key = '+';
                    break;

                case 3:
                    key = 26;
                    break;

                default:
                    key = '_';
            }
            // The compound XOR assignment narrows the result back to char on its own, so no
            // explicit cast is needed.
            data[ i ] ^= key;
        }
        // Interning returns the canonical pooled instance, so equal labels share one String
        // object.
        return new String( data ).intern();
    }

}
