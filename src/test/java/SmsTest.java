/*
 * Sends the selected point by SMS to a number and checks that the app reads it back from the
 * message folder on port 52782, that Read then scrolls the map to the point and shows its text,
 * and that a message with bad coordinates doesn't stop later ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Sending a location by SMS and receiving one. */
public class SmsTest extends BehindGate {

    @Test
    public void sentLocationComesBackAndShowTakesTheMapToItsMarker() throws Exception {
        Phone.goTo(k, 1600, 1400);
        Phone.act(m.select);
        Phone.act(m.send);
        k.txtfield.setString("0911223344");
        k.txtbox.setString("Meet here");
        k.commandAction(k.sendb, k.formx);
        assertEquals("Location Sent!", k.content.getString());

        Phone.waitFor(() -> AllVar.messx == 1600 && Phone.commands(k.content).contains(k.read));
        assertEquals(1400, AllVar.messy);
        assertEquals("Meet here", AllVar.messc);
        // The folder is empty once the message is received, as receiving deletes its file.
        assertEquals(0, new File(Phone.sms, "52782").list().length);

        // Moving away first makes the scroll to the message's point observable.
        Phone.goTo(k, 1000, 1000);
        k.commandAction(k.read, k.content);
        Phone.scrolledTo(k, 1600, 1400);
        assertEquals("Meet here", Phone.title(m));
        assertTrue(Phone.commands(m).contains(m.readm));
        Phone.act(m.readm);
        assertEquals("Meet here", k.about.desc.getText());
    }

    @Test
    public void messageWithBadCoordinatesDoesNotStopReceiving() throws Exception {
        Phone.receive("kartasms|east|north|Lost");
        Phone.waitFor(() -> new File(Phone.sms, "52782").list().length == 0);
        Phone.receive("kartasms|1500|1400|Lunch");
        Phone.waitFor(() -> "Lunch".equals(AllVar.messc));
        assertEquals(1500, AllVar.messx);
    }
}
