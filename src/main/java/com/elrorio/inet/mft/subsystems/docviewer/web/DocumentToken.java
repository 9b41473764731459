package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.util.Assert;

/**
 * The document that a viewer session was opened for: its id and the logical name (a hash of the
 * user and the document) under which its converted pages are kept.
 */
class DocumentToken {

    private final String documentId;
    private final String logicalName;

    DocumentToken(String documentId, String logicalName) {
        Assert.notNull(documentId);
        Assert.isValidString(logicalName);
        this.documentId = documentId;
        this.logicalName = logicalName;
    }

    String getDocumentId() {
        return documentId;
    }

    String getLogicalName() {
        return logicalName;
    }
}
