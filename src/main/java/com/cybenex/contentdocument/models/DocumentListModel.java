package com.cybenex.contentdocument.models;

public class DocumentListModel {
}
