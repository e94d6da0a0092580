/*
 * Draws one page of word-wrapped text, read from a per-chapter text resource, onto a Graphics.
 * renderPageAtUptoOn opens the chapter holding a whole-text position, skips to the
 * chapter-relative offset, primes a one-character and one-word read-ahead, then calls
 * renderPageContentsUptoOn to draw words line by line until the canvas height is used up.
 * nextWord, nextChar and basicNextChar share curChar, curWordString, curPos and eos as read-ahead
 * state. Afterwards paginatedWholePos holds the whole-text position reached after the last drawn
 * word.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PageRenderer {

  public long curPos = 0L;
  public long prevPos = 0L;
  public long paginatedPos = 0L;
  /**
   * Whole-text position after the last drawn word: chapter-relative paginatedPos plus the
   * chapter's start offset.
   */
  public long paginatedWholePos = 0L;
  public long limit = 0L;
  
  // set up for single-char read-ahead reading.
  char curChar;
  String curWordString = "";
  boolean curPageIsValid = false;
  boolean hidingNL;
  String fileName = "/1984_2.9a.txt";
  InputStream is;
  InputStreamReader isr;

  public PageRenderer(String storageName) {
  }
  
  public void renderPageAtUptoOn(long curPos, long limit, BimpCanvas c, Graphics g, Font f) {
    try {
      int chapterToLoad = c.indexOfChapterContaining(curPos); 
      fileName = "/"+chapterToLoad+".txt";
      is = "".getClass().getResourceAsStream(fileName);
      isr = new InputStreamReader(is, "ISO-8859-1");
      eos = false;
      hidingNL = false;

      // Chapter-relative offset, e.g. a position of 5200 in a chapter starting at 5000 gives 200.
      long offset = curPos-c.chapterOffsets[chapterToLoad];
      this.curPos = isr.skip(offset);

      c.diagnostics.addElement("*"+c.chapterOffsets[chapterToLoad]+"="+offset+"->"+this.curPos);
      
      // skip() may skip fewer chars than requested; retry a bounded number of times.
      int n = 0;
      // Gives up after 1000 extra skip calls, such as when the stream ends early and skip keeps
      // returning 0.
      while (n<1000 && this.curPos!=offset) {
        n++;
        this.curPos += isr.skip(offset-this.curPos);
      }
      if (n==1000) {
        c.diagnostics.addElement("* !"+n+"=>"+offset+"->"+this.curPos); 
      }
      
      prevPos=this.curPos;
      paginatedPos=this.curPos;
      // Primes curChar, because nextWord treats the current character as the first one of the
      // word.
      nextChar();
      nextWord();
      String before = "["+curWordString+"]";
      boolean eos = renderPageContentsUptoOn(limit-c.chapterOffsets[chapterToLoad], c, g, f);
      isr.close();
      String after = before+"..."+"["+curWordString+"]"+paginatedPos;
      c.diagnostics.addElement(after);
      paginatedWholePos = paginatedPos + c.chapterOffsets[chapterToLoad];
      // When the stream ended with no word pending, the next page starts at the next chapter's
      // offset. The index wraps modulo length-1, so with 5 offsets, chapter 3 maps to 0.
      if (eos && curWordString.trim().length()==0) {
        paginatedWholePos = c.chapterOffsets[(chapterToLoad+1) % (c.chapterOffsets.length-1)];
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public boolean isWhite(char cur) {
    // Only the space character separates words; tabs stay inside words, and newlines are handled
    // by nextWord.
    return cur==' ';
  }
  

  public boolean eos=false;
  
  /** Reads one raw char into curChar, setting eos at the end of the stream. */
  public void basicNextChar() {
    try {
      char one[]=new char[1];
      eos=(-1==isr.read(one, 0, 1));
      if (!eos) {
        curPos++;
        curChar = one[0];
      }
    } catch (IOException ioex) {
      ioex.printStackTrace();
      throw new RuntimeException(ioex.getMessage());
    }
  }
  
  public void nextChar() {
    basicNextChar();
    // Drops one carriage return, so "\r\n" reads as a single "\n".
    if (curChar=='\r') {
      basicNextChar();
    }
  }
  
  public void consumeWS() {
    if (!isWhite(curChar)) return;
    do {
      nextChar();
    } while (!eos && isWhite(curChar));
  }

  /**
   * Sets curWordString to the next run of non-space, non-newline characters, to "\n" for a
   * newline, or to "" at end of stream. Leading spaces are skipped first.
   */
  public void nextWord() {
      prevPos=curPos;
      curWordString="";
      if (eos) return;
      consumeWS();
      if (curChar!='\n') {
        StringBuffer sb = new StringBuffer();
        do {
          sb.append(curChar);
          nextChar();
        } while (!eos && curChar!='\n' && !isWhite(curChar));
        curWordString = sb.toString();
        return;
      } else {
        curWordString = "\n";
      }
      
      // Only the newline branch advances here; after a word, curChar already holds the character
      // that ended it.
      nextChar(); // assume \n is generally single-char.  
  }

  /** Draws words until the page is full or the text runs out; returns whether the end of stream was reached. */
  public boolean renderPageContentsUptoOn(long uptoPos, BimpCanvas c, Graphics g, Font f) {

    String bracket = "<";
    curPageIsValid=false;
    g.setFont(f);
    int spaceWidth = f.stringWidth(" ");
    // x starts at one space width as a left margin; x==spaceWidth also marks a line start, so no
    // leading space is added.
    int x = spaceWidth, y = 0; // pagination
    while (!curWordString.equals("")) {
      String word = (x==spaceWidth?"":" ")+curWordString;
      int width = f.stringWidth(word);
      // Draws a word that fits on the current line; a newline always falls through to the wrap
      // branch.
      if (!"\n".equals(curWordString) && x+width < c.getWidth()) {
        g.drawString(word, x, y, Graphics.TOP|Graphics.LEFT);
        x+=width;
        curPageIsValid=true;
        paginatedPos = curPos;
      } else if (x!=spaceWidth || y!=0 || !"\n".equals(curWordString)) {
        // We expect to be at x=spaceWidth iff it's a nl at the start.
        if (y+2*f.getHeight()>=c.getHeight()) { 
          c.diagnostics.addElement(bracket+">");
          return eos;
        }
        word = curWordString.equals("\n")?"":curWordString;
        y+=f.getHeight();
        x=spaceWidth;
        // Adds one dot per line break, for the diagnostics entry.
        bracket += ".";
        g.drawString(word, x, y, Graphics.TOP|Graphics.LEFT);
        x+=f.stringWidth(word);
        curPageIsValid=true;
        paginatedPos = curPos;
      }
      nextWord();
    }

    c.diagnostics.addElement(bracket+"]"+paginatedPos);
    return eos;
  }
  
}
