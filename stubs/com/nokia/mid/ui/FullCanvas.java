// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// a plain MIDP Canvas that asks for the whole screen, as Nokia's full-screen canvas does.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
