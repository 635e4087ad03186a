package com.daltevex.application.treemap.v2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreeMapStatusBar$1 extends MouseAdapter
{

    @Override
    public void mousePressed(MouseEvent e)
    {
        // Runs only on a double or later click, so a single click never starts garbage collection.
        if(e.getClickCount() > 1)
            System.gc();
    }
}
