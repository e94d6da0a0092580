/*
 * Runs the reader MIDlet end to end in MicroEmulator's headless host by pressing keys through
 * DisplayAccess, then checks the painted pixels and the "bookmarks" record store. attach fills the
 * shared statics midlet, display, offsets and screen, and key and paint refresh screen after every
 * press. Each test starts from the state the one before it left, so test03 relies on test02 having
 * moved to offsets[1]. Record 1 holds the position and record 2 holds the licence answer.
 * Reflection reaches the canvas's chapterOffsets and indexOfChapterContaining, and a PageRenderer
 * instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * PageReader running in MicroEmulator's headless host, used through its keys as a reader would:
 * the tests run in name order on one MIDlet, which agrees to the licence in test02.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PageReaderTest {
	/**
	 * paint draws into a W by H image, and pixel compares only the low 24 bits against these
	 * colours.
	 */
	static final int W = 176, H = 220, WHITE = 0xFFFFFF, ORANGE = 0xFF8040;
	/**
	 * No other test presses 'a', and test09 expects it to open the help screen.
	 */
	static final int UNKNOWN_KEY = 'a';
	static MIDlet midlet;
	static DisplayAccess display;
	/**
	 * test11 proves that offsets[c] is where chapter c starts in the combined text and that the
	 * last entry is the total length, so chapter c spans offsets[c] to offsets[c + 1] - 1.
	 */
	static long[] offsets;
	/**
	 * paint replaces this array rather than refilling it, so a test can hold an earlier frame and
	 * compare it later, as test03 and test15 do.
	 */
	static int[] screen;

	@BeforeClass
	public static void startHost() throws Exception {
		Headless.main(new String[] {"BimpReader"});
		attach();
	}

	static void attach() throws Exception {
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		while (display.getCurrent() == null) Thread.sleep(10);
		// The field is read by reflection because the canvas class is only known at run time.
		offsets = (long[]) canvas().getClass().getField("chapterOffsets").get(canvas());
		paint();
	}

	static Canvas canvas() {
		return (Canvas) display.getCurrent();
	}

	/** Presses each key, waits until the host has handled it, then paints the screen as a phone would. */
	static void key(int... codes) throws Exception {
		for (int code : codes) {
			display.keyPressed(code);
			// callSerially runs after the events already queued, so once the runnable has run, the
			// key has been handled; the one-element array is both the monitor and the flag an
			// anonymous class can change.
			final boolean[] handled = {false};
			display.getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (handled) { handled[0] = true; handled.notifyAll(); }
				}
			});
			// wait sits in a loop to survive spurious wakeups.
			synchronized (handled) { while (!handled[0]) handled.wait(); }
			paint();
		}
	}

	static void paint() {
		Image image = Image.createImage(W, H);
		display.paint(image.getGraphics());
		// A new array each time keeps the earlier frames that tests hold unchanged.
		screen = new int[W * H];
		image.getRGB(screen, 0, W, 0, 0, W, H);
	}

	static int pixel(int x, int y) {
		// getRGB also returns alpha in the top byte, which the mask drops.
		return screen[y * W + x] & 0xFFFFFF;
	}

	/**
	 * Counts over the half-open rectangle, x0 to x1 - 1 and y0 to y1 - 1.
	 */
	static int count(int rgb, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (pixel(x, y) == rgb) n++;
		return n;
	}

	/** Presses 0 and waits, a few seconds at most, until the host has ended PageReader. */
	static void exit() throws Exception {
		display.keyPressed(Canvas.KEY_NUM0);
		// Polls at most 500 times at 10 ms, about five seconds, and returns silently if the MIDlet
		// is still current.
		for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(10);
	}

	static String record(int id) throws Exception {
		// Passing false opens only an existing store; the record bytes are decoded with the
		// platform default charset.
		RecordStore bookmarks = RecordStore.openRecordStore("bookmarks", false);
		String value = new String(bookmarks.getRecord(id));
		bookmarks.closeRecordStore();
		return value;
	}

	static long pos() throws Exception {
		// Record 1 holds the position as a decimal string.
		return Long.parseLong(record(1));
	}

	@Test
	public void test01StartShowsSplashThenPage() throws Exception {
		assertEquals(ORANGE, pixel(0, 0));
		assertEquals(ORANGE, pixel(W - 1, H - 1));
		Thread.sleep(1600);
		paint();
		assertEquals(WHITE, pixel(0, 10));
		// Before the licence is agreed, the position is 0 and record 2 is "no".
		assertEquals("0", record(1));
		assertEquals("no", record(2));
	}

	@Test
	public void test02LicenceGate() throws Exception {
		// Chapter and direction keys leave the position at 0 before agreement.
		key(Canvas.KEY_NUM3, Canvas.KEY_NUM2, canvas().getKeyCode(Canvas.RIGHT), canvas().getKeyCode(Canvas.LEFT));
		assertEquals(0, pos());
		// Pages still turn in chapter 0, but eight presses stay short of offsets[1].
		for (int i = 0; i < 8; i++) key(Canvas.KEY_NUM1);
		assertTrue(pos() > 0 && pos() < offsets[1]);
		key(Canvas.KEY_NUM7); // too soon after the splash
		assertEquals("no", record(2));
		Thread.sleep(3000);
		key(Canvas.KEY_NUM7);
		assertEquals("yes", record(2));
		// Agreeing jumps to the start of chapter 1.
		assertEquals(offsets[1], pos());
	}

	@Test
	public void test03NextPage() throws Exception {
		int[] first = screen;
		assertEquals(ORANGE, pixel(W - 1, 0)); // the thumb at the top right: first page of the chapter
		key(Canvas.KEY_NUM1);
		long next = pos();
		assertTrue(next > offsets[1] && next < offsets[2]);
		assertFalse(Arrays.equals(first, screen));
		assertEquals(WHITE, pixel(W - 1, 0));
		// DOWN turns a page forward like 1.
		key(canvas().getKeyCode(Canvas.DOWN));
		assertTrue(pos() > next);
		// Renders the first page of chapter 1 into a scratch image with a fresh PageRenderer, then
		// probes its private isr reader; ready() throwing IOException shows the stream was closed.
		Object renderer = canvas().getClass().getClassLoader().loadClass("PageRenderer").getConstructor(String.class).newInstance("");
		renderer.getClass().getMethod("renderPageAtUptoOn", long.class, long.class, canvas().getClass(), Graphics.class, Font.class)
				.invoke(renderer, offsets[1], offsets[2] - 1, canvas(), Image.createImage(W, H).getGraphics(), Font.getDefaultFont());
		Field reader = renderer.getClass().getDeclaredField("isr");
		reader.setAccessible(true);
		try {
			((Reader) reader.get(renderer)).ready();
			fail("the page left its chapter file open");
		} catch (IOException closed) {
		}
	}

	@Test
	public void test04Chapters() throws Exception {
		// 3 and RIGHT step a chapter forward, 2 and LEFT step one back.
		key(Canvas.KEY_NUM3);
		assertEquals(offsets[2], pos());
		key(canvas().getKeyCode(Canvas.RIGHT));
		assertEquals(offsets[3], pos());
		key(Canvas.KEY_NUM2);
		assertEquals(offsets[2], pos());
		key(canvas().getKeyCode(Canvas.LEFT));
		assertEquals(offsets[1], pos());
	}

	@Test
	public void test05Back() throws Exception {
		key(Canvas.KEY_NUM1);
		long second = pos();
		key(Canvas.KEY_NUM1, Canvas.KEY_NUM4);
		assertEquals(second, pos());
		// UP steps back like 4: from second to offsets[1], then 4 reaches offsets[2], the page
		// shown before LEFT in test04.
		key(canvas().getKeyCode(Canvas.UP));
		assertEquals(offsets[1], pos());
		key(Canvas.KEY_NUM4);
		assertEquals(offsets[2], pos());
	}

	@Test
	public void test06DayNight() throws Exception {
		// 6 turns on night mode and 5 returns to day.
		key(Canvas.KEY_NUM6);
		assertEquals(0x000000, pixel(0, 10));
		assertTrue(count(0xA80000, 0, 0, W, H) > 100);
		key(Canvas.KEY_NUM5);
		assertEquals(WHITE, pixel(0, 10));
		assertTrue(count(0x000000, 0, 0, W, H) > 100);
	}

	@Test
	public void test07FontSize() throws Exception {
		long[] ends = new long[4];
		// For each size, this turns one page, notes where it lands and goes back; three presses of
		// 8 bring the fourth pass back to the first size, so ends[3] equals ends[0].
		for (int size = 0; size < 4; size++) {
			if (size > 0) key(Canvas.KEY_NUM8);
			key(Canvas.KEY_NUM1);
			ends[size] = pos();
			key(Canvas.KEY_NUM4);
		}
		// Each of the first two steps of 8 fits less text on a page.
		assertTrue(ends[1] < ends[0]);
		assertTrue(ends[2] < ends[1]);
		assertEquals(ends[0], ends[3]);
	}

	@Test
	public void test08PageColour() throws Exception {
		// 5 makes sure day mode is on before star changes the page colour.
		key(Canvas.KEY_NUM5, Canvas.KEY_STAR);
		assertEquals(0xEBFFFF, pixel(0, 10));
		key(Canvas.KEY_POUND);
		assertEquals(WHITE, pixel(0, 10));
	}

	@Test
	public void test09Help() throws Exception {
		long at = pos();
		key(UNKNOWN_KEY);
		assertEquals(ORANGE, pixel(0, 0));
		key(Canvas.KEY_NUM1); // only closes the help
		assertEquals(WHITE, pixel(0, 10));
		assertEquals(at, pos());
		// 7 also toggles help, both on and off.
		key(Canvas.KEY_NUM7);
		assertEquals(ORANGE, pixel(0, 0));
		key(Canvas.KEY_NUM7);
		assertEquals(WHITE, pixel(0, 10));
	}

	@Test
	public void test10Diagnostics() throws Exception {
		key(Canvas.KEY_NUM9);
		// 136 * 160 is the area counted; when on, more than three quarters of it is black, and
		// when off, less than a quarter.
		assertTrue(count(0x000000, 20, 20, 156, 180) > 136 * 160 * 3 / 4);
		key(Canvas.KEY_NUM9);
		assertTrue(count(0x000000, 20, 20, 156, 180) < 136 * 160 / 4);
	}

	@Test
	public void test11MetaDataAndChapterLookup() throws Exception {
		long total = 0;
		// Sums the bytes of each /c.txt resource, so the offsets count bytes as InputStream.read
		// returns them.
		for (int c = 0; c + 1 < offsets.length; c++) {
			assertEquals("start of chapter " + c, total, offsets[c]);
			InputStream in = getClass().getResourceAsStream("/" + c + ".txt");
			while (in.read() >= 0) total++;
			in.close();
		}
		assertEquals(total, offsets[offsets.length - 1]);
		java.lang.reflect.Method lookup = canvas().getClass().getMethod("indexOfChapterContaining", long.class);
		for (int c = 0; c + 1 < offsets.length; c++) {
			// Checks both the first and the last offset of each chapter.
			assertEquals(c, lookup.invoke(canvas(), offsets[c]));
			assertEquals(c, lookup.invoke(canvas(), offsets[c + 1] - 1));
		}
	}

	@Test
	public void test12ChaptersWrap() throws Exception {
		int last = offsets.length - 2;
		// Presses 3 at most offsets.length times to reach chapter 1; from there 2 wraps to the
		// last chapter and 3 wraps back.
		for (int i = 0; i < offsets.length && pos() != offsets[1]; i++) key(Canvas.KEY_NUM3);
		key(Canvas.KEY_NUM2);
		assertEquals(offsets[last], pos());
		key(Canvas.KEY_NUM3);
		assertEquals(offsets[1], pos());
		key(Canvas.KEY_NUM2);
		// Turns at most ten pages through the last chapter; the position must land on offsets[1],
		// not 0.
		for (int i = 0; i < 10 && pos() >= offsets[last]; i++) key(Canvas.KEY_NUM1);
		assertEquals("past the last page", offsets[1], pos());
	}

	@Test
	public void test13BackKeepsTen() throws Exception {
		long[] shown = new long[13];
		key(Canvas.KEY_NUM8, Canvas.KEY_NUM8); // the large font gives more pages than twelve
		for (int i = 1; i <= 12; i++) {
			key(Canvas.KEY_NUM1);
			shown[i] = pos();
		}
		// Nine back presses walk from shown[11] down to shown[3], the tenth-newest entry.
		for (int i = 11; i >= 3; i--) {
			key(Canvas.KEY_NUM4);
			assertEquals(shown[i], pos());
		}
		key(Canvas.KEY_NUM4, Canvas.KEY_NUM8);
		assertEquals("the oldest are gone", shown[12], pos());
	}

	@Test
	public void test14PageColourLimits() throws Exception {
		key(Canvas.KEY_POUND);
		assertEquals(WHITE, pixel(0, 10));
		// Thirteen quick presses reach the limit asserted next, and pressing again stays there.
		for (int i = 0; i < 13; i++) key(Canvas.KEY_STAR);
		assertEquals(0x00FFFF, pixel(0, 10));
		Thread.sleep(1100);
		key(Canvas.KEY_POUND); // slow keys move by one
		assertEquals(0x01FFFF, pixel(0, 10));
		// Night mode gives a different colour for the same key.
		key(Canvas.KEY_NUM6, Canvas.KEY_POUND);
		assertEquals("night has its own colour", 0x140000, pixel(0, 10));
		key(Canvas.KEY_STAR, Canvas.KEY_NUM5);
		// After returning to day, thirteen pounds bring the page back to white.
		for (int i = 0; i < 13; i++) key(Canvas.KEY_POUND);
		assertEquals(WHITE, pixel(0, 10));
	}

	@Test
	public void test15BookmarkResumes() throws Exception {
		// Goes a chapter forward and one page in, then keeps that position and frame.
		key(Canvas.KEY_NUM3, Canvas.KEY_NUM1);
		long at = pos();
		int[] page = screen;
		exit();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
		assertEquals(ORANGE, pixel(0, 0));
		key(Canvas.KEY_NUM5); // any key ends the splash
		assertEquals(at, pos());
		// An identical frame shows the reader resumed exactly where it was.
		assertTrue(Arrays.equals(page, screen));
	}

	@Test
	public void test16Exit() throws Exception {
		exit();
		// After exit, a different MIDlet, or none, is current.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
