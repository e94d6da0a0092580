/*
 * Starts the reader. The canvas is built when the MIDlet is constructed, and startApp shows it and
 * starts a thread that ends the splash after 1.5 seconds unless a key already did. actionExit,
 * called by the canvas on key 0, clears the display and ends the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BimpReader extends MIDlet implements CommandListener {
    public BimpCanvas canvas = new BimpCanvas(false, this);
    
	protected void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null); 
	}

	protected void pauseApp() {
	}

	protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);        
        try {
        	Thread splashThread = new SplashThread(this);
        	splashThread.start();	
        } catch (Error e) { 
        	destroyApp(false); 
        	notifyDestroyed(); 
        }
	}

	public void commandAction(Command c, Displayable d) {
	}
	
    public void actionExit() {
    	destroyApp(false);
    	notifyDestroyed();
    }
    

    static class SplashThread extends Thread {
    	BimpReader midlet = null;

        SplashThread(BimpReader midlet) {
            this.midlet = midlet;
        }
        
    	public void run() {
            try {
            	sleep(1500);
            } catch (InterruptedException ie) {}
            // Checking splashing first keeps deSplashed at the moment a key press ended the
            // splash, which the 3-second key 7 rule depends on.
            if (midlet.canvas.splashing) {
            	midlet.canvas.actionSplash();
            	midlet.canvas.repaint();
            }
    	}
    }
}
