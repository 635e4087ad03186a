package com.daltevex.util.update;

import com.daltevex.util.help.OpenBrowserAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Updates the product: opens the download address of the newer release, which comes with the
 * {@link UpdateEvent} from {@link CheckForUpdateAction}, in the web browser. The product id names
 * the product on the vendor's installer server; the descriptor the check reads is the product's
 * own, so its address needs no id to find the download.
 */
public class UpdateAction extends AbstractAction {

    public UpdateAction(String productId) {
        super("Update");
    }

    public void actionPerformed(ActionEvent e) {
        // Requires an UpdateEvent; any other ActionEvent fails the cast with a ClassCastException.
        OpenBrowserAction.browse(((UpdateEvent) e).getDownloadUrl(), null);
    }
}
