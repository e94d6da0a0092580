import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BimpReader extends MIDlet implements CommandListener {
    public BimpCanvas theGame = new BimpCanvas(false, this);
    
	protected void destroyApp(boolean arg0) {
		Display.getDisplay(this).setCurrent(null); 
	}

	protected void pauseApp() {
	}

	protected void startApp() {
        Display.getDisplay(this).setCurrent(theGame);        
        try {
        	Thread splashThread = new SplashThread(this, this);
        	splashThread.start();	
        } catch (Error e) { 
        	destroyApp(false); 
        	notifyDestroyed(); 
        }
	}

	public void commandAction(Command arg0, Displayable arg1) {
	}
	
    public void actionExit() {
    	destroyApp(false);
    	notifyDestroyed();
    }
    

    static class SplashThread extends Thread {
    	BimpReader midlet = null;
        private final BimpReader owner;

        SplashThread(BimpReader owner, BimpReader midlet) {
            this.owner = owner;
            this.midlet = midlet;
        }
        
    	public void run() {
            try {
            	sleep(1500);
            } catch (InterruptedException ie) {}
            if (midlet.theGame.splashing) {
            	midlet.theGame.actionSplash();
            	midlet.theGame.repaint();
            }
    	}
    }
}
