package com.elrorio.inet.ftp;

import java.text.ParseException;
import java.util.Date;

/**
 * One entry of a remote directory listing, as read by an <code>FtpFileParser</code>.
 */
public class FtpFile {
    private String filename;
    /**
     * The size is kept as listing text. getFilesize parses it on each call.
     */
    private String filesize = "0";
    private String owner = "";
    private String group = "";
    private String permission = "";
    private String date = "";
    private String time = "";
    private boolean directory;
    private boolean link;
    private String linkTarget = "";
    private int links;
    private final String line;
    private FtpFileParser parser;

    /**
     * Constructor.
     *
     * @param filename the entry's name
     * @param line the listing line the entry was read from
     * @param parser the parser that read it, which also reads its date
     */
    public FtpFile(String filename, String line, FtpFileParser parser) {
        this.filename = filename;
        this.line = line;
        this.parser = parser;
    }

    /**
     * Constructor for an entry whose fields are all known.
     */
    public FtpFile(String filename, long filesize, String owner, String group, String permission,
                   String date, String time, boolean directory, boolean link, String linkTarget,
                   int links, String line) {
        // Passes a null parser, so getDateTime returns null for such entries until
        // setFtpFileParser is called.
        this(filename, line, null);
        this.filesize = String.valueOf(filesize);
        this.owner = owner;
        this.group = group;
        this.permission = permission;
        this.date = date;
        this.time = time;
        this.directory = directory;
        this.link = link;
        this.linkTarget = linkTarget;
        this.links = links;
    }

    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }

    public void setFilesize(String filesize) { this.filesize = filesize; }

    /**
     * Returns the size as a number, 0 where the listing gave none.
     */
    public long getFilesize() {
        // trim accepts padded text such as " 1024 ". Null, empty, non-numeric text, or a value
        // beyond the long range all give 0.
        try {
            return Long.parseLong(filesize.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }

    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }

    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public boolean isDirectory() { return directory; }
    public void setDirectory(boolean directory) { this.directory = directory; }

    /**
     * A link is never reported as a file, even when the link flag and the directory flag are both
     * false for its target.
     */
    public boolean isFile() { return !directory && !link; }

    public boolean isLink() { return link; }
    public void setLink(boolean link) { this.link = link; }

    public String getLinkTarget() { return linkTarget; }
    public void setLinkTarget(String linkTarget) { this.linkTarget = linkTarget; }

    public void setLinks(int links) { this.links = links; }

    public void setFtpFileParser(FtpFileParser parser) { this.parser = parser; }

    /**
     * Returns the listing line this entry was read from.
     */
    public String getLine() { return line; }

    /**
     * Returns the entry's date and time as its parser reads them.
     */
    public Date getDateTime() throws ParseException {
        // Without a parser this returns null rather than throwing.
        return parser == null ? null : parser.getDateTime(this);
    }

    @Override
    public String toString() {
        // Falls back to the name when no listing line was given.
        return line != null ? line : filename;
    }
}
