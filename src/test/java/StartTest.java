/*
 * Starts a fresh Karta in each test, checks the screens shown at start, and checks that try, buy
 * and exit each end the app; try and buy are also checked to leave the unpaid profile in the last
 * record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start and the purchase gate. */
public class StartTest {

    @Test
    public void startShowsSplashThenMapThenPurchaseGate() throws Exception {
        Karta k = Phone.start();
        assertEquals(Arrays.asList(k.splash, k.maploc, k.content), Phone.shown);
        assertTrue(Phone.commands(k.content).containsAll(Arrays.asList(k.tryit, k.buy, k.exit)));
        // the logo and the map with its markers paint without missing art
        k.splash.paint(Image.createImage(k.splash.getWidth(), k.splash.getHeight()).getGraphics());
        Phone.title(k.maploc);
        k.notifyDestroyed();
    }

    @Test
    public void tryAndBuyAreRefusedUnpaidAndClose() throws Exception {
        // Each choice gets its own fresh start, since the first one ends the app.
        for (String choice : new String[] {"try", "buy"}) {
            Karta k = Phone.start();
            Command c = choice.equals("try") ? k.tryit : k.buy;
            k.commandAction(c, k.content);
            // The current MIDlet changing shows the app was closed.
            assertNotSame(k, MIDletBridge.getCurrentMIDlet());
            RecordStore rs = RecordStore.openRecordStore("last", false);
            // The profile is the first record, split on '|'; buy leaves field 2 as try and field 7
            // as 0, just as try does.
            String[] profile = new String(rs.enumerateRecords(null, null, false).nextRecord()).split("\\|");
            rs.closeRecordStore();
            assertEquals("try", profile[2]);
            assertEquals("0", profile[7]);
        }
    }

    @Test
    public void exitCloses() throws Exception {
        Karta k = Phone.start();
        k.commandAction(k.exit, k.content);
        assertNotSame(k, MIDletBridge.getCurrentMIDlet());
    }
}
