/*
 * Checks the Nearest Places category tree. pick selects a row by its label and sends the
 * next-category command. The root has seven rows, Sightseeing has three, and a leaf fills AllVar's
 * location arrays from slot 0 and shows the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/** Nearest places, the category tree. */
public class FindTest extends BehindGate {

    Find f;

    @Before
    public void openNearestPlaces() throws Exception {
        f = k.findform;
        Phone.menu(k, "Nearest Places");
    }

    void pick(String row) {
        Phone.pick(f.mlist, row);
        f.commandAction(f.mNextCat, f.mlist);
    }

    @Test
    public void aLeafMarksItsPlacesAndDeeperLevelsGoBackToTheRoot() throws Exception {
        assertEquals(7, f.mlist.size());
        assertEquals("Places to stay", f.mlist.getString(0));
        pick("Sightseeing");
        assertEquals(3, f.mlist.size());
        f.commandAction(f.backtonear, f.mlist);
        assertEquals(7, f.mlist.size());
        pick("Sightseeing");
        pick("Museums");
        // A leaf switches to the map, so waiting for the map ensures that the location arrays are
        // filled before they are read.
        Phone.waitFor(() -> k.display.getCurrent() == k.maploc);
        assertEquals("National Museum of Ethiopia", AllVar.arrlocname[0]);
        assertEquals(4, AllVar.arrlocid[0]);
        assertEquals("Ethnological Museum", AllVar.arrlocname[1]);
        assertNull(AllVar.arrlocname[2]);
    }

    @Test
    public void aPlaceInTwoCategoriesIsListedUnderBoth() throws Exception {
        // The Ethnological Museum also appears under Museums, so a place in two leaves is marked
        // from either one.
        pick("Education");
        pick("Universities");
        assertEquals("Addis Ababa University Sidist Kilo", AllVar.arrlocname[0]);
        assertEquals("Ethnological Museum", AllVar.arrlocname[1]);
        assertEquals(1553, AllVar.arrlocx[1]);
        assertEquals(929, AllVar.arrlocy[1]);
        assertNull(AllVar.arrlocname[2]);
    }
}
