/*
 * Checks saving a point with a description, reading it on the map, and the saved list's not-found
 * alert, go, edit and delete. save opens the save form through select and fills the text field. It
 * then sends the save command, and the point is expected in AllVar's saved slots from slot 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

/** Saving a location and the saved list. */
public class SaveTest extends BehindGate {

    Find f;

    @Before
    public void takeFind() throws Exception {
        f = k.findform;
    }

    /**
     * Centres the pointer on (x, y), so the saved point is exactly that world point.
     */
    void save(int x, int y, String description) throws Exception {
        Phone.goTo(k, x, y);
        Phone.act(m.select);
        Phone.act(m.save);
        m.saveform.txtfield.setString(description);
        Phone.act(m.saveit);
    }

    @Test
    public void savedLocationShowsOnTheMapAndReadsItsDescription() throws Exception {
        save(1600, 1400, "Home of Abebe");
        assertEquals("Home of Abebe", AllVar.savedname[1]);
        assertEquals(1600, AllVar.savedx[1]);
        assertEquals(1400, AllVar.savedy[1]);
        assertEquals(0, m.spin);
        assertEquals("Home of Abebe", Phone.title(m));
        assertTrue(Phone.commands(m).contains(m.readm));
        Phone.act(m.readm);
        assertEquals("Home of Abebe", k.about.desc.getText());
        Phone.act(m.backhere);
        assertEquals(0, m.spin);

        // A description holding "|" must come back whole in the title.
        save(1700, 1500, "Office | 2nd floor");
        assertEquals("Office | 2nd floor", Phone.title(m));
    }

    @Test
    public void savedListIsNotFoundWhenEmptyThenGoesEditsAndDeletes() throws Exception {
        Phone.menu(k, "Save: View/Edit");
        // With nothing saved the menu shows an alert instead of the list, so the test waits for
        // it.
        Phone.waitFor(() -> k.display.getCurrent() instanceof Alert);
        assertEquals("Not Found!", k.display.getCurrent().getTitle());

        save(1600, 1400, "Home");
        save(1700, 1500, "Office");
        Phone.menu(k, "Save: View/Edit");
        assertEquals(2, f.mlist.size());

        Phone.pick(f.mlist, "Office");
        f.commandAction(f.go, f.mlist);
        Phone.scrolledTo(k, 1700, 1500);

        Phone.pick(f.mlist, "Home");
        f.commandAction(f.edit, f.mlist);
        assertEquals("Home", f.saveform.txtfield.getString());
        f.saveform.txtfield.setString("My home");
        f.commandAction(f.save, f.saveform.txtfield);
        Phone.pick(f.mlist, "My home");
        // Editing changes only the description; the row keeps its coordinates.
        assertEquals(1600, AllVar.savedx[f.mlist.getSelectedIndex() + 1]);

        Phone.settle();
        f.commandAction(f.delete, f.mlist);
        assertTrue(Phone.commands(k.display.getCurrent()).contains(f.delcon));
        // Back from the confirmation keeps both rows.
        f.commandAction(f.backtosave, k.display.getCurrent());
        assertEquals(2, f.mlist.size());
        Phone.pick(f.mlist, "My home");
        f.commandAction(f.delete, f.mlist);
        f.commandAction(f.delcon, k.display.getCurrent());
        assertEquals(1, f.mlist.size());
        assertEquals("Office", f.mlist.getString(0));
        // After the delete, the remaining entry moves up to slot 1 and slot 2 is empty.
        assertEquals("Office", AllVar.savedname[1]);
        assertNull(AllVar.savedname[2]);
    }
}
