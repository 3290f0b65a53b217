/*
 * Checks the name search by driving its form directly: before each test the Search menu entry is
 * opened, then text is put in the field and the item callback is fired by hand, and the tests
 * check the result list, the commands offered, where the map scrolls and what lands in the AllVar
 * marker arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Search by name. */
public class SearchTest extends BehindGate {

    SearchName s;

    @Before
    public void openSearch() throws Exception {
        s = k.nameform;
        Phone.menu(k, "Search");
    }

    void type(String text) {
        s.txtfield.setString(text);
        // MIDP sends itemStateChanged only for user edits, not for setString, so the search is run
        // by calling it here.
        s.itemStateChanged(s.txtfield);
    }

    @Test
    public void threeOrMoreLettersListMatchingNamesIgnoringCase() throws Exception {
        Phone.waitFor(() -> k.display.getCurrent() == s.formx);
        type("mu");
        // Two letters are too few: the list stays empty and View All isn't offered.
        assertEquals(0, s.relist.size());
        assertFalse(Phone.commands(s.txtfield).contains(s.viewall));
        type("MUS");
        assertEquals(3, s.relist.size());
        // Upper-case MUS still matches the museum names; row 0 holds an empty string, and the
        // matches start at row 1.
        assertEquals("", s.relist.getString(0));
        assertEquals("National Museum of Ethiopia", s.relist.getString(1));
        assertEquals("Ethnological Museum", s.relist.getString(2));
        assertTrue(Phone.commands(s.txtfield).contains(s.viewall));
        assertTrue(Phone.commands(s.relist).contains(s.viewone));
    }

    @Test
    public void pickingAResultScrollsTheMapThere() throws Exception {
        type("ethno");
        s.relist.setSelectedIndex(1, true);
        s.itemStateChanged(s.relist);
        Phone.scrolledTo(k, 1553, 929);
        assertEquals("Ethnological Museum", Phone.title(k.maploc));
        assertNull(AllVar.arrlocname[1]);
    }

    @Test
    public void viewAllMarksEveryMatchAndClearEmptiesTheForm() throws Exception {
        type("museum");
        s.commandAction(s.viewall, s.txtfield);
        assertEquals("National Museum of Ethiopia", AllVar.arrlocname[0]);
        assertEquals(1550, AllVar.arrlocx[0]);
        assertEquals(1005, AllVar.arrlocy[0]);
        assertEquals("Ethnological Museum", AllVar.arrlocname[1]);
        assertNull(AllVar.arrlocname[2]);

        s.commandAction(s.clear, s.relist);
        assertEquals("", s.txtfield.getString());
        assertEquals(0, s.relist.size());
        assertEquals(2, s.formx.size());
    }
}
