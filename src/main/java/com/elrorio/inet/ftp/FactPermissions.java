package com.elrorio.inet.ftp;

/**
 * The permission flags of a file's "perm" fact.
 */
public final class FactPermissions {
    /**
     * There is one flag per letter that FactsFormatter reads and writes: a, c, d, e, f, l, m, p, r
     * and w. Every flag starts false, so a new instance has none set.
     */
    private boolean append;
    private boolean create;
    private boolean directory;
    private boolean execute;
    private boolean file;
    private boolean list;
    private boolean modify;
    /**
     * Named publicFlag because public is a reserved word.
     */
    private boolean publicFlag;
    private boolean read;
    private boolean write;

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean value) {
        append = value;
    }

    public boolean isCreate() {
        return create;
    }

    public void setCreate(boolean value) {
        create = value;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean value) {
        directory = value;
    }

    public boolean isExecute() {
        return execute;
    }

    public void setExecute(boolean value) {
        execute = value;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean value) {
        file = value;
    }

    public boolean isList() {
        return list;
    }

    public void setList(boolean value) {
        list = value;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean value) {
        modify = value;
    }

    public boolean isPublic() {
        return publicFlag;
    }

    public void setPublic(boolean value) {
        publicFlag = value;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean value) {
        read = value;
    }

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean value) {
        write = value;
    }
}
