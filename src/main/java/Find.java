/*
 * Builds the main menu and drives the screens reached from it: a category browser, the
 * saved-locations list with go, edit and delete, help, and jumps to stored coordinates. One
 * commandAction handles every command, telling them apart by object identity. showsaved and
 * showlist each replace mlist, so later commands act on the list shown last. When a category has
 * no subcategories, showlist scans the place file into the AllVar nearest-place arrays and returns
 * to the map. Saved entries are read from the AllVar saved arrays starting at slot 1.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class Find implements CommandListener {

    public Form formx = new Form("Find");
    public TextField txtfield;
    private Karta midlet;
    /**
     * One Save instance is reused for editing, updating, deleting and saving the profile on exit,
     * and its text field serves as the edit screen.
     */
    final Save saveform = new Save();
    public Command fSelect;
    public Command mNextCat;
    public Command backtomap;
    public Command backtofind;
    public Command backtonear;
    public Command go;
    public Command edit;
    public Command delete;
    public Command delcon;
    public Command save;
    public Command backtosave;
    /**
     * child[i] holds the category id behind row i of the last category list, so mNextCat can map a
     * selected row back to an id. It has room for 70 rows.
     */
    public String[] child = new String[70];
    public List mmenu;
    public List mlist;

    public Find(Karta midlet) {
        this.midlet = midlet;

        backtomap = new Command("Map", Command.BACK, 0);
        // Several commands share the label Back but are separate objects. backtofind returns to
        // the main menu, backtonear to the top category list, backtosave to the saved list.
        backtofind = new Command("Back", Command.BACK, 0);
        go = new Command("Go", Command.OK, 0);
        edit = new Command("Edit", Command.SCREEN, 0);
        save = new Command("Save", Command.SCREEN, 0);
        delete = new Command("Delete", Command.SCREEN, 0);
        delcon = new Command("Yes", Command.SCREEN, 0);
        backtosave = new Command("Back", Command.BACK, 0);
        backtonear = new Command("Back", Command.BACK, 0);
        mmenu = new List("Main Menu", List.IMPLICIT);

        // Priority -1 ranks Select ahead of the priority-0 commands. It is also set as the list's
        // select command, so choosing an item fires it.
        fSelect = new Command("Select", Command.OK, -1);
        mNextCat = new Command("Next", Command.SCREEN, 0);

        mmenu.append("Search", null);
        mmenu.append("Nearest Places", null);
        mmenu.append("Save: View/Edit", null);
        mmenu.append("Share: View/Edit", null);
        mmenu.append("Go to My Location", null);
        mmenu.append("Go to My Destination", null);
        mmenu.append("Help", null);
        mmenu.append("Exit", null);
        mmenu.addCommand(fSelect);
        mmenu.setSelectCommand(fSelect);
        mmenu.addCommand(backtomap);
        mmenu.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        {
            // Menu rows are matched by their text, so these labels must stay identical to those
            // appended in the constructor. The ifs are independent rather than else-if, but only
            // one label can match.
            if (c == fSelect) {
                int index = mmenu.getSelectedIndex();
                String msel = mmenu.getString(index);

                if ("Nearest Places".equals(msel)) {

                    showlist("0");
                }
                if ("Search".equals(msel)) {

                    midlet.display.setCurrent(midlet.nameform.formx);
                }
                if ("Save: View/Edit".equals(msel)) {

                    showsaved();
                }
                if ("Share: View/Edit".equals(msel)) {
                    midlet.share.sharemenu();
                }
                if ("Go to My Location".equals(msel)) {

                    midlet.taketo(AllVar.mylocx, AllVar.mylocy);
                }

                if ("Go to My Destination".equals(msel)) {

                    midlet.taketo(AllVar.mydesx, AllVar.mydesy);
                }

                // The profile is saved before notifyDestroyed, because the application ends right
                // after.
                if ("Exit".equals(msel)) {

                    saveform.saveprof();

                    midlet.notifyDestroyed();
                }

                if ("Help".equals(msel)) {
                    // The help form is shared with the map screen, so old contents and any Back
                    // command left by either screen are cleared first. removeCommand on a command
                    // that is not present does nothing.
                    midlet.about.formx.deleteAll();
                    midlet.about.formx.removeCommand(midlet.maploc.backhere);
                    midlet.about.formx.removeCommand(midlet.findform.backtofind);
                    midlet.about.formx.setTitle("Help");
                    midlet.about.desc.setText("ABOUT Karta 1.0\nDesigned and Programmed by: Sample Developer\n" + "Contact me or SMS your feedbacks to 0900-000000 or Email:contact@places.example\n" + "Payment system by Zamnet PLC\n\nHOW TO USE\n" + "Use direction keys to move pointer\n" + "2/4/6/8 to scroll map \n1,3,7,9 to scroll diagonally\n" + "5 to toggle pointer speed\n*/# to zoom in/out\n" + "0 to hide icons on map\n" + "To 'save','send' or 'share'. Move pointer " + "to target location, choose 'select' then " + "select from options.\n\nFEATURES\n" + "* Touch screen support\n" + "* Search places by name or category\n" + "* Send exact location to someone for guidance\n" + "* Save location on phone or share it with friends " + "and be able to edit or remove it at anytime\n" + "* Share locations with your facebook friends and also get latest " + "updates on new locations and where special events are taking place in addis\n" + "* Get info about places. eg. Find nearest cinemas and read their " + "current schedules OR check special offers from nearby supermarket\n" + "* A platform for you to add locations not found in karta or make " + "your business visible on map.");
                    midlet.about.formx.append(midlet.about.desc);
                    midlet.about.formx.addCommand(backtofind);
                    midlet.about.formx.setCommandListener(this);
                    midlet.display.setCurrent(midlet.about.formx);
                }

            }

            // Drills one level down: the selected row's child id becomes the next parent. A
            // category without children falls through to the place search in showlist.
            if (c == mNextCat) {
                int index = mlist.getSelectedIndex();
                showlist(child[index]);
            }

            if (c == backtomap) {
                midlet.back();
            }

            if (c == backtofind) {

                midlet.display.setCurrent(mmenu);
            }

            // Returns to the top category level, not to the previous level.
            if (c == backtonear) {

                showlist("0");
            }

            if (c == go) {
                // List row 0 is saved slot 1, because showsaved lists from slot 1; hence the +1.
                int index = mlist.getSelectedIndex() + 1;

                midlet.taketo(AllVar.savedx[index], AllVar.savedy[index]);
            }

            if (c == edit) {
                // Edit reuses the Save text field as its screen, prefilled with the current name.
                // save and backtosave are attached here and handled by this listener.
                int index = mlist.getSelectedIndex() + 1;
                saveform.txtfield.setString(AllVar.savedname[index]);
                saveform.txtfield.addCommand(save);
                saveform.txtfield.addCommand(backtosave);
                saveform.txtfield.setCommandListener(this);
                midlet.display.setCurrent(saveform.txtfield);
            }

            // mlist is still the saved list, since edit does not replace it, so the index picks
            // the entry being edited.
            if (c == save) {
                int index = mlist.getSelectedIndex() + 1;
                saveform.update(AllVar.savedid[index], AllVar.savedx[index], AllVar.savedy[index]);
                showsaved();

            }

            if (c == delete) {

                // The alert waits for an explicit choice. Yes leads to delcon and Back to
                // backtosave, both handled here.
                Alert alert = new Alert("Confirmation!", "Are you sure?.", null, AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
                alert.addCommand(delcon);
                alert.addCommand(backtosave);
                alert.setCommandListener(this);
                midlet.display.setCurrent(alert, mlist);

            }

            if (c == delcon) {
                int index = mlist.getSelectedIndex() + 1;
                saveform.delete(AllVar.savedid[index]);
                showsaved();
            }

            if (c == backtosave) {

                showsaved();
            }
        }
    }

    public void showsaved() {
        // Slot 1 is the first slot listed, so a null name there means nothing is saved.
        if (AllVar.savedname[1] == null) {
            Alert alert = new Alert("Not Found!", "You don't have any saved locations. Read about how to " + "save places on Help.", null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            midlet.display.setCurrent(alert, mmenu);
        } else {
            mlist = new List("Saved locations", List.IMPLICIT);
            // The loop stops at the first null name, so saved entries must fill slots contiguously
            // from 1.
            for (int lp = 1; lp < AllVar.savedname.length; lp++) {

                if (AllVar.savedname[lp] != null) {
                    mlist.append(AllVar.savedname[lp], null);
                } else {
                    break;
                }
            }
            mlist.addCommand(backtofind);
            mlist.addCommand(go);
            mlist.addCommand(edit);
            mlist.addCommand(delete);
            mlist.setSelectCommand(go);
            mlist.setCommandListener(this);
            midlet.display.setCurrent(mlist);
        }
    }

    public void showlist(String pid) {
        mlist = new List("Looking for", List.IMPLICIT);
        // Each category.txt line is parent|child|label. Rows whose parent equals pid are listed,
        // and their child ids are kept in child.
        InputStream is = getClass().getResourceAsStream("category.txt");


        StringBuffer sb = new StringBuffer();

        int chars;
        try {
            int i = 0;
            while ((chars = is.read()) != -1) {
                // Only lines ending in a line feed are examined, and the buffer is cleared after
                // each one.
                if (chars == '\n') {
                    String[] line = AllVar.split(sb.toString(), "|");



                    if (line[0].equals(pid)) {

                        mlist.append(line[2], null);
                        child[i] = line[1];
                        i++;
                    }
                    sb.delete(0, sb.length());
                } else {
                    sb.append((char) chars);
                }

            }


        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        // A non-empty list means pid has subcategories. At the top level Back goes to the main
        // menu; at deeper levels it returns to the top list.
        if (mlist.size() > 0) {
            if (pid.equals("0")) {
                mlist.addCommand(backtofind);
            } else {
                mlist.addCommand(backtonear);
            }

            mlist.addCommand(mNextCat);
            mlist.setSelectCommand(mNextCat);
            mlist.setCommandListener(this);
            midlet.display.setCurrent(mlist);

        } else {
            // No subcategory means pid is a leaf, so the places in it are loaded. reset first
            // clears earlier results.
            AllVar.reset();
            String id = "";
            int field = 0;
            int found = 0;


            // Fields per line: 0 id, 1 category, 2 y, 3 x, 4 name. A comma ends a field without
            // advancing the index, so field 1 can hold several categories: "12|3,5|..." matches pid 3
            // or 5.
            InputStream neais = getClass().getResourceAsStream("locationsencr.txt");


            StringBuffer text = new StringBuffer();

            int lchars;

            int i = 0;
            try {
                while ((lchars = neais.read()) != -1) {
                    if (lchars == '\r') {
                        continue;
                    }
                    if (lchars == '|' || lchars == ',' || lchars == '\n') {



                        if (field == 0) {
                            id = text.toString();
                        }

                        if (field == 1 && text.toString().equals(pid)) {
                            found = 1;
                        }


                        if (found == 1) {

                            if (field == 2) {
                                AllVar.arrlocy[i] = (int) Double.parseDouble(text.toString());
                            }

                            if (field == 3) {
                                AllVar.arrlocx[i] = (int) Double.parseDouble(text.toString());
                                AllVar.arrlocid[i] = Integer.parseInt(id);
                            }

                            if (field == 4) {
                                AllVar.arrlocname[i] = text.toString();
                                // found is cleared only after the name field, so each match fills
                                // one slot i.
                                found = 0;
                                i++;

                            }

                        }



                        // A comma leaves field unchanged, and a line feed restarts at field 0 for
                        // the next record.
                        if (lchars == '|') {
                            field = field + 1;
                        }

                        if (lchars == '\n') {
                            field = 0;

                        }
                        text.delete(0, text.length());
                    } else {
                        text.append((char) lchars);

                    }

                }
            } catch (Exception e) {
            } finally {
                try {
                    neais.close();
                } catch (Exception e) {
                }
            }
            // Returns to the map even when no place matched.
            midlet.back();
        }


    }
}
