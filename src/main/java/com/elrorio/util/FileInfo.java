package com.elrorio.util;

import java.io.File;

/**
 * Describes a file: its name, type, length, owner, modification time and permissions.
 */

public class FileInfo
{
    /**
     * The Filter interface is used for objects that will return true or
     * false based on the contents of the current file object.
     */
    public interface Filter
    {
        /**
         * Returns true or false depending of the data contained in the
         * current FileInfo object.
         *
         * @param f the FileInfo object to be checked.
         */
        public boolean accepts(FileInfo f);
    };

    /**
     * Filter used such that all FileInfo's are accepted (Null Pattern).
     */
    public static class NullFilter implements Filter
    {
        /**
         * Default constructor.
         */
        public NullFilter()
        {
        }

        /**
         * Returns true regardless of the FileInfo object's contents.
         *
         * @param f FileInfo object to be checked.
         */
        public boolean accepts(FileInfo f)
        {
            return true;
        }
    };


    /**
     * Constant representing a directory in the Type field of the
     * FileInfo object
     */
    public static final char DIRECTORY = 'd';

    /**
     * Constant representing a regular file in the Type field of the
     * FileInfo object
     */
    public static final char REGULAR = '-';

    /* Common File Link arrangements */
    /** Constant related to UNIX systems for directory links. */
    public static final int  DIRECTORY_LINKS = 3;
    /** Constant related to UNIX systems for file links. */
    public static final int  FILE_LINKS      = 1;

    /** Name of the file. */
    private String name;
    /** Type of the file, either directory or regular. */
    private char   type;
    /** Links this file is related to. */
    private int    inode;
    /** File length. */
    private long   length;
    /** User name of the owner. */
    private String user;
    /** Group name of the owner. */
    private String group;
    /** Last modification time for this file. */
    private long   modificationTime;

    /** True if the file is readable. */
    private boolean readable;
    /** True if the file is writable. */
    private boolean writable;
    /** True if permissions can be changed. */
    private boolean permissionsUpdatable;
    /** True if the file is encryptable. */
    private boolean encryptable;

    private static final String[] encodedStrings=new String[]{
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars(""))
    };



    /**
     * Static FileInfo.forFile(File) Used to create a FileInfo
     * object for a local file.
     * @param toConvert local file to get a FileInfo object for
     * @return FileInfo object for file
     */
    public static FileInfo forFile(File toConvert)
    {
        return new FileInfo(toConvert.getName(),
                            (toConvert.isDirectory() ? FileInfo.DIRECTORY : FileInfo.REGULAR),
                            (toConvert.isDirectory() ? FileInfo.DIRECTORY_LINKS : FileInfo.FILE_LINKS),
                            toConvert.length(),
                            "",
                            "",
                            toConvert.lastModified(),
                            toConvert.canRead(),
                            toConvert.canWrite(),
                            true,
                            false
            );
    }
    
    /**
     * Constructor used to set all fields of the FileInfo object.
     * @param newName Name of the file being represented
     * @param newType Type of file being represented (regular or directory)
     * @param newInode Number of links the file has (or files in directory if it is one)
     * @param newLength the length, in bytes, of the file
     * @param newUser String representation of the file owner's username
     * @param newGroup String representation of the file group's name
     * @param newTime the last time the file was modified in ms since the epoch
     * @param newReadable true if the current user is allowed to read it
     * @param newWritable true if the current user is allowed to write to it
     * @param newPermissionsUpdatable true if the current user is allowed to change the permissions
     * @param newEncryptable true if the file can be encyrpted
     */
    public FileInfo(String newName, char newType, int newInode,
                    long newLength, String newUser, String newGroup,
                    long newTime,
                    boolean newReadable, boolean newWritable,
                    boolean newPermissionsUpdatable,
                    boolean newEncryptable)
    {
        name                = newName;
        type                = newType;
        inode               = newInode;
        length              = newLength;
        user                = newUser;
        group               = newGroup;
        modificationTime    = newTime;

        readable = newReadable;
        writable = newWritable;
        permissionsUpdatable = newPermissionsUpdatable;
        encryptable          = newEncryptable;
    }


    /**
     * Creates a new file object with unitialized variables.
     */
    public FileInfo()
    {
    }


    /**
     * Retrieves the file name from the Info object.
     * @return a string value with the file name
     */
    public String getName()
    {
        return name;
    }


    /**
     * Sets the file name to the given value.
     * @param newName the new value to be assigned to the file name field
     */
    public void setName(String newName)
    {
        Assert.notNull(newName);
        name = newName;
    }


    /**
     * Retrieves the type of the file object.
     * @return a char with the type of the file
     */
    public char getType()
    {
        return type;
    }


    /**
     * Makes an assignment to the file's type.
     * @param newType the new value to be assigned
     */
    public void setType(char newType)
    {
        type = newType;
    }


    /**
     * Retrieves the number of links this file has.
     * @return the number of links this file has.
     */
    public int getInode()
    {
        return inode;
    }


    /**
     * Makes an assignment to the number of links this file has.
     * @param newInode the new number of links the file has.
     */
    public void setInode(int newInode)
    {
        inode = newInode;
    }


    /**
     * Retrieves the length of the file in bytes.
     * @return length of file in bytes
     */
    public long getLength()
    {
        return length;
    }


    /**
     * Makes an assignemnt to the file's length.
     * @param newLength the length to assign to the file
     */
    public void setLength(long newLength)
    {
        Assert.greaterOrEqual(newLength, 0L, encodedStrings[0]);
        length = newLength;
    }


    /**
     * Gets the username of the file's owner
     * @return the username of the owner
     */
    public String getUser()
    {
        return user;
    }


    /**
     * Sets the user name of the file
     * @param newUser the new string that contains the file's user name
     */
    public void setUser(String newUser)
    {
        Assert.notNull(newUser);
        user = newUser;
    }


    /**
     * Gets the file group name
     * @return the file group
     */
    public String getGroup()
    {
        return group;
    }


    /**
     * Sets the file group name to the named value
     * @param newGroup the new file group
     */
    public void setGroup(String newGroup)
    {
        Assert.notNull(newGroup);
        group = newGroup;
    }


    /**
     * Retrieves the last modification time in milliseconds since the epoch
     * @return the last modification time for the file (in ms since the epoch)
     */
    public long getModificationTime()
    {
        return modificationTime;
    }


    /**
     * Sets the last modification time to the given value
     * @param newTime the time (in milliseconds since the epoch) to be assigned.
     */
    public void setModificationTime(long newTime)
    {
        modificationTime = newTime;
    }


    /**
     * Tests whether the file is readable to the current user.
     * @return true if someone can read (retrieve) it.
     */
    public boolean isReadable()
    {
        return readable;
      }


      /**
       * Sets whether the file is readable to the current user.
       * @param newReadable the new value signifying whether this file is readable.
       */
      public void setReadable(boolean newReadable)
      {
        readable = newReadable;
    }


    /**
     * Tests whether the file is writable to the current user.
     * @return true if someone can write (delete, store, or even zap) it.
     */
    public boolean isWritable()
    {
        return writable;
    }


      /**
       * Sets whether the file is writable to the current user.
       * @param newWritable the new value signifying whether this file is writable
     */
      public void setWritable(boolean newWritable)
      {
        writable = newWritable;
    }


    /**
     * Tests whether the file's permissions can be updated.
     * @return true if someone can update the file's permissions
     */
    public boolean canUpdatePermissions()
    {
        return permissionsUpdatable;
    }


      /**
       * Sets the updatable value for the file permissions.
       * @param newUpdatable the new updatable val;ue for the file permissions.
     */
      public void setPermissionsUpdatable(boolean newUpdatable)
      {
        permissionsUpdatable = newUpdatable;
    }


    /**
     * Retrieve the permissions as {@link UnixFilePermissions UnixFilePermissions} for the
     * file.
     *
     * @return UnixFilePermissions object with file permissions
     */
    public UnixFilePermissions getPermissions()
    {
        return new UnixFilePermissions((getType() == DIRECTORY ? 0x4000 : 0x8000),
                                       readable, writable, false,
                                       readable, writable, false,
                                       readable, writable, false);
    }


    /**
     * Can content in the file be encrypted in transit.
     *
     * @return true if the file can be encrypted
     */
    public boolean isEncryptable()
    {
        return encryptable;
    }


    /**
     * Tests if the file object is a directory.
     * @return true if file is a directory
     */
    public boolean isDirectory()
    {
         return type == DIRECTORY;
    }


    /**
     * Tests equality against another file.  Files are equal
     * if they are non-null an of identical class and w/ equal names.
     * @param obj the object to be compared
     * @return whether the contents of both objects are identical or not
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || !getClass().equals(obj.getClass())) return false;

        FileInfo fileInfo = (FileInfo) obj;
        return name.equals(fileInfo.name);
    }


    /**
     * Produce a hash code for this class
     * @return an integer that contain the hash code for this object
     */
    @Override
    public int hashCode()
    {
        return name.hashCode();
    }


    /**
     * Gets a text information of the file object made of its name, type, inode, length, user, group, modification time,
     * readable, writable, permissions updatable and encryptable fields.
     * @return the text with the fields previously mentioned.
     */
    @Override
    public String toString()
    {
        return encodedStrings[3] + name + '\'' +
               encodedStrings[7] + type +
               encodedStrings[1] + inode +
               encodedStrings[5] + length +
               encodedStrings[11] + user + '\'' +
               encodedStrings[9] + group + '\'' +
               encodedStrings[6] + modificationTime +
               encodedStrings[10] + readable +
               encodedStrings[4] + writable +
               encodedStrings[2] + permissionsUpdatable +
               encodedStrings[8] + encryptable +
               '}';
    }

    private static char[] toScrambledChars(String s)
    {
        char ach[] = s.toCharArray();
        if(ach.length==1)
            ach[0]^=87;
        return ach;
    }



    private static String decryptString(char ac[])
    {
        int i = ac.length;
        for(int j=0; j<i; j++)
        {
            switch(j%5)
            {
            case 0:
                ac[j]^=15;
                break;

            case 1:
                ac[j]^=37;
                break;

            case 2:
                ac[j]^=19;
                break;

            case 3:
                ac[j]^=41;
                break;

            default:
                ac[j]^=87;
                break;
            }
        }

        String s = new String(ac);
        return s.intern();
    }

}
