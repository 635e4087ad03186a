/*
 * Only asks the toolkit for the system clipboard when created, keeping no reference.
 */
package com.daltevex.application.treemap.v2.action;

import java.awt.Toolkit;

public class PasteAction {

    public PasteAction() {
        Toolkit.getDefaultToolkit().getSystemClipboard();
    }
}
