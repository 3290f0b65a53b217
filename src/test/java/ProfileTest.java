import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 15, 16 and 17: my location and destination, Help, and Exit with the saved position. */
public class ProfileTest {

    Karta k;
    MapG m;

    @Before
    public void startBehindGate() throws Exception {
        k = Phone.map();
        m = k.maploc;
    }

    @After
    public void close() {
        k.notifyDestroyed();
    }

    @Test
    public void myLocationAndDestinationAreSetOnTheMapAndGoneToFromTheMenu() throws Exception {
        Phone.goTo(k, 1600, 1400);
        m.commandAction(m.select, m);
        assertTrue(Phone.commands(m).contains(m.setmy));
        m.commandAction(m.setmy, m);
        assertEquals(0, m.spin);
        Phone.goTo(k, 1700, 1500);
        m.commandAction(m.select, m);
        m.commandAction(m.setdest, m);
        Phone.goTo(k, 1000, 1000);

        m.commandAction(m.find, m);
        Phone.menu(k, "Go to My Location");
        Phone.scrolledTo(k, 1600, 1400);
        Phone.menu(k, "Go to My Destination");
        Phone.scrolledTo(k, 1700, 1500);
    }

    @Test
    public void helpShowsItsTextAndBackReturnsToTheMenu() throws Exception {
        Phone.menu(k, "Help");
        assertEquals("Help", k.about.formx.getTitle());
        assertTrue(k.about.desc.getText().startsWith("ABOUT Karta 1.0\n"));
        assertTrue(Phone.commands(k.about.formx).contains(k.findform.backtofind));
        k.findform.commandAction(k.findform.backtofind, k.about.formx);
        Phone.settle();
        assertEquals(k.findform.mmenu, k.display.getCurrent());
    }

    @Test
    public void exitSavesThePositionAndTheNextStartReturnsThere() throws Exception {
        Phone.goTo(k, 1700, 1500);
        m.commandAction(m.find, m);
        Phone.menu(k, "Exit");
        assertNotSame(k, MIDletBridge.getCurrentMIDlet());

        // a new start on a phone begins with fresh statics
        AllVar.curlocx = 0;
        AllVar.curlocy = 0;
        k = Phone.restart();
        k.back();
        Phone.settle();
        assertEquals(1700, k.maploc.x + k.maploc.pointerx);
        assertEquals(1500, k.maploc.y + k.maploc.pointery);
    }
}
