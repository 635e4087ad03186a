/*
 * Empty UI delegate base type for ColormapView.
 */
package com.daltevex.application.treemap.v2.configuration;

import javax.swing.plaf.ComponentUI;

public class ColormapUI extends ComponentUI {
}
