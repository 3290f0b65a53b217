/*
 * Checks setting My Location and My Destination from the map, going to each from the menu, Help
 * and its back command, and that Exit keeps the position for the next start in the same emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** My location and destination, Help, and Exit with the saved position. */
public class ProfileTest extends BehindGate {

    @Test
    public void myLocationAndDestinationAreSetOnTheMapAndGoneToFromTheMenu() throws Exception {
        Phone.goTo(k, 1600, 1400);
        // Select shows the set commands for the point under the pointer; setting one is expected
        // to leave spin at 0.
        Phone.act(m.select);
        assertTrue(Phone.commands(m).contains(m.setmy));
        Phone.act(m.setmy);
        assertEquals(0, m.spin);
        Phone.goTo(k, 1700, 1500);
        Phone.act(m.select);
        Phone.act(m.setdest);
        Phone.goTo(k, 1000, 1000);

        // Opens the main menu; each Go to row should scroll the map back to the point that was
        // set.
        Phone.act(m.find);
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
        Phone.act(m.find);
        Phone.menu(k, "Exit");
        // Exit ends this MIDlet, so the emulator no longer reports it as current.
        assertNotSame(k, MIDletBridge.getCurrentMIDlet());

        // a new start on a phone begins with fresh statics
        AllVar.curlocx = 0;
        AllVar.curlocy = 0;
        // The restart keeps the record stores, so the position can only come from what Exit
        // stored.
        k = Phone.restart();
        k.back();
        Phone.settle();
        assertEquals(1700, k.maploc.x + k.maploc.pointerx);
        assertEquals(1500, k.maploc.y + k.maploc.pointery);
    }
}
