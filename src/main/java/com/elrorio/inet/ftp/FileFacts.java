package com.elrorio.inet.ftp;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The facts of one file as a machine-readable listing gives them.
 */
public final class FileFacts {
    /**
     * Only the name is fixed at construction. Every other fact stays null until a setter supplies
     * it, so null means the listing did not give that fact.
     */
    private final String name;
    /**
     * Held as a Long rather than a long so that an absent size (null) stays distinct from a size
     * of 0.
     */
    private Long size;
    private Date modified;
    private Date created;
    private LabeledValue unique;
    private String type;
    private FactPermissions permissions;
    private String mediaType;
    private String language;
    private String charset;
    /**
     * A LinkedHashMap keeps custom facts in the order they were first set. Setting an existing
     * name again replaces its value but keeps its original position.
     */
    private final Map customFacts = new LinkedHashMap();

    public FileFacts(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public LabeledValue getUnique() {
        return unique;
    }

    public void setUnique(LabeledValue unique) {
        this.unique = unique;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public FactPermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(FactPermissions permissions) {
        this.permissions = permissions;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in this object.
     */
    public Map getCustomFacts() {
        return customFacts;
    }

    public void setCustomFact(String name, String value) {
        customFacts.put(name, value);
    }
}
