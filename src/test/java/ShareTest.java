/*
 * Tests posting the current point to the places server, either as a share in a chosen category or
 * as a new place, and the list of shared places built from received messages. Posts go through
 * post(), which waits for the resulting alert, and stored shares are read back from the
 * SharedLocations record store as id|name|category|x|y|description rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Sharing a location, adding a new place and the shared list. */
public class ShareTest extends BehindGate {

    Share s;

    @Before
    public void takeShare() throws Exception {
        s = k.share;
    }

    /** Posts from the point (x, y) with Share (a category row) or New (row -1); returns the alert. */
    String post(int x, int y, int row, String description) throws Exception {
        Phone.goTo(k, x, y);
        Phone.act(m.select);
        m.commandAction(row < 0 ? m.submit : m.share, m);
        // New shows a one-item form, while Share shows two, including the category list to pick
        // from.
        assertEquals(row < 0 ? 1 : 2, s.formx.size());
        if (row >= 0) {
            s.cats.setSelectedIndex(row, true);
        }
        s.txtfield.setString(description);
        // Remembering the alert already on screen keeps the wait below from returning at once when
        // an earlier post left one showing.
        Alert before = k.display.getCurrent() instanceof Alert ? (Alert) k.display.getCurrent() : null;
        s.commandAction(s.sharec, s.formx);
        Phone.waitFor(() -> k.display.getCurrent() instanceof Alert && k.display.getCurrent() != before);
        return ((Alert) k.display.getCurrent()).getString();
    }

    String record(int id) throws Exception {
        // Opening with false throws when no share was ever stored, instead of creating an empty
        // store.
        RecordStore rs = RecordStore.openRecordStore("SharedLocations", false);
        String record = new String(rs.getRecord(id));
        rs.closeRecordStore();
        return record;
    }

    @Test
    public void shareAndNewPlaceFailWithoutTheServerAndStoreNothing() throws Exception {
        // Binding a free port and closing it at once leaves a port that refuses connections, so
        // both posts fail.
        ServerSocket closed = new ServerSocket(0);
        proxy(closed.getLocalPort());
        closed.close();
        assertEquals("Sharing Failed.", post(1600, 1400, 0, "Home"));
        assertEquals("Sharing Failed.", post(1600, 1400, -1, "New bakery"));
        assertEquals("New place", s.formx.getTitle());
        assertNull(AllVar.sharename[1]);
        // Opening with true counts zero here even if the store was never made.
        assertEquals(0, RecordStore.openRecordStore("SharedLocations", true).getNumRecords());
    }

    @Test
    public void shareAndNewPlaceAreStoredUnderTheServersIdAndShowOnTheMap() throws Exception {
        serve();
        assertEquals("Location Shared!", post(1600, 1400, 3, "At the cafe"));
        // Row 3 is stored as category 4, under id 1 from the server's counter; the new place below
        // gets category 7 and id 2.
        assertEquals("1|You|4|1600|1400|At the cafe", record(1));
        Phone.settle();
        assertEquals("You", Phone.title(m));

        assertEquals("Location Shared!", post(1700, 1500, -1, "New bakery"));
        assertEquals("2|You|7|1700|1500|New bakery", record(2));
        assertEquals("You", Phone.title(m));
    }

    @Test
    public void sharedListIsNotFoundWhenEmptyThenGoesEditsAndDeletes() throws Exception {
        Phone.menu(k, "Share: View/Edit");
        assertEquals("Not Found!", k.display.getCurrent().getTitle());

        Phone.receive("kartaads|12|Abebe|4|1600|1400|Coffee at Tomoca");
        Phone.scrolledTo(k, 1600, 1400);
        Phone.receive("kartaads|13|Sara|5|1700|1500|View from Entoto");
        Phone.scrolledTo(k, 1700, 1500);
        Phone.menu(k, "Share: View/Edit");
        assertEquals(2, s.mlist.size());
        // The list order isn't fixed, so the coffee row is looked up.
        int coffee = s.mlist.getString(0).equals("Coffee at Tomoca") ? 0 : 1;

        s.mlist.setSelectedIndex(coffee, true);
        s.commandAction(s.go, s.mlist);
        Phone.scrolledTo(k, 1600, 1400);

        s.mlist.setSelectedIndex(coffee, true);
        s.commandAction(s.edit, s.mlist);
        assertEquals("Coffee at Tomoca", s.txtbox.getString());
        s.txtbox.setString("Macchiato at Tomoca");
        s.commandAction(s.save, s.txtbox);
        assertEquals("Macchiato at Tomoca", s.mlist.getString(coffee));
        // The shared arrays start at index 1, so list row coffee maps to shareid[coffee + 1]; only
        // the description changes in the record.
        assertEquals("12|Abebe|4|1600|1400|Macchiato at Tomoca", record(AllVar.shareid[coffee + 1]));

        Phone.settle();
        s.mlist.setSelectedIndex(coffee, true);
        s.commandAction(s.delete, s.mlist);
        Alert sure = (Alert) k.display.getCurrent();
        assertEquals("Are you sure?", sure.getString());
        // Going back from the confirmation deletes nothing; only delcon removes the row.
        s.commandAction(s.backtoshare, sure);
        assertEquals(2, s.mlist.size());
        s.mlist.setSelectedIndex(coffee, true);
        s.commandAction(s.delete, s.mlist);
        s.commandAction(s.delcon, k.display.getCurrent());
        assertEquals(1, s.mlist.size());
        assertEquals("View from Entoto", s.mlist.getString(0));
        // After the delete, Sara moves up to slot 1 and slot 2 is cleared.
        assertEquals("Sara", AllVar.sharename[1]);
        assertNull(AllVar.sharename[2]);
    }
}
