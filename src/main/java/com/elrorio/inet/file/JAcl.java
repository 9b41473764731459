package com.elrorio.inet.file;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * A bean that corresponds to permission for an Access Control List.
 */
public class JAcl {

    protected final Type type;
    protected final Flag flag;
    protected final Mask mask;
    protected final String who;

    public static boolean enabled;

    /**
     * Constructor.
     *
     * @param type the type.
     * @param flag the flag.
     * @param mask the mask.
     * @param who  see {@link #who}.
     */
    public JAcl( Type type, Flag flag, Mask mask, String who ) {
        Assert.notNull( type );
        Assert.notNull( flag );
        Assert.notNull( mask );
        Assert.notNull( who );
        this.type=type;
        this.flag=flag;
        this.mask=mask;
        this.who=who;
    }

    /**
     * Returns the {@link Type}.
     *
     * @return the type.
     */
    public Type getType() {
        return type;
    }

    /**
     * Returns the {@link Flag}.
     *
     * @return the flag.
     */
    public Flag getFlag() {
        return flag;
    }

    /**
     * Returns the {@link Mask}.
     *
     * @return the mask.
     */
    public Mask getMask() {
        return mask;
    }

    /**
     * Returns <code>String</code> representing who.
     *
     * @return the who.
     */
    public String getWho() {
        return who;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder( strings[ 1 ] );
        return stringBuilder
                .append( type )
                .append( strings[ 2 ] )
                .append( flag )
                .append( strings[ 0 ] )
                .append( mask )
                .append( strings[ 3 ] )
                .append( who )
                .append( '\'' )
                .append( '}' )
                .toString();
    }

    private static final String[] strings = {
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) )
    };

    private static char[] toChars( String encryptedString ) {
        char[] message = encryptedString.toCharArray();
        if ( message.length == 1 ) message[ 0 ] ^= 0x61;
        return message;
    }

    /**
     * Reverses the XOR encoding of a string table entry.
     */
    private static String decode( char[] data ) {
        for ( int i = 0, length = data.length, key; i < length; i++ ) {
            switch ( i % 5 ) {
                case 0:
                    key = 19;
                    break;

                case 1:
                    key = 7;
                    break;

                case 2:
                    key = 48;
                    break;

                case 3:
                    key = 51;
                    break;

                default:
                    key = 97;
            }
            data[ i ] ^= key;
        }
        return new String( data ).intern();
    }

    /**
     * <code>Type</code> class.
     */
    public static class Type {

        /**
         * Access allowed.
         */
        public static final Type ACCESS_ALLOWED = new Type();

        /**
         * Access denied.
         */
        public static final Type ACCESS_DENIED = new Type();

        /**
         * System audit type.
         */
        public static final Type SYSTEM_AUDIT = new Type();

        /**
         * System alarm type.
         */
        public static final Type SYSTEM_ALARM = new Type();

        /**
         * Constructor.
         */
        protected Type() {
            // Should not create any custom instances of this type class.
        }

    }

    /**
     * <code>Flag</code> class.
     */
    public static class Flag {

        private boolean fileInherit;
        private boolean directoryInherit;
        private boolean noPropagateInherit;
        private boolean inheritOnly;
        private boolean successfulAccess;
        private boolean failedAccess;
        private boolean identifierGroup;

        /**
         * Sets file inherit flag.
         *
         * @param fileInherit <code>true</code> to turn the flag 'on', <code>false</code> to switch it off.
         */
        public void setFileInherit( boolean fileInherit ) {
            this.fileInherit=fileInherit;
        }

        /**
         * Checks up whether a file inherit flag has been set or not.
         *
         * @return <code>true</code> if flag is 'on', <code>false</code> otherwise.
         */
        public boolean fileInherit() {
            return fileInherit;
        }

        /**
         * Sets directory inherit flag.
         *
         * @param directoryInherit <code>true</code> to turn the flag 'on', <code>false</code> to switch it off.
         */
        public void setDirectoryInherit( boolean directoryInherit ) {
            this.directoryInherit=directoryInherit;
        }

        /**
         * Checks up whether a directory inherit flag has been set or not.
         *
         * @return <code>true</code> if flag is 'on', <code>false</code> otherwise.
         */
        public boolean directoryInherit() {
            return directoryInherit;
        }

        /**
         * Sets no propagate inherit flag.
         *
         * @param noPropagateInherit <code>true</code> to turn the flag 'on', <code>false</code> to switch it off.
         */
        public void setNoPropagateInherit( boolean noPropagateInherit ) {
            this.noPropagateInherit=noPropagateInherit;
        }

        /**
         * Checks up whether a no propagate inherit flag has been set or not.
         *
         * @return <code>true</code> if flag is 'on', <code>false</code> otherwise.
         */
        public boolean noPropagateInherit() {
            return noPropagateInherit;
        }

        /**
         * Sets inherit only flag.
         *
         * @param inheritOnly <code>true</code> to turn the flag 'on', <code>false</code> to switch it off.
         */
        public void setInheritOnly( boolean inheritOnly ) {
            this.inheritOnly=inheritOnly;
        }

        /**
         * Checks up whether an inherit only flag has been set or not.
         *
         * @return <code>true</code> if flag is 'on', <code>false</code> otherwise.
         */
        public boolean inheritOnly() {
            return inheritOnly;
        }

        /**
         * Sets successful access flag.
         *
         * @param successfulAccess <code>true</code> to turn the flag 'on', <code>false</code> to switch it off.
         */
        public void setSuccessfulAccess( boolean successfulAccess ) {
            this.successfulAccess=successfulAccess;
        }

        /**
         * Checks up whether a successful access flag has been set or not.
         *
         * @return <code>true</code> if flag is 'on', <code>false</code> otherwise.
         */
        public boolean successfulAccess() {
            return successfulAccess;
        }

        /**
         * Sets failed access flag.
         *
         * @param failedAccess <code>true</code> to turn the flag 'on', <code>false</code> to switch it off.
         */
        public void setFailedAccess( boolean failedAccess ) {
            this.failedAccess=failedAccess;
        }

        /**
         * Checks up whether a failed access flag has been set or not.
         *
         * @return <code>true</code> if flag is 'on', <code>false</code> otherwise.
         */
        public boolean failedAccess() {
            return failedAccess;
        }

        /**
         * Sets identifier group flag.
         *
         * @param identifierGroup <code>true</code> to turn the flag 'on', <code>false</code> to switch it off.
         */
        public void setIdentifierGroup( boolean identifierGroup ) {
            this.identifierGroup=identifierGroup;
        }

        /**
         * Checks up whether an identifier group flag has been set or not.
         *
         * @return <code>true</code> if flag is 'on', <code>false</code> otherwise.
         */
        public boolean identifierGroup() {
            return identifierGroup;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return strings[ 4 ] + fileInherit +
                    strings[ 3 ] + directoryInherit +
                    strings[ 6 ] + noPropagateInherit +
                    strings[ 1 ] + inheritOnly +
                    strings[ 2 ] + successfulAccess +
                    strings[ 0 ] + failedAccess +
                    strings[ 5 ] + identifierGroup +
                    '}';
        }

        private static final String[] strings = {
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) )
        };

        private static char[] toChars( String encryptedString ) {
            char[] message = encryptedString.toCharArray();
            if ( message.length == 1 ) message[ 0 ] ^= 3;
            return message;
        }

        /**
         * Reverses the XOR encoding of a string table entry.
         */
        private static String decode( char[] data ) {
            for ( int i = 0, length = data.length, key; i < length; i++ ) {
                switch ( i % 5 ) {
                    case 0:
                        key = 83;
                        break;

                    case 1:
                        key = 'H';
                        break;

                    case 2:
                        key = 1;
                        break;

                    case 3:
                        key = 'B';
                        break;

                    default:
                        key = 3;
                }
                data[ i ] ^= key;
            }
            return new String( data ).intern();
        }

    }

    public static class Mask {

        private boolean readData;
        private boolean listDirectory;
        private boolean writeData;
        private boolean addFile;
        private boolean appendData;
        private boolean addSubdirectory;
        private boolean readNamedAttrs;
        private boolean writeNamedAttrs;
        private boolean execute;
        private boolean deleteChild;
        private boolean readAttributes;
        private boolean writeAttributes;
        private boolean delete;
        private boolean readAcl;
        private boolean writeAcl;
        private boolean writeOwner;
        private boolean synchronize;

        public void setReadData( boolean readData ) {
            this.readData=readData;
        }

        public boolean readData() {
            return readData;
        }

        public void setListDirectory( boolean listDirectory ) {
            this.listDirectory=listDirectory;
        }

        public boolean listDirectory() {
            return listDirectory;
        }

        public void setWriteData( boolean writeData ) {
            this.writeData=writeData;
        }

        public boolean writeData() {
            return writeData;
        }

        public void setAddFile( boolean addFile ) {
            this.addFile=addFile;
        }

        public boolean addFile() {
            return addFile;
        }

        public void setAppendData( boolean appendData ) {
            this.appendData=appendData;
        }

        public boolean appendData() {
            return appendData;
        }

        public void setAddSubdirectory( boolean addSubdirectory ) {
            this.addSubdirectory=addSubdirectory;
        }

        public boolean addSubdirectory() {
            return addSubdirectory;
        }

        public void setReadNamedAttrs( boolean readNamedAttrs ) {
            this.readNamedAttrs=readNamedAttrs;
        }

        public boolean readNamedAttrs() {
            return readNamedAttrs;
        }

        public void setWriteNamedAttrs( boolean writeNamedAttrs ) {
            this.writeNamedAttrs=writeNamedAttrs;
        }

        public boolean writeNamedAttrs() {
            return writeNamedAttrs;
        }

        public void setExecute( boolean execute ) {
            this.execute=execute;
        }

        public boolean execute() {
            return execute;
        }

        public void setDeleteChild( boolean deleteChild ) {
            this.deleteChild=deleteChild;
        }

        public boolean deleteChild() {
            return deleteChild;
        }

        public void setReadAttributes( boolean readAttributes ) {
            this.readAttributes=readAttributes;
        }

        public boolean readAttributes() {
            return readAttributes;
        }

        public void setWriteAttributes( boolean writeAttributes ) {
            this.writeAttributes=writeAttributes;
        }

        public boolean writeAttributes() {
            return writeAttributes;
        }

        public void setDelete( boolean delete ) {
            this.delete=delete;
        }

        public boolean delete() {
            return delete;
        }

        public void setReadAcl( boolean readAcl ) {
            this.readAcl=readAcl;
        }

        public boolean readAcl() {
            return readAcl;
        }

        public void setWriteAcl( boolean writeAcl ) {
            this.writeAcl=writeAcl;
        }

        public boolean writeAcl() {
            return writeAcl;
        }

        public void setWriteOwner( boolean writeOwner ) {
            this.writeOwner=writeOwner;
        }

        public boolean writeOwner() {
            return writeOwner;
        }

        public void setSynchronize( boolean synchronize ) {
            this.synchronize=synchronize;
        }

        public boolean synchronize() {
            return synchronize;
        }

        @Override
        public String toString() {
            boolean enabled = JAcl.enabled;
            String result = strings[ 1 ] + readData +
                    strings[ 9 ] + listDirectory +
                    strings[ 11 ] + writeData +
                    strings[ 13 ] + addFile +
                    strings[ 6 ] + appendData +
                    strings[ 8 ] + addSubdirectory +
                    strings[ 3 ] + readNamedAttrs +
                    strings[ 5 ] + writeNamedAttrs +
                    strings[ 12 ] + execute +
                    strings[ 16 ] + deleteChild +
                    strings[ 10 ] + readAttributes +
                    strings[ 15 ] + writeAttributes +
                    strings[ 14 ] + delete +
                    strings[ 4 ] + readAcl +
                    strings[ 0 ] + writeAcl +
                    strings[ 7 ] + writeOwner +
                    strings[ 2 ] + synchronize +
                    '}';
            if ( AbstractEvent.flipped ) JAcl.enabled = !enabled;
            return result;
        }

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
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) ),
                decode( toChars( "" ) )
        };

        private static char[] toChars( String encryptedString ) {
            char[] message = encryptedString.toCharArray();
            if ( message.length == 1 ) message[ 0 ] ^= 0x64;
            return message;
        }

        /**
         * Reverses the XOR encoding of a string table entry.
         */
        private static String decode( char[] data ) {
            for ( int i = 0, length = data.length, key; i < length; i++ ) {
                switch ( i % 5 ) {
                    case 0:
                        key = 55;
                        break;

                    case 1:
                        key = 9;
                        break;

                    case 2:
                        key = '=';
                        break;

                    case 3:
                        key = ',';
                        break;

                    default:
                        key = 'd';
                }
                data[ i ] ^= key;
            }
            return new String( data ).intern();
        }

    }

}
