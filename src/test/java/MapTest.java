/*
 * Checks map browsing on the canvas: direction keys move the pointer, a pointer past the edge
 * scrolls the map, and numeric keys pan, zoom and cycle the marker views and the pointer speed.
 * Title checks and screenshots go through Phone's paint helpers. Each test starts from goTo, which
 * sets zoom 0 and centres the pointer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Browsing the map. */
public class MapTest extends BehindGate {

    @Before
    public void centreNearMeskelSquare() throws Exception {
        // Every test starts with world point (1500, 1300) under a centred pointer at zoom 0.
        Phone.goTo(k, 1500, 1300);
    }

    void press(int key) {
        m.keyPressed(key);
        m.keyReleased(key);
    }

    @Test
    public void directionKeysMoveThePointerUntilReleased() throws Exception {
        // Uses the key code mapped to the UP game action, not a fixed number.
        int up = m.getKeyCode(Canvas.UP);
        int py = m.pointery;
        m.keyPressed(up);
        Phone.waitFor(() -> m.pointery < py);
        m.keyReleased(up);
        int stopped = m.pointery;
        Thread.sleep(300);
        // After release the pointer stays put. Its x stays at the centre column goTo set, since up
        // changes only y.
        assertEquals(stopped, m.pointery);
        assertEquals(88, m.pointerx);
    }

    @Test
    public void pointerPastTheEdgeScrollsTheMap() {
        int x = m.x;
        int y = m.y;
        // Past the right edge, the pointer is expected three quarters across and the map a quarter
        // screen further right.
        m.pointerx = m.w + 1;
        m.scroll(0, 1);
        assertEquals(m.w - m.w / 4, m.pointerx);
        assertEquals(x + m.w / 4, m.x);
        // At the top row the pointer moves down to a quarter height, while the map moves up by
        // only an eighth of a screen.
        m.pointery = 0;
        m.scroll(1, 1);
        assertEquals(m.h / 4, m.pointery);
        assertEquals(y - m.h / 8, m.y);
        // A scroll requests a map redraw, unlike the numeric pans checked below.
        assertTrue(m.drawmap);
    }

    @Test
    public void numericKeysPanByAQuarterScreenOrAWholeOneZoomedOut() {
        int x = m.x;
        int y = m.y;
        // 6 pans right by w/4, 1 pans back left and up by h/4, and 8 pans down by h/4, so x and y
        // return to their start.
        press(Canvas.KEY_NUM6);
        assertEquals(x + m.w / 4, m.x);
        press(Canvas.KEY_NUM1);
        assertEquals(x, m.x);
        assertEquals(y - m.h / 4, m.y);
        press(Canvas.KEY_NUM8);
        assertEquals(y, m.y);
        assertFalse(m.drawmap);

        // After zooming out once, 4 pans by a whole screen width instead of a quarter.
        press(Canvas.KEY_STAR);
        int zx = m.x;
        press(Canvas.KEY_NUM4);
        assertEquals(zx - m.w, m.x);
    }

    @Test
    public void zoomKeepsTheCentreWithinThreeLevels() throws Exception {
        int x = m.x;
        int y = m.y;
        // Zoom runs from -1 to 1. Zooming out moves x by -w/2 and zooming in by +w/4, keeping the
        // same centre; a press at either limit changes nothing.
        press(Canvas.KEY_STAR);
        assertEquals(-1, m.zoom);
        assertEquals(x - m.w / 2, m.x);
        press(Canvas.KEY_STAR);
        assertEquals(-1, m.zoom);
        assertEquals(x - m.w / 2, m.x);
        press(Canvas.KEY_POUND);
        assertEquals(0, m.zoom);
        assertEquals(x, m.x);
        assertEquals(y, m.y);
        press(Canvas.KEY_POUND);
        assertEquals(1, m.zoom);
        assertEquals(x + m.w / 4, m.x);
        press(Canvas.KEY_POUND);
        assertEquals(1, m.zoom);
        assertEquals(x + m.w / 4, m.x);

        // Far from the origin, the origin after zooming out does not follow the centred rule;
        // after one paint it is expected at 3570 - 2·w and 3570 - 2·h.
        Phone.goTo(k, 3500, 3500);
        press(Canvas.KEY_STAR);
        Phone.title(m);
        assertEquals(3570 - 2 * m.w, m.x);
        assertEquals(3570 - 2 * m.h, m.y);
    }

    @Test
    public void zeroCyclesTheMarkerViewsAndFiveThePointerSpeed() {
        // Four presses of 0 go through three hiding views and back to Show All; each row gives the
        // expected red, white and blue flags.
        String[] titles = {"View 1: Hide Point of Interest/POI", "View 2: Hide Shared/Saved places", "View 3: Hide All", "Show All"};
        boolean[][] views = {{false, true, true}, {false, true, false}, {false, false, false}, {true, true, true}};
        for (int i = 0; i < 4; i++) {
            m.keyPressed(Canvas.KEY_NUM0);
            assertEquals(titles[i], m.titlec);
            assertEquals(views[i][0], m.red);
            assertEquals(views[i][1], m.white);
            assertEquals(views[i][2], m.blue);
            m.keyReleased(Canvas.KEY_NUM0);
        }
        // Pressing 5 switches itrv between 3 and 1; the title names the speed while the key is
        // down.
        m.keyPressed(Canvas.KEY_NUM5);
        m.keyReleased(Canvas.KEY_NUM5);
        assertEquals(3, m.itrv);
        m.keyPressed(Canvas.KEY_NUM5);
        assertEquals("Pointer speed: Normal", m.titlec);
        m.keyReleased(Canvas.KEY_NUM5);
        assertEquals(1, m.itrv);
    }

    @Test
    public void titleBarNamesTheLandmarkUnderThePointer() throws Exception {
        assertEquals("", Phone.title(m));
        Phone.goTo(k, 1542, 1210);
        assertEquals("Sheraton Addis", Phone.title(m));
        // The landmark name stays in the title in view 1, which hides points of interest.
        m.keyPressed(Canvas.KEY_NUM0);
        m.keyReleased(Canvas.KEY_NUM0);
        assertEquals("Sheraton Addis", Phone.title(m));
    }

    @Test
    public void touchDragPansTheMapWithTheFinger() throws Exception {
        int x = m.x;
        int y = m.y;
        // The finger moves +20 in x and -5 in y overall, so the map origin moves the opposite way:
        // x - 20, y + 5.
        m.pointerPressed(50, 50);
        m.pointerDragged(60, 45);
        m.pointerDragged(70, 45);
        assertEquals(x - 20, m.x);
        assertEquals(y + 5, m.y);

        // Near the world origin, a drag toward the top-left is expected to leave the top-left
        // pixel the same as the map image's own, so the map does not pan past its corner.
        Phone.goTo(k, m.w / 2, m.h / 2);
        Phone.serially(() -> {
            m.pointerPressed(50, 50);
            m.pointerDragged(80, 70);
            return null;
        });
        assertEquals(Phone.corner(Image.createImage("/addis_ababa_00.png")), Phone.corner(Phone.shot(m)));
    }
}
