/*
 * Puts a single image on a clipboard: a reader that asks for the image flavor gets back the same
 * image object passed to the constructor, and any other request fails.
 */
package com.daltevex.application.treemap.v2.action;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard contents holding one image, offered only as {@link DataFlavor#imageFlavor}.
 */
public class ImageSelection implements Transferable {
    private final Image image;

    public ImageSelection(Image image) {
        this.image = image;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DataFlavor.imageFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }

    /**
     * Checks through isDataFlavorSupported, so any flavor not equal to the image flavor raises
     * UnsupportedFlavorException.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return image;
    }
}
