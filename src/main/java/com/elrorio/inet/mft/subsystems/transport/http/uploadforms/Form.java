package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import java.io.Serializable;

/**
 * A form that web users fill in when they upload files: its fields, whether it is shown, whether one
 * form covers a whole batch of files, and the group of users it is meant for.
 */
public class Form implements Serializable {

    private String name;
    private String description;
    private boolean enabled;
    private boolean batch;
    private String group;
    private FormElement[] elements;

    public Form() {
        // Starts with an empty element array, not null. The full constructor and setElements store
        // whatever array they get, null included, without copying it.
        this.elements = new FormElement[0];
    }

    public Form(String name, String description, boolean enabled, boolean batch, String group, FormElement[] elements) {
        this.name = name;
        this.description = description;
        this.enabled = enabled;
        this.batch = batch;
        this.group = group;
        // The same array is shared with the caller, so later changes to it show up in this form.
        this.elements = elements;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public FormElement[] getElements() {
        return elements;
    }

    public void setElements(FormElement[] elements) {
        this.elements = elements;
    }
}
