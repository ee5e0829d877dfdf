/*
 * Swing Application Framework entry point: main launches the singleton app, whose startup shows a
 * RokuView as the main frame, and getApplication returns that running instance.
 */
package roku;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class RokuApp extends SingleFrameApplication {

    @Override 
    protected void startup() {
        show(new RokuView(this));
    }

    @Override
    protected void configureWindow(Window root) {
    }


    public static RokuApp getApplication() {
        return Application.getInstance(RokuApp.class);
    }

    public static void main(String[] args) {
        launch(RokuApp.class, args);
    }
}
