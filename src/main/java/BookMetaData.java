/*
 * Reads a classpath text resource and turns the comma-separated numbers between its first ':' and
 * first ']' into chapter sizes and their running totals; getFileContents reads the resource one
 * byte at a time until the end of the stream.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class BookMetaData {
	long[] chapterSizes = null;			// size of each chapter
	long[] chapterOffsets = null;		// running total of the chapter sizes up to and including each chapter

	public BookMetaData(String _metaFileName) {
		String meta = new String(this.getFileContents(_metaFileName));
		int mS = meta.indexOf(":");
		int mE = meta.indexOf("]");
		String szs = meta.substring(mS+1, mE);
		int s = 0;
		int e = szs.indexOf(",", s);
		Vector ns = new Vector();
		// Only numbers followed by a comma are collected: ":100,200,300,]" gives sizes 100, 200,
		// 300 and offsets 100, 300, 600, while without the last comma 300 is dropped.
		while (e != -1) {
			ns.addElement(new Long(Long.parseLong(szs.substring(s,e))));
			s=e+1;
			e=szs.indexOf(",", s);
		}
		
		long pos = 0;
		chapterSizes = new long[ns.size()];
		chapterOffsets = new long[ns.size()];
		for (int i=0; i<=ns.size()-1; i++ ) {
			chapterSizes[i] = ((Long)ns.elementAt(i)).longValue();
			pos += chapterSizes[i];
			chapterOffsets[i] = pos;
		}
	}

	protected byte[] getFileContents(String fname) {
		int b;
		InputStream is = "".getClass().getResourceAsStream(fname);
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		
		while (true) {
			try {
			 b = is.read();
			} catch (IOException ioe) {
				 throw new RuntimeException(ioe.getMessage());
			}
	    	if (b < 0) 
	    		break;
	    	bas.write(b);
		}
		return bas.toByteArray();
	}
}
