/*
 * Shows a book stored as one text resource, one page at a time, on a full-screen game canvas, and
 * keeps the reading position and an agreement flag in a record store named "bookmarks". Key
 * presses go through keyPressed to getAction, which runs an action method. Actions move curPos,
 * push it onto a ten-slot history ring and write it back; repaint then calls paint, which draws
 * the splash, the help page or the book. paintBook renders from curPos and stores where the page
 * ended in nextPos, so actionDown relies on a paint having run first. Chapter offsets come from
 * BookMetaData, and indexOfChapterContaining maps a position to the span between two consecutive
 * offsets.
 */
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class BimpCanvas extends GameCanvas {
	public long[] chapterSizes = {};
	/**
	 * Each entry is the running total of sizes through that chapter, so the code treats offsets[c]
	 * up to offsets[c+1] as range c; see indexOfChapterContaining.
	 */
	public long[] chapterOffsets = {};    
	
	BimpReader midlet = null;
	
	/**
	 * paintBook replaces this list on each paint and keeps only its last line; the constructor's
	 * "created" entry gives the first paint a last element to keep.
	 */
	public Vector diagnostics = new Vector();
	boolean showDiagnostics = false;
	
	/**
	 * actionSplash sets splashing false and stamps deSplashed in milliseconds; getAction accepts
	 * key 7 as agreement only once more than 3000 ms have passed since that stamp.
	 */
	boolean splashing = true;
	long deSplashed = 0;
	boolean helping = false;
	
	/**
	 * Only the exact text "yes" counts as agreed; it is stored as record 2.
	 */
	String eula = "no";
	
    public int backlightLevel = 100;
    public int backlightLevelMax = 100;
	public boolean isNokia = false;
	
	/**
	 * Indexed [scheme][PAGE, FONT or THUMB][R, G or B], with rows in NIGHT, DAY, INVERT order.
	 * actionIncr and actionDecr change entries in place, so edits last only while the canvas
	 * exists.
	 */
	int colorRGB[][][] = {
			{{0,0,0},{168,0,0},{168,0,0},}, // night mode
			{{255,255,255},{0,0,0},{255,128,64},}, // day mode
			{{128,128,0},{228,228,228},{255,128,64},}, // invert mode
	};
	int fontSizes[] = { Font.SIZE_SMALL,  Font.SIZE_MEDIUM, Font.SIZE_LARGE };
	
	/**
	 * rgb and colorable pick which channel of which colour actionIncr and actionDecr change in the
	 * current scheme.
	 */
	int rgb =0;
	int colorable = PAGE;
	int scheme = DAY;
	int fontSize = 0;

	static int R = 0;
	static int G = 1;
	static int B = 2;

	static int PAGE = 0;
	static int FONT = 1;
	static int THUMB = 2;

	static int NIGHT = 0;
	static int DAY = 1;
	static int INVERT = 2;

	/**
	 * Thickness in pixels of the vertical and horizontal position bars drawn by paintBook.
	 */
	int vScrollSize = 4;
	int hScrollSize = 4;
	/**
	 * Opened and closed around each read or write, and set to null after a record store failure.
	 */
	RecordStore bookmarks = null;
	/**
	 * curPos is the first position of the page shown; nextPos is where the last painted page
	 * ended.
	 */
	long curPos = 0;
	long nextPos = 0;
	Font df = Font.getDefaultFont();
	Font f = Font.getFont( df.getFace(), df.getStyle(), fontSizes[fontSize]);

	String lastAction = "none";
    /**
     * keyPressed uses the gap since this time to choose large or small colour and backlight steps.
     */
    long lastKeyPressMS = new Date().getTime(); 
    long lastKeyPressInterval = 0;
    
    /**
     * Ring of the last ten positions visited; nPos is the slot the next push writes.
     */
    long pastPos[] =  { 0,0,0,0,0,0,0,0,0,0 };
    int nPos = 0;
    
    /**
     * Stores pos at nPos and moves nPos one slot on, wrapping from 9 to 0.
     */
    public void pushPos(long pos) {
      pastPos[nPos] = pos;
      nPos = (nPos + 10 + 1) % 10;
    }
    
    /**
     * Moves nPos back one slot and returns the entry before it, the position pushed before the
     * page now shown. Example: pushing A into slot 0 and B into slot 1 leaves nPos at 2; popping
     * sets nPos to 1 and returns A, and the next push overwrites B. Adding 10 before % keeps the
     * index non-negative, because Java's % keeps the sign of a negative operand.
     */
    public long popPos() {
    	nPos = (nPos + 10 - 1) % 10;
    	return pastPos[((nPos + 10 - 1) % 10)];
    }

    /**
     * Fills every slot with a start offset so that popping past the history lands there: offset 1
     * once agreed, offset 0 otherwise.
     */
    public void initPastPos() {
      int minPage = (agreedEULA() ? 1 : 0);
      for (int i=0; i<10; i++) 
        pastPos[i] = chapterOffsets[minPage];
    }
    
    /**
     * Loads the offsets, then reads or seeds the bookmark store; initPastPos must come after both
     * because it uses the offsets and eula.
     */
    public BimpCanvas(boolean suppressKeyEvents, BimpReader midlet) {
		super(suppressKeyEvents);
		this.midlet = midlet;
		
		diagnostics.addElement("created");
		
        BookMetaData bookMetaData = new BookMetaData("/meta.txt");
        chapterSizes = bookMetaData.chapterSizes;
        chapterOffsets = bookMetaData.chapterOffsets;

        try { 
        	bookmarks = RecordStore.openRecordStore("bookmarks", true);
        	int numRecords = bookmarks.getNumRecords();
        	// An empty store gets default records; otherwise the position and agreement are read
        	// back.
        	if (numRecords < 1)
        		initializeRecordStore();
            else
        		initializeFromRecordStore();
          bookmarks.closeRecordStore();
        } catch (Exception e) { 
        	bookmarks = null;
        	System.out.println("RS creation failure"); 
        	e.printStackTrace();
        } 

        setDeviceBacklightLevel();
        initPastPos(); 
	}

    
    public boolean agreedEULA() {
      return "yes".equals(eula);
    }
    
    public void setDeviceBacklightLevel() {
    }

    /**
     * Adds the position as record 1 and the agreement text as record 2; the order matters because
     * the other methods address them by those IDs, and a new store numbers records from 1.
     */
    public void initializeRecordStore() 
    throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte [] recData;
        recData = ("" + curPos).getBytes();
        bookmarks.addRecord(recData, 0, recData.length);
        
        recData = eula.getBytes();
        bookmarks.addRecord(recData, 0, recData.length);
    }
    
    public void initializeFromRecordStore()
    throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
  		// Record 1 holds the position as decimal text, e.g. "1532" becomes 1532.
  		curPos = Long.parseLong(new String(bookmarks.getRecord(1)));
        
        eula = new String(bookmarks.getRecord(2));
        // Without agreement, reading restarts at position 0.
        if (!agreedEULA()) curPos = 0;
    }
    
    public void setBookMarks() {
      setRecord(1, "" + curPos);
    }
    
    public void setEula() {
      eula="yes";
      setRecord(2, eula);
      initPastPos();
    }
    
    public void setNoEula() {
        eula="no";
        setRecord(2, eula);
        initPastPos();
      }

    /**
     * Opens the store, overwrites the record with that ID and closes it again, so each write
     * reaches storage at once.
     */
    public void setRecord(int record, String value) {
        try { 
        	bookmarks = RecordStore.openRecordStore("bookmarks", true);

        	byte [] recData = value.getBytes();
          bookmarks.setRecord(record, recData, 0, recData.length);
          bookmarks.closeRecordStore();
        } catch (Exception e) { 
        	bookmarks = null;
        	System.out.println("RS setting failure"); 
        	e.printStackTrace();
        } 
    }

        
    /**
     * Moves back to the previous history entry without pushing, then saves it.
     */
    public void actionUp() { // back
    	curPos = popPos();
    	setBookMarks();
    }
    
    public void actionUnknown() { 
    	helping = !helping; 
    }

	public void actionSplash() { 
      splashing = false;
      deSplashed = new Date().getTime();
    }

	/**
	 * Relies on nextPos from the last paint.
	 */
	public void actionDown() { // next page
		int pNG = indexOfChapterContaining(nextPos);
		int cNG = indexOfChapterContaining(curPos);
		if (!agreedEULA() && cNG != pNG) return;  // without the EULA, stay within the current chapter
		// Once agreed, a page that would end inside range 0 jumps to offset 1, so range 0 is
		// skipped.
		if (agreedEULA() && pNG == 0) nextPos = chapterOffsets[1];
    	
    	curPos = nextPos;
		// Pushing the new page makes a later popPos return the page before it.
		pushPos(curPos);
    	setBookMarks();
    }

	public void actionLeft() { // previous chapter
	if (!agreedEULA()) return;  // locked until the EULA is agreed

    	int cN = indexOfChapterContaining(curPos);
    	// Steps back one range, adding length-1 before % to stay non-negative. Example with four
    	// offsets: 2 gives 1, and 1 gives 0, which the next line turns into 2, so range 0 is never
    	// chosen.
    	int cNN = (chapterOffsets.length-1 + cN -1) % (chapterOffsets.length-1);
    	if (cNN == 0) cNN = chapterOffsets.length-2;
    	
    	curPos = chapterOffsets[cNN];  
		pushPos(curPos);
    	setBookMarks();
    }

	public void actionRight() {  // next chapter 
	if (!agreedEULA()) return;  // locked until the EULA is agreed

    	int cN = indexOfChapterContaining(curPos);
    	// Steps forward; with four offsets, 1 gives 2 and 2 gives 0, which becomes 1, so it wraps
    	// within ranges 1 and 2.
    	int cNN = (cN + 1) % (chapterOffsets.length-1);
    	if (cNN == 0) cNN = 1;
    	
    	curPos = chapterOffsets[cNN];
		pushPos(curPos);
    	setBookMarks();
    }

	public void actionFont() { // cycle through font sizes
	  // Cycles small, medium, large and back; f feeds the page renderer and the diagnostics line
	  // height.
	  fontSize = (fontSize+1)%fontSizes.length;
	  f = Font.getFont( df.getFace(), df.getStyle(), fontSizes[fontSize]);
    }

	public void actionIncr() { // change color/backlight
    	if (!isNokia) {
			// Presses less than a second apart step by 20, slower ones by 1, and the next line
			// clamps to 0..255. Example: 250 plus a quick press gives 270, clamped to 255.
			colorRGB[scheme][colorable][rgb] += lastKeyPressInterval < 1000 ? 20 : 1;
      colorRGB[scheme][colorable][rgb] = Math.min(Math.max(colorRGB[scheme][colorable][rgb], 0), 255);
    	} else { // backlight level
      // Same acceleration for the backlight with steps 10 and 1, clamped to 0 through
      // backlightLevelMax+1.
      backlightLevel += (lastKeyPressInterval < 1000 ? 10 : 1);
      backlightLevel = Math.min(Math.max(backlightLevel, 0), backlightLevelMax+1);
      setDeviceBacklightLevel();
    	}
    }

	public void actionDecr() { // change color/backlight
    	if (!isNokia) {
			// Mirror of actionIncr: quick presses subtract 20 and slow ones 1, then the value is
			// clamped to 0..255.
			colorRGB[scheme][colorable][rgb] -= lastKeyPressInterval < 1000 ? 20 : 1;
			colorRGB[scheme][colorable][rgb] = Math.min(Math.max(colorRGB[scheme][colorable][rgb], 0), 255);
      	} else { // backlight level
        backlightLevel -= (lastKeyPressInterval < 1000 ? 10 : 1);
        backlightLevel = Math.min(Math.max(backlightLevel, 0), backlightLevelMax+1);
        setDeviceBacklightLevel();
    	}
    }
    
    public void actionExit() {
    	if (midlet != null) {
    		midlet.actionExit();
    	}
    }
    
    /**
     * Runs the matching action and returns a label for lastAction. Checks run in order: key 0
     * exits from any screen; while the splash shows, any key only ends it; while help shows, any
     * key only closes it.
     */
    private String getAction(int keyCode) {
		if (keyCode == KEY_NUM0) {
			actionExit(); return "KEY_NUM0";
		}
		if (splashing) {
			actionSplash(); return "SPLASH";
		}
		if (helping) {
			actionUnknown(); return "HELP";
		}
		// 7 pressed some time after the splash: agree to the EULA, or toggle help once agreed
		if (keyCode == KEY_NUM7 && deSplashed != 0 && new Date().getTime() - deSplashed > 3000) {
			if (agreedEULA()) {
				actionUnknown(); return "";
			}
			// After agreeing, control falls through to the switch below, where key 7 also selects
			// the red channel.
			setEula();
			// Reading jumps to the start of range 1, and that position is saved.
			curPos = chapterOffsets[1];
			setBookMarks();
		}
		String whichAction = "";
		switch (keyCode) { // numeric keys
			case KEY_NUM0:
				actionExit(); whichAction="KEY_NUM0"; break;
			case KEY_NUM1:
				actionDown(); whichAction="KEY_NUM1"; break;
			case KEY_NUM2: 
				actionLeft(); whichAction="KEY_NUM2"; break;
			case KEY_NUM3: 
				actionRight(); whichAction="KEY_NUM3"; break;
			case KEY_NUM4: 
				actionUp(); whichAction="KEY_NUM4"; break;
			case KEY_NUM5: 
				scheme = DAY; whichAction="KEY_NUM5"; break;
			case KEY_NUM6: 
				scheme = NIGHT; whichAction="KEY_NUM6"; break;
			case KEY_NUM7: 
				rgb = R; whichAction="KEY_NUM7"; break;
			case KEY_NUM8: 
				actionFont(); whichAction="KEY_NUM8"; break;
			case KEY_NUM9: 
				showDiagnostics = !showDiagnostics; whichAction="KEY_NUM9"; break;
			case KEY_STAR: 
				actionDecr(); whichAction="KEY_STAR"; break;
			case KEY_POUND: 
				actionIncr(); whichAction="KEY_POUND"; break;
			default:	
				switch(getGameAction(keyCode)) {     // other keys fall back to game actions
					case UP:
						actionUp(); whichAction="UP"; break;
					case DOWN:
						actionDown(); whichAction="DOWN"; break;
					case LEFT: 
						actionLeft(); whichAction="LEFT"; break;
					case RIGHT: 
						actionRight(); whichAction="RIGHT"; break;
					case GAME_A:
						whichAction="GAME_A"; break;
					case GAME_B:
						whichAction="GAME_B"; break;
					case GAME_C:
						whichAction="GAME_C"; break;
					case GAME_D:
						whichAction="GAME_D"; break;
					default:
						actionUnknown(); // toggle help
				}
		}
		return whichAction;
    }
    
    protected void hideNotify() {
    }
    
    protected void showNotify() {
    }

    /**
     * The interval is measured before getAction so that actionIncr and actionDecr see the gap
     * ending at this press.
     */
    protected void keyPressed(int keyCode) {
       	long now = new Date().getTime(); 
       	lastKeyPressInterval = now - lastKeyPressMS;
       	lastKeyPressMS = now;
    	
    	lastAction = getAction(keyCode);
		repaint();
    }
    
	public void paint(Graphics g) { 
		setFullScreenMode(true);

		if (splashing) 
			paintSplash(g);
		else if (helping) 
			paintHelp(g);
		else
			paintBook(g);
	}

	/**
	 * Tries the large, then medium, then small bold font until the name fits the width; w7 is the
	 * spare width, so w7/2 centres the name.
	 */
	public void paintSplash(Graphics g) {
		String splashname = "PageReader";
        g.setColor(255, 128, 64);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        Font f7 = Font.getFont(df.getFace(), Font.STYLE_BOLD, fontSizes[2]);
        int w7 = (getWidth() - f7.stringWidth(splashname));
        if (w7 < 0) {
        	f7 = Font.getFont(df.getFace(), Font.STYLE_BOLD, fontSizes[1]);
        	w7 = (getWidth() - f7.stringWidth(splashname));
        }
        if (w7 < 0) {
        	f7 = Font.getFont(df.getFace(), Font.STYLE_BOLD, fontSizes[0]);
        	w7 = (getWidth() - f7.stringWidth(splashname));
        }
        
        g.setColor(0xFF, 0xFF, 0xFF);
        g.setFont(f7);
        g.drawString("www.",  w7/2,                       getHeight()/3  - f7.getHeight(), Graphics.LEFT|Graphics.TOP);
        g.drawString(splashname,  w7/2,                   getHeight()/3, Graphics.LEFT|Graphics.TOP);
        // Shifting by the width difference right-aligns this line with the end of the name.
        g.drawString(".example",  w7/2 + f7.stringWidth(splashname)-f7.stringWidth(".example"),	getHeight()/3  + f7.getHeight(), Graphics.LEFT|Graphics.TOP);	
	}
	
	public void paintHelp(Graphics g) {
		String helpname = "Help";
        g.setColor(255, 128, 64);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        Font f0 = Font.getFont(df.getFace(), Font.STYLE_BOLD, fontSizes[0]);
        Font f7 = Font.getFont(df.getFace(), df.getStyle(), fontSizes[2]);
        int w7 = (getWidth() - f7.stringWidth(helpname));
        
        g.setColor(0xFF, 0xFF, 0xFF);
        int H = 0;
        // The title is drawn only if three title heights plus eight small lines fit; the key list
        // then starts three title heights down, otherwise at the top.
        if ((3 * f7.getHeight()) + (8 * f0.getHeight()) < getHeight()) {
	        g.setFont(f7);
        	H = f7.getHeight();
	        g.drawString(helpname,  w7/2,                  H, Graphics.LEFT|Graphics.TOP);
	        
        	H = H * 3;
        }
        
        f0 = Font.getFont(df.getFace(), df.getStyle(), fontSizes[0]);
        g.setFont(f0);
        // Descriptions start after the width of this label plus a space, so all colons share one
        // column.
        int keyColumnWidth = f0.stringWidth("  hangup, 0 ");
        

        g.drawString("  hangup, 0",  0, H, Graphics.LEFT|Graphics.TOP);
        g.drawString(": stops the book",  keyColumnWidth,  H, Graphics.LEFT|Graphics.TOP);
        
        // Rows are placed by their multiplier, not by drawing order: left, right and down take
        // rows 1, 2 and 3.
        g.drawString("  down, 1",  0, H + (3 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        g.drawString(": next page",  keyColumnWidth,  H + (3 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        
        g.drawString("  left, 2",  0, H + (1 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        g.drawString(": previous chapter",  keyColumnWidth,  H + (1 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        
        g.drawString("  right, 3",  0, H + (2 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        g.drawString(": next chapter",  keyColumnWidth,  H + (2 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        
        
        g.drawString("  up, 4",  0, H + (4 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        g.drawString(": back",  keyColumnWidth,  H + (4 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);

        g.drawString("  8",  0, H + (5 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        g.drawString(": cycle font size",  keyColumnWidth,  H + (5 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        
        g.drawString("  5",  0, H + (6 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        g.drawString(": day mode",  keyColumnWidth,  H + (6 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        
        g.drawString("  6",  0, H + (7 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
        g.drawString(": night mode",  keyColumnWidth,  H + (7 * f0.getHeight()), Graphics.LEFT|Graphics.TOP);
	}
	
	public void paintBook(Graphics g) {
		
		Vector prevDiagnostics = diagnostics; // keep only the last entry of the previous paint
		diagnostics = new Vector();
		diagnostics.addElement(prevDiagnostics.lastElement());

		g.setColor(colorRGB[scheme][PAGE][R],colorRGB[scheme][PAGE][G],colorRGB[scheme][PAGE][B]);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(colorRGB[scheme][FONT][R],colorRGB[scheme][FONT][G],colorRGB[scheme][FONT][B]);
		
		// A new renderer reads the text resource on each paint.
		PageRenderer pageRenderer = new PageRenderer("/0500951.txt");		

		int cN = indexOfChapterContaining(curPos);
		// The page may not run past the start of the next range: with offsets 100, 300, 600 and
		// curPos 150, cN is 0 and the limit is 300.
		pageRenderer.limit = chapterOffsets[cN+1];
    diagnostics.addElement(curPos + " in c[" + cN + "] to " + pageRenderer.limit);
		pageRenderer.renderPageAtUptoOn(curPos, chapterOffsets[cN+1] - 1, this, g, f);
		// The renderer's end position becomes nextPos for the next actionDown.
		nextPos = pageRenderer.paginatedWholePos;
		
		long vPS = curPos;
		long vPE = nextPos;
		diagnostics.addElement("vPS" + vPS + " vPE" + vPE);
		
		// vertical thumb: the page's position within the chapter
		int vPBy = 0;
		int vPBh = getHeight()-vScrollSize-vPBy;
		g.setColor(colorRGB[scheme][THUMB][R],colorRGB[scheme][THUMB][G],colorRGB[scheme][THUMB][B]);
		long vS = chapterOffsets[cN+0];
		long vE = chapterOffsets[cN+1];
		long vEx = vE-vS;
    diagnostics.addElement("vS" + vS + " vE" + vE + " vEx" + vEx);
		// Scales the page start and end within the range onto the bar height, multiplying in long
		// before the int cast. Example: range 1000 to 3000, page 1500 to 1700 and bar height 320
		// give 80 and 112.
		int vPBvS = (int)(vPBy + (vPS-vS)*vPBh/(vEx));
		int vPBvE = (int)(vPBy + (vPE-vS)*vPBh/(vEx));
		vPBvS = Math.max(0, vPBvS);
		// The thumb is at least 2 pixels tall, so a short page still shows.
		vPBvE = Math.max(vPBvS+2, vPBvE);
		g.fillRect(getWidth()- vScrollSize, vPBvS, vScrollSize,  vPBvE-vPBvS);

		// horizontal thumb: the chapter's position within the book
		int wPBx = 0;
		int wPBw = getWidth()-hScrollSize-wPBx;
		g.setColor(colorRGB[scheme][THUMB][R],colorRGB[scheme][THUMB][G],colorRGB[scheme][THUMB][B]);
		long bS = chapterOffsets[0];
		long bEx = chapterOffsets[chapterOffsets.length-1]-bS;
		// Scales the range onto the width between the first and last offsets, as the vertical bar
		// does, with the same 2-pixel minimum.
		int wPBwS = (int)(wPBx + (vS-bS)*wPBw/(bEx));
		int wPBwE = (int)(wPBx + (vE-bS)*wPBw/(bEx));
		wPBwE = Math.max(wPBwS+2, wPBwE);
		g.fillRect(wPBwS, getHeight()-hScrollSize, wPBwE-wPBwS, hScrollSize);

		paintDiagnostics(g);
	}
	
	/**
	 * Draws a fixed 136 by 160 box at (20, 20) in the font colour and writes each entry in the
	 * page colour, one line per entry, spaced by the current font height.
	 */
	public void paintDiagnostics(Graphics g) {
		if (!showDiagnostics) return;
        g.setColor(colorRGB[scheme][FONT][R],colorRGB[scheme][FONT][G],colorRGB[scheme][FONT][B]);
        int w = 136;
        int h = 160;
        int l = 20;
        int t = 20;
        g.fillRect(l, t, w, h);
        g.setColor(colorRGB[scheme][PAGE][R],colorRGB[scheme][PAGE][G],colorRGB[scheme][PAGE][B]);
		
        int x = l;
        int y = t;
        Enumeration e = diagnostics.elements();
        while (e.hasMoreElements()) {
        	g.drawString((String)e.nextElement(),x,y, Graphics.LEFT|Graphics.TOP);
        	y = y + f.getHeight();
        }
	}
	
	/**
	 * Returns c with offsets[c] <= pos < offsets[c+1], except that anything below offsets[1] gives
	 * 0 and anything at or past the last offset gives length-1. Example with offsets 100, 300,
	 * 600: 50 and 150 give 0, 300 gives 1, 600 gives 2.
	 */
	public int indexOfChapterContaining(long curPos) {
		int cN = 0;
		while (cN < chapterOffsets.length-1) {
			if (curPos < chapterOffsets[cN])
				break;
			if (curPos < chapterOffsets[cN+1])
				break;
			cN++;
		}
		return cN;
	}
}
