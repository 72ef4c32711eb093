package com.cybenex.content.new_models;

import java.util.ArrayList;

import media.UploadType;

/**
 * One batch of files to upload: the module it belongs to, the kind of media and the label shown,
 * with the local paths and, once the server has answered, the ids, names and urls of the files.
 */
public class UploadMediaType {
    private UploadType module;
    private UploadType uploadType;
    private String name;
    private int id;
    private int questionId;
    private ArrayList<String> paths = new ArrayList<>();
    private ArrayList<String> fileNames = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<Integer> sizes = new ArrayList<>();
    private String mimeType;
    private long totalSize;

    public UploadMediaType(UploadType module, String name) {
        this(module, module, name);
    }

    public UploadMediaType(UploadType module, UploadType uploadType, String name) {
        this.module = module;
        this.uploadType = uploadType;
        this.name = name;
    }

    public UploadType getModule() {
        return module;
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    /** Where the files are to be PUT: the survey hands the signed urls under this name. */
    public void setPaths(ArrayList<String> paths) {
        setSignedUrls(paths);
    }

    public void setFilePaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public ArrayList<String> getFileNames() {
        return fileNames;
    }

    public void setFileNames(ArrayList<String> fileNames) {
        this.fileNames = fileNames;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public String getUrl() {
        return urls == null || urls.isEmpty() ? null : urls.get(0);
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    /** The signed urls, which the uploader PUTs each file to (its field names). */
    public ArrayList<String> getFieldNames() {
        return signedUrls;
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    public ArrayList<Integer> getSizes() {
        return sizes;
    }

    public void setSizes(ArrayList<Integer> sizes) {
        this.sizes = sizes;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    private ArrayList<String> signedUrls = new ArrayList<>();

    /** The media ids the server gave the files (the same list as getIds). */
    public ArrayList<Integer> getMediaIds() {
        return ids;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.ids = mediaIds;
    }

    public void addMediaId(int mediaId) {
        ids.add(mediaId);
    }

    /** Where each file is to be PUT, in the order of getUrls. */
    public ArrayList<String> getSignedUrls() {
        return signedUrls;
    }

    public void setSignedUrls(ArrayList<String> signedUrls) {
        this.signedUrls = signedUrls;
    }

    public void addSignedUrl(String signedUrl) {
        signedUrls.add(signedUrl);
    }
}
