/*
 * Stand-in for AndroidPdfViewer's first-render callback
 * (com.github.barteksc.pdfviewer.listener.OnRenderListener); the library is a renderer that is not
 * served in a version fitting this app.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
