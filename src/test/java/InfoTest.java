/*
 * Checks the Info form for places, for the current-info request and for shared posts received by
 * SMS. pointAt marks a leaf's places through the Find menu and centres the pointer on a world
 * point. The map's info or read command then opens the form for what is under the pointer. Next
 * and prev, or snext and sprev for posts, step through the entries and change which of them is
 * offered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Place details, current info and shared-post details. */
public class InfoTest extends BehindGate {

    Info i;

    @Before
    public void takeInfo() throws Exception {
        i = k.infoform;
    }

    /** Marks the places of a leaf category, as Nearest Places does, and points at (x, y). */
    void pointAt(String root, String leaf, int x, int y) throws Exception {
        Phone.menu(k, "Nearest Places");
        for (String row : new String[] {root, leaf}) {
            Phone.pick(k.findform.mlist, row);
            k.findform.commandAction(k.findform.mNextCat, k.findform.mlist);
        }
        Phone.goTo(k, x, y);
    }

    String currentInfo() throws Exception {
        // Waits for text that differs from the earlier text and from "Loading....", so a reply
        // identical to the previous text would time out.
        String before = i.descrip.getText();
        i.commandAction(i.onlinec, i.online);
        Phone.waitFor(() -> !i.descrip.getText().equals(before) && !i.descrip.getText().equals("Loading...."));
        return i.descrip.getText();
    }

    @Test
    public void readShowsEachPlaceUnderThePointerWithNextAndPrev() throws Exception {
        pointAt("Education", "Universities", 1552, 931);
        // Both Universities places lie close enough to (1552, 931) for the map to count two under
        // the pointer.
        assertEquals("2 places", Phone.title(m));
        assertTrue(Phone.commands(m).contains(m.info));
        Phone.act(m.info);
        assertEquals("1 . Addis Ababa University Sidist Kilo", i.title.getText());
        assertTrue(i.descrip.getText().contains("Genete Leul"));
        // Item 2 of the form is the online button for places and the shares button for posts.
        assertEquals(i.online, i.formx.get(2));
        assertTrue(Phone.commands(i.title).contains(i.next));
        assertFalse(Phone.commands(i.title).contains(i.prev));
        i.commandAction(i.next, i.title);
        assertEquals("2 . Ethnological Museum", i.title.getText());
        assertFalse(Phone.commands(i.title).contains(i.next));
        assertTrue(Phone.commands(i.title).contains(i.prev));
        i.commandAction(i.prev, i.title);
        assertEquals("1 . Addis Ababa University Sidist Kilo", i.title.getText());
        i.commandAction(i.backtomap, i.formx);
        // Going back resets the entry counter, so the next open starts at entry 1.
        assertEquals(0, i.cnt);
    }

    @Test
    public void currentInfoAsksTheServerForThePlace() throws Exception {
        // Started before the request, so that the proxy sends it to the local server.
        serve();
        pointAt("Sightseeing", "Museums", 1550, 1005);
        assertEquals("National Museum of Ethiopia", Phone.title(m));
        Phone.act(m.info);
        assertEquals("National Museum of Ethiopia: open every day from 8:30 am to 5:30 pm; Lucy is on show in the basement gallery.\n", currentInfo());

        i.commandAction(i.backtomap, i.formx);
        Phone.goTo(k, 1553, 929);
        assertEquals("Ethnological Museum", Phone.title(m));
        Phone.act(m.info);
        assertEquals("Sorry, No additional information found on our database.\n", currentInfo());

        // With the server stopped, the next request fails and the form shows the network error
        // text.
        server.stop(0);
        assertEquals("Error connecting to network!", currentInfo());
    }

    @Test
    public void sharedPostReadsWithItsVerbAndItsButtonRequestsACall() throws Exception {
        final List<String> requests = new ArrayList<String>();
        // Collects the text of every emulator message, so that the call request made by the shares
        // button can be found.
        Message.addListener((level, title, text, throwable) -> requests.add(text));
        Phone.receive("kartaads|12|Abebe|4|1600|1400|Coffee at Tomoca");
        // Receiving a post scrolls the map to the post's point.
        Phone.scrolledTo(k, 1600, 1400);
        assertEquals("Abebe", Phone.title(m));
        assertTrue(Phone.commands(m).contains(m.read));
        Phone.act(m.read);
        assertEquals("1 . Abebe is here now.", i.title.getText());
        assertEquals("\nCoffee at Tomoca\n", i.descrip.getText());
        assertEquals(i.shares, i.formx.get(2));
        i.commandAction(i.shareb, i.shares);
        Phone.waitFor(() -> requests.toString().contains("tel:*507*0900000000#"));
    }

    @Test
    public void postsUnderThePointerReadWithNextAndPrev() throws Exception {
        Phone.receive("kartaads|12|Abebe|4|1600|1400|Coffee at Tomoca");
        Phone.scrolledTo(k, 1600, 1400);
        Phone.receive("kartaads|13|Sara|1|1600|1400|Home sweet home");
        // Waits until the second post fills slot 2 and the map's thread has finished. The pause
        // and settle then let a paint update the posts counted under the pointer.
        Phone.waitFor(() -> AllVar.sharename[2] != null && k.thread == null);
        Thread.sleep(300);
        Phone.settle();
        assertEquals("2 posts", Phone.title(m));
        Phone.act(m.read);
        String first = i.title.getText();
        assertTrue(Phone.commands(i.title).contains(i.snext));
        i.commandAction(i.snext, i.title);
        assertTrue(Phone.commands(i.title).contains(i.sprev));
        String second = i.title.getText();
        assertTrue(first.startsWith("1 . ") && second.startsWith("2 . "));
        // Compared as sets, because the record store does not fix the order in which the two posts
        // load.
        assertEquals(new HashSet<String>(Arrays.asList("Abebe is here now.", "Sara lives here")),
                new HashSet<String>(Arrays.asList(first.substring(4), second.substring(4))));
        i.commandAction(i.sprev, i.title);
        assertEquals(first, i.title.getText());
    }
}
