package com.elrorio.filetransfer;

import java.util.Date;

public class FileTransferRemoteFile
{
    public FileTransferRemoteFile(String filename, String linkTarget,
                                  boolean directory, boolean link, long filesize, Date fileDate,
                                  boolean readable, boolean writable)
    {
        this.filename = filename;
        this.linkTarget = linkTarget;
        this.directory = directory;
        this.link = link;
        this.filesize = filesize;
        this.fileDate = fileDate;
        this.readable = readable;
        this.writable = writable;
    }

    /**
     * FileTransferRemoteFile constructor.
     *
     * @param filename   the name of the entity.
     * @param linkTarget the target of the link if <code>link</code>
     *                   == true, or null otherwise.
     * @param directory  true if it is a directory.
     * @param link       true if it is a link.
     * @param filesize   the file size.
     * @param fileDate   the date associated with the file.
     * @param readable   true if the file can be read.
     * @param writable   true if the file can be written to.
     * @param isYearSet  true if the year of the file date is known.
     */
    public FileTransferRemoteFile(String filename, String linkTarget,
                                  boolean directory, boolean link, long filesize, Date fileDate,
                                  boolean readable, boolean writable, boolean isYearSet)
    {
        this.filename = filename;
        this.linkTarget = linkTarget;
        this.directory = directory;
        this.link = link;
        this.filesize = filesize;
        this.fileDate = fileDate;
        this.readable = readable;
        this.writable = writable;
        this.isYearSet = isYearSet;
    }

    /**
     * Create a readable and writable file.  If you call this method, you
     * must be sure to set fileDate, directory, and filename before the file
     * is used.
     */
    public FileTransferRemoteFile()
    {
        this.readable = true;
        this.writable = true;
    }

    private String filename;
    private String linkTarget;
    private boolean directory;
    private boolean link;
    private long filesize;
    private Date fileDate;
    private boolean readable;
    private boolean writable;
    private boolean isYearSet;


    /**
     * Return whether the year has been defined in the date.
     * For e.g, unix systems (reported by the -rw-rw-rw--   1 owner group           2048 Feb 10 16:46 test) does not set the year if the modified time is less than six months. 
     * So this variable can be used to tell the ui whether it should be shown or not.
     * @return true if the year is set
     */
    public boolean getIsYearSet ()
    {
        return this.isYearSet;
    }
    /**
     * Determines whether the year is to be set or not.
     * For e.g, unix systems (reported by the -rw-rw-rw--   1 owner group           2048 Feb 10 16:46 test) does not set the year if the modified time is less than six months. 
     * So this variable can be used to tell the ui whether it should be shown or not.
     * 
     * @param isYearSet
     */
    public void setIsYearSet (boolean isYearSet)
    {
        this.isYearSet = isYearSet;
    }
    
    /**
     * Returns true if object is a directory
     *
     * @return true if it is a directory
     */
    public boolean isDirectory()
    {
        return directory;
    }

    /**
     * Get filename
     *
     * @return the filename
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Get size of file in bytes.
     *
     * @return the file size
     */
    public long getFilesize()
    {
        return filesize;
    }

    
    /**
     * Returns true if the object is a link.
     *
     * @return true if it is a link
     */
    public boolean isLink()
    {
        return link;
    }

    
    /**
     * Gets link target.
     *
     * @return the link target
     */
    public String getLinkTarget()
    {
        return linkTarget;
    }

    
    /**
     * Return whether the file is considered to be hidden.
     *
     * @return true if the file is hidden, false otherwise.
     */
    public boolean isHidden()
    {
        return filename.startsWith(".");
    }

    
    /**
     * Returns true if the file can be read, otherwise false.
     */
    public boolean isReadable()
    {
        return readable;
    }
    
    
    /**
     * Sets the readable status of the remote file.
     * @param readable The readable status
     */
    public void setReadable(boolean readable)
    {
        this.readable = readable;
    }

    
    /**
     * Returns true if the file can be written to, otherwise false.
     * @return The writable status
     */
    public boolean isWritable()
    {
        return writable;
    }
    

    /**
     * Sets the writable status of the remote file.
     * @param writable The writable status
     */
    public void setWritable(boolean writable)
    {
        this.writable = writable;
    }
    
    
    
    /**
     * Sets directory.
     * @param directory
     */
    protected void setDirectory(boolean directory)
    {
        this.directory = directory;
    }

    /**
     * Sets filename.
     * @param filename
     */
    protected void setFilename(String filename)
    {
        this.filename = filename;
    }

    /**
     * Sets filesize.
     * @param filesize
     */
    protected void setFilesize(long filesize)
    {
        this.filesize = filesize;
    }

    /**
     * Sets link.
     *
     * @param link
     */
    protected void setLink(boolean link)
    {
        this.link = link;
    }

    /**
     * Sets link target.
     * @param linkTarget
     */
    protected void setLinkTarget(String linkTarget)
    {
        this.linkTarget = linkTarget;
    }

    
    /**
     * Sets the file date.
     * @param fileDate The file date
     */
    protected void setFileDate(Date fileDate)
    {
        this.fileDate = fileDate;
    }
 
    
    /**
     * Returns the date associated with this file.
     * @return Date
     */
    public Date getFileDate()
    {
        return fileDate;
    }

}
