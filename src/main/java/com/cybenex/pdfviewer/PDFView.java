/*
 * fromFile wraps the file in a Configurator. Its load() closes any earlier document, opens the new
 * one through pdfium, counts its pages and installs a PageAdapter. Each bind renders one page into
 * a new bitmap as wide as the view. Each holder owns its bitmap and recycles the previous one when
 * a new one arrives or the row is recycled. recycle() drops the adapter, closes the document and
 * runs again when the view leaves the window.
 */
package com.cybenex.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.util.Utilities;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

import app.pdf.DocumentFactory;
import app.pdf.FileDocumentFactory;

/**
 * Shows a PDF document as a vertical list of its pages, each rendered by pdfium to the view's
 * width when it scrolls into sight. Start it with fromFile(file).load().
 */
public class PDFView extends RecyclerView {
    private PdfiumCore pdfiumCore;
    private PdfDocument document;
    private int pageCount;
    /**
     * Page indexes that openPage has already been called for, so each page is opened once per
     * document. It is cleared with the document, because its indexes belong to that document.
     */
    private final SparseBooleanArray openedPages = new SparseBooleanArray();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public Configurator fromFile(File file) {
        return new Configurator(new FileDocumentFactory(file));
    }

    /** Opens the document (closing any shown before) and lists its pages. */
    private void load(DocumentFactory factory, String password) throws IOException {
        // Closes any previous document while pdfiumCore still refers to the core that opened it,
        // before the next line replaces it.
        recycle();
        try {
            pdfiumCore = new PdfiumCore(getContext());
            document = factory.open(getContext(), pdfiumCore, password);
            pageCount = pdfiumCore.getPageCount(document);
            setAdapter(new PageAdapter());
        } catch (IOException e) {
            // A file pdfium can't read goes back to the caller, which shows the error.
            recycle();
            // After cleanup the IOException is rethrown. Any other Throwable is only logged, and
            // the caller sees an empty list with no error.
            throw e;
        } catch (Throwable t) {
            // Anything else (such as a device without pdfium's native library) shows no pages.
            Utilities.Log(String.format("Class name : %1$s, %2$s", PDFView.class.getName(), t.getMessage()));
            recycle();
        }
    }

    /** Closes the open document, if any. */
    public void recycle() {
        // The adapter goes first so that no bind can render from the document being closed.
        setAdapter(null);
        if (pdfiumCore != null && document != null) {
            pdfiumCore.closeDocument(document);
        }
        // With document null, getItemCount reports 0 even though pdfiumCore is kept.
        document = null;
        openedPages.clear();
        pageCount = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Native document resources are released whenever the view leaves the window, not only
        // when the caller calls recycle.
        recycle();
        super.onDetachedFromWindow();
    }

    private Bitmap renderPage(int index, int width) {
        // A negative index means the page has not been opened yet.
        if (openedPages.indexOfKey(index) < 0) {
            pdfiumCore.openPage(document, index);
            openedPages.put(index, true);
        }
        int pageWidth = pdfiumCore.getPageWidthPoint(document, index);
        int pageHeight = pdfiumCore.getPageHeightPoint(document, index);
        // Keeps the page's aspect ratio, using long arithmetic so the product can't overflow int.
        // For example, width 1080 and a 612×792 page give 1080*792/612 = 1397. A page width of 0
        // falls back to a square.
        int height = pageWidth > 0 ? (int) ((long) width * pageHeight / pageWidth) : width;
        // At least 1, since createBitmap rejects a zero height.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap starts transparent, so it is painted white for the page background.
        bitmap.eraseColor(Color.WHITE);
        pdfiumCore.renderPageBitmap(document, bitmap, index, 0, 0, width, bitmap.getHeight());
        return bitmap;
    }

    /** What fromFile returns: load() shows the file. */
    public class Configurator {
        private final DocumentFactory factory;

        private Configurator(DocumentFactory factory) {
            this.factory = factory;
        }

        /**
         * Always passes a null password.
         */
        public void load() throws IOException {
            PDFView.this.load(factory, null);
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            // Together with WRAP_CONTENT height, each row's height follows its bitmap's aspect
            // ratio.
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PageHolder(page);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            // getWidth() is the PDFView's own width. It is 0 before layout, and then the screen
            // width is used instead.
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            try {
                holder.show(renderPage(position, width));
            } catch (Exception e) {
                Utilities.Log(e);
                holder.show(null);
            }
        }

        @Override
        public void onViewRecycled(@NonNull PageHolder holder) {
            // Frees the bitmap as soon as the row scrolls out.
            holder.show(null);
        }

        @Override
        public int getItemCount() {
            // 0 while no document is open.
            return document != null ? pageCount : 0;
        }
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        private Bitmap bitmap;

        PageHolder(ImageView page) {
            super(page);
        }

        void show(Bitmap next) {
            ((ImageView) itemView).setImageBitmap(next);
            // The old bitmap is recycled only after the ImageView has switched to the new one, so
            // the view never draws a recycled bitmap.
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = next;
        }
    }
}
