/*
 * A ViewPager that starts an HTTP download of the given URL as soon as it is constructed. It
 * stores the file in the cache directory under a name from StorageHelper and forwards each error,
 * progress and completion callback unchanged to the listener passed in.
 */
package com.cybenex.pdfviewpager.views;

import android.content.Context;
import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import download.Downloader;
import download.HttpDownloader;
import download.Downloader.DownloadListener;
import helpers.StorageHelper;

public class RemotePDFViewPager extends ViewPager implements Downloader.DownloadListener {
    public Context context;
    public Downloader downloader;

    public DownloadListener listener;

    public RemotePDFViewPager(Context context, String url, DownloadListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        startDownload(new HttpDownloader(context, new Handler(), this), url);
    }

    // Downloads the file at the url into the app's cache directory.
    public final void startDownload(Downloader downloader, String url) {
        // The downloader is stored before download starts, so the field is set before any callback
        // can arrive.
        setDownloader(downloader);
        downloader.download(url, new File(context.getCacheDir(), StorageHelper.cacheFileName(url)).getAbsolutePath());
    }

    @Override
    public void onError(Exception ex) {
        listener.onError(ex);
    }

    @Override
    public void onProgress(int progress, int max) {
        listener.onProgress(progress, max);
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onDownloadComplete(String url, String path) {
        listener.onDownloadComplete(url, path);
    }
}
