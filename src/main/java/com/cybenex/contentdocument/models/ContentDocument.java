package com.cybenex.contentdocument.models;

import java.util.ArrayList;

/**
 * A page of documents: the entries (folders and files) of a folder, of a user's documents or of a
 * search.
 */
public class ContentDocument {
    private ArrayList<DocumentListModel> documentList;

    public ArrayList<DocumentListModel> getDocumentList() {
        return documentList;
    }

    public void setDocumentList(ArrayList<DocumentListModel> documentList) {
        this.documentList = documentList;
    }

    /** The document screens read the entries under this name. */
    public ArrayList<DocumentListModel> getDocumentArrayList() {
        return documentList;
    }
}
