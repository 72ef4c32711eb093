/*
 * A translation result: the source language, a numeric status and the translated text. Each is
 * read and written through a plain getter and setter, with no checks or defaults.
 */
package com.cybenex.socialfeed.models;

public class Translation {
    private String sourceLanguage;
    private int status;
    private String translatedText;

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }
}
