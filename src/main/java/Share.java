/*
 * Lets the user post the world point under the map pointer to the server, either with a category
 * (share) or as a new place (submit), and manages the posts kept on the phone. commandAction
 * copies the category and text into fields and starts run on its own thread. run sends them,
 * stores the post under the id the server answers and calls loadshare, so AllVar's shared arrays
 * match the store. sharemenu lists those posts. Its go, edit and delete commands map the selected
 * row r to AllVar slot r + 1, and after changing the store they reload it and rebuild the list.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Shared locations: posting a point or a new place to Karta's server, the phone's copy of the
 * posts in the RecordStore "SharedLocations" (records id|name|category|x|y|description) and the
 * shared list.
 */
public class Share implements CommandListener, Runnable {

    /**
     * Gives the display, the map canvas and the main menu that this class switches between.
     */
    private Karta midlet;
    public Command backtomap;
    public Command sharec;
    public Command backtofind;
    public Command go;
    public Command edit;
    public Command delete;
    public Command delcon;
    public Command save;
    public Command backtoshare;
    /**
     * Used by both share and submit; showform rebuilds its contents each time, so only share's
     * form holds the category choice.
     */
    Form formx = new Form("Share");
    ChoiceGroup cats = new ChoiceGroup("I share", ChoiceGroup.EXCLUSIVE);
    TextField txtfield = new TextField("Description:", "", 300, TextField.ANY);
    /**
     * Edit screen for a stored description, separate from the form's text field so editing does
     * not disturb a post in progress.
     */
    TextBox txtbox = new TextBox("Description:", "", 300, TextField.ANY);
    /**
     * Built anew by each sharemenu call; row r shows AllVar slot r + 1.
     */
    List mlist;
    /**
     * cat, x, y and desc are set on the event thread before run starts and are read only by run.
     */
    int cat;
    int x;
    int y;
    String desc;

    /**
     * The five category rows are indexes 0 to 4; commandAction stores them as cat 1 to 5, and 7
     * marks a new place.
     */
    public Share(Karta midlet) {
        this.midlet = midlet;
        backtomap = new Command("Cancel", Command.BACK, 0);
        sharec = new Command("Share", Command.OK, 0);
        backtofind = new Command("Back", Command.BACK, 0);
        go = new Command("Go", Command.OK, 0);
        edit = new Command("Edit", Command.SCREEN, 0);
        delete = new Command("Delete", Command.SCREEN, 0);
        delcon = new Command("Yes", Command.SCREEN, 0);
        save = new Command("Save", Command.SCREEN, 0);
        backtoshare = new Command("Back", Command.BACK, 0);
        cats.append("I live here", null);
        cats.append("I work here", null);
        cats.append("I learn here", null);
        cats.append("I am here now", null);
        cats.append("Interesting place", null);
        formx.addCommand(backtomap);
        formx.addCommand(sharec);
        formx.setCommandListener(this);
    }

    /**
     * Reads every shared record into AllVar from slot 1 up; shareid holds the record id.
     */
    public void loadshare() {
        AllVar.resetshared();
        try {
            RecordStore rs = RecordStore.openRecordStore("SharedLocations", true);
            // No filter, no comparator and no live tracking, so the record order is whatever RMS
            // yields and is not fixed.
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // Slot 0 is left unused. sharemenu tests slot 1 for emptiness and maps list row r to
            // slot r + 1.
            int i = 1;
            while (re.hasNextElement()) {
                AllVar.shareid[i] = re.nextRecordId();
                // Fields are id|name|category|x|y|description; the server id in field 0 is not
                // kept here, only the RMS record id in shareid.
                String[] line = AllVar.split(new String(rs.getRecord(AllVar.shareid[i])), "|");
                AllVar.sharename[i] = line[1];
                // Parsing as double accepts "4" or "4.0" and the cast truncates toward zero, so
                // "1600.7" becomes 1600; a non-numeric field raises NumberFormatException out of
                // this method.
                AllVar.sharecat[i] = (int) Double.parseDouble(line[2]);
                AllVar.sharex[i] = (int) Double.parseDouble(line[3]);
                AllVar.sharey[i] = (int) Double.parseDouble(line[4]);
                i++;
            }
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens, or creates, the store on each call; addRecord gives the record the store's next
     * record id.
     */
    public void insertshare(String record) {
        // Bytes are in the platform's default encoding, the same one loadshare and record use to
        // decode them.
        byte[] data = record.getBytes();
        try {
            RecordStore rs = RecordStore.openRecordStore("SharedLocations", true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The post form for the point under the pointer; with the category choice it shares a
     * location, without it (category 7) a new place.
     */
    public void share() {
        showform("Share");
        // Inserting at index 0 after showform gives the form two items, which commandAction reads
        // as a located share.
        formx.insert(0, cats);
    }

    public void submit() {
        showform("New place");
    }

    private void showform(String title) {
        // World point = map origin + pointer offset, e.g. origin (1450, 1250) with pointer (50,
        // 50) gives (1500, 1300). It is fixed when the form opens, so moving the map later does
        // not change the post.
        x = AllVar.curlocx + AllVar.pointerx;
        y = AllVar.curlocy + AllVar.pointery;
        // Clears the category choice left from an earlier share, so submit shows only the
        // description.
        formx.deleteAll();
        formx.setTitle(title);
        txtfield.setString("");
        formx.append(txtfield);
        midlet.display.setCurrent(formx);
    }

    /**
     * Sends the post to the server on this thread, then keeps it under the id the server answers.
     */
    public void run() {
        // Only desc goes through AllVar.urlencode; cat, x and y are plain decimal integers.
        String url = "http://places.example/share.php?cat=" + cat + "&x=" + x + "&y=" + y + "&desc=" + AllVar.urlencode(desc);
        // The alert starts as the failure message and is switched to confirmation only when the
        // whole try block completes, so any caught failure shows "Sharing Failed." and stores
        // nothing.
        Alert alert = new Alert("Share", "Sharing Failed.", null, AlertType.ERROR);
        try {
            InputConnection ic = (InputConnection) Connector.open(url);
            InputStream in = ic.openInputStream();
            StringBuffer sb = new StringBuffer();
            int chars;
            // Reads one byte at a time and turns each into a char, so the reply is treated as
            // single-byte text.
            while ((chars = in.read()) != -1) {
                sb.append((char) chars);
            }
            in.close();
            ic.close();
            // The reply must be a bare integer. Integer.parseInt does not trim, so "12\n" raises
            // NumberFormatException and leads to the failure alert.
            int id = Integer.parseInt(sb.toString());
            // Same layout loadshare reads, with "You" as the name field.
            insertshare(id + "|You|" + cat + "|" + x + "|" + y + "|" + desc);
            // Reloads before the map returns, so the new post is in AllVar's arrays when the map
            // next paints.
            loadshare();
            alert.setString("Location Shared!");
            alert.setType(AlertType.CONFIRMATION);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        // Reached on success and on failure alike; the alert is shown first, then the map.
        midlet.maploc.start();
        midlet.display.setCurrent(alert, midlet.maploc);
    }

    public void sharemenu() {
        // Slot 1 empty means the store gave no records, because loadshare fills slots contiguously
        // from 1.
        if (AllVar.sharename[1] == null) {
            Alert alert = new Alert("Not Found!", "You don't have any shared locations. Read about how to " + "share places on Help.", null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            midlet.display.setCurrent(alert, midlet.findform.mmenu);
        } else {
            mlist = new List("Shared locations", List.IMPLICIT);
            // Stops at the first empty slot or the array's end. Each row shows the description
            // read back from the store, not the name.
            for (int lp = 1; lp < AllVar.sharename.length && AllVar.sharename[lp] != null; lp++) {
                mlist.append(record(lp)[5], null);
            }
            mlist.addCommand(backtofind);
            mlist.addCommand(go);
            mlist.addCommand(edit);
            mlist.addCommand(delete);
            // Makes the phone's select key act as Go.
            mlist.setSelectCommand(go);
            mlist.setCommandListener(this);
            midlet.display.setCurrent(mlist);
        }
    }

    /**
     * The fields of the shared record in slot lp, or none when it can't be read.
     */
    private String[] record(int lp) {
        // Sized 6 so that callers reading index 5 get null instead of an index error when the
        // store cannot be read.
        String[] line = new String[6];
        try {
            RecordStore rs = RecordStore.openRecordStore("SharedLocations", true);
            line = AllVar.split(new String(rs.getRecord(AllVar.shareid[lp])), "|");
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return line;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backtomap) {
            midlet.back();
        }

        if (c == sharec) {
            // The category choice is on the form only when sharing a location.
            cat = formx.size() > 1 ? cats.getSelectedIndex() + 1 : 7;
            desc = txtfield.getString();
            // The network round trip runs off the event thread; run reads the fields set just
            // above.
            Thread t = new Thread(this);
            t.start();
        }

        if (c == backtofind) {
            midlet.display.setCurrent(midlet.findform.mmenu);
        }

        if (c == go) {
            // List rows count from 0 and AllVar slots from 1.
            int index = mlist.getSelectedIndex() + 1;
            midlet.taketo(AllVar.sharex[index], AllVar.sharey[index]);
        }

        if (c == edit) {
            txtbox.setString(record(mlist.getSelectedIndex() + 1)[5]);
            txtbox.addCommand(save);
            txtbox.addCommand(backtoshare);
            txtbox.setCommandListener(this);
            midlet.display.setCurrent(txtbox);
        }

        if (c == save) {
            int index = mlist.getSelectedIndex() + 1;
            String[] line = record(index);
            // Keeps fields 0 to 4 as stored and replaces only the description. setRecord keeps the
            // record id, so shareid stays valid.
            byte[] data = (line[0] + "|" + line[1] + "|" + line[2] + "|" + line[3] + "|" + line[4] + "|" + txtbox.getString()).getBytes();
            try {
                RecordStore rs = RecordStore.openRecordStore("SharedLocations", true);
                rs.setRecord(AllVar.shareid[index], data, 0, data.length);
                rs.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            // Reload first, so that the rebuilt list shows the new description.
            loadshare();
            sharemenu();
        }

        if (c == delete) {
            Alert alert = new Alert("Confirmation!", "Are you sure?", null, AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(delcon);
            alert.addCommand(backtoshare);
            alert.setCommandListener(this);
            // The alert stays until answered, and both of its commands come back to this listener;
            // mlist and its selection are unchanged while it shows.
            midlet.display.setCurrent(alert, mlist);
        }

        if (c == delcon) {
            try {
                RecordStore rs = RecordStore.openRecordStore("SharedLocations", true);
                rs.deleteRecord(AllVar.shareid[mlist.getSelectedIndex() + 1]);
                rs.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            // loadshare refills from slot 1, so the posts after the deleted one move up a slot.
            loadshare();
            sharemenu();
        }

        if (c == backtoshare) {
            // Reached from the edit box or the delete alert; it discards any unsaved edit and
            // rebuilds the list.
            sharemenu();
        }
    }
}
