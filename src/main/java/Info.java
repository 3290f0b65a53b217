/*
 * Shows details on one shared Form in two modes. showread pages through shared locations in the
 * SharedLocations record store. showinfo pages through nearest places, taking descriptions from
 * locationsdesc.txt. Paging commands sit on the title item and change scnt or cnt before the
 * matching method rebuilds the form, and closing resets both counters. The Current info button
 * starts a thread that fetches extra text over HTTP into the description item, and the share
 * button hands a call request to the platform.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Info implements CommandListener, ItemCommandListener, Runnable {
    private Karta midlet;
    public Command backtomap;
    public Command next;
    public Command prev;
    public Command onlinec;
    public Command snext;
    public Command sprev;
    public Command shareb;
    boolean mny;
    boolean nNext;
    boolean nPrev;
    String id;
    String desc = "";
    String tit = "";
    /**
     * cnt is a 0-based index into the placeid and place lists. scnt is a 1-based index into the
     * sharedid list, whose element 0 is never shown.
     */
    int cnt = 0;
    int scnt = 1;
    int sid;
    public Form formx = new Form("Details");
    StringItem title = new StringItem("", "");
    StringItem descrip = new StringItem("", "");
    StringItem close = new StringItem("", "Close", Item.BUTTON);
    StringItem online = new StringItem("", "Current info", Item.BUTTON);
    StringItem shares = new StringItem("", "Like / Comment / Share", Item.BUTTON);

    public Info(Karta midlet) {
        this.midlet = midlet;
        backtomap = new Command("Close", Command.BACK, 0);
        next = new Command("Next", Command.OK, 0);
        prev = new Command("Prev", Command.OK, 0);
        snext = new Command("Next", Command.OK, 0);
        sprev = new Command("Prev", Command.OK, 0);
        onlinec = new Command("Go", Command.OK, 0);
        shareb = new Command("Select", Command.OK, 0);
        Font ft = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font fd = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        title.setFont(ft);
        descrip.setFont(fd);

        close.addCommand(backtomap);
        online.addCommand(onlinec);
        shares.addCommand(shareb);
        shares.setItemCommandListener(this);
        online.setItemCommandListener(this);
        close.setItemCommandListener(this);
        title.setItemCommandListener(this);
        formx.setCommandListener(this);
    }

    public void showread() {
        formx.deleteAll();
        formx.append(title);
        formx.append(descrip);
        formx.append(shares);
        formx.addCommand(backtomap);
        // Paging commands are removed before the bounds checks below add them back, so the title
        // never carries stale ones.
        title.removeCommand(snext);
        title.removeCommand(sprev);
        title.removeCommand(next);
        title.removeCommand(prev);
        desc = "";
        tit = "";
        // ids[scnt], parsed as a number, is the record id to read. A record splits on | into id,
        // name, relation code at index 2 and description at index 5.
        String[] ids = AllVar.split(AllVar.sharedid, "|");

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SharedLocations", true);

            byte[] retrieved = new byte[rs.getRecordSize((int) Double.parseDouble(ids[scnt]))];
            rs.getRecord((int) Double.parseDouble(ids[scnt]), retrieved, 0);
            String retrievedString = new String(retrieved);
            String[] dx = AllVar.split(retrievedString, "|");
            tit = scnt + " . " + dx[1];

            sid = (int) Double.parseDouble(dx[0]);
            desc = dx[5];

            String add = "";
            // Codes 1 to 4 give second-person phrasing when the name is You and third-person
            // otherwise; code 5 overrides both. For record 8|You|2|... with scnt 1, the title
            // reads "1 . You work here".
            if (dx[1].equals("You")) {
                if ((int) Double.parseDouble(dx[2]) == 1) {
                    add = " live here";
                }
                if ((int) Double.parseDouble(dx[2]) == 2) {
                    add = " work here";
                }
                if ((int) Double.parseDouble(dx[2]) == 3) {
                    add = " learn here";
                }
                if ((int) Double.parseDouble(dx[2]) == 4) {
                    add = " are here now.";
                }
            } else {
                if ((int) Double.parseDouble(dx[2]) == 1) {
                    add = " lives here";
                }
                if ((int) Double.parseDouble(dx[2]) == 2) {
                    add = " works here";
                }
                if ((int) Double.parseDouble(dx[2]) == 3) {
                    add = " learns here";
                }
                if ((int) Double.parseDouble(dx[2]) == 4) {
                    add = " is here now.";
                }
            }

            if ((int) Double.parseDouble(dx[2]) == 5) {
                add = " shared interesting place";
            }
            tit = tit + add;
            rs.closeRecordStore();

        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }

        // Next shows while scnt is below the last index, and Prev while scnt is above 1. With four
        // ids, scnt runs from 1 to 3.
        if (ids.length > 1) {
            if (scnt < ids.length - 1) {
                title.addCommand(snext);
            }

            if (scnt > 1) {
                title.addCommand(sprev);
            }
        }


        title.setText(tit);
        descrip.setText("\n" + desc + "\n");

    }

    public void showinfo() {
        formx.deleteAll();
        title.removeCommand(next);
        title.removeCommand(prev);
        title.removeCommand(snext);
        title.removeCommand(sprev);
        desc = "";
        tit = "";

        // ids and nms are parallel, holding the cnt-th place id and its display name.
        String[] ids = AllVar.split(AllVar.placeid, "|");
        String[] nms = AllVar.split(AllVar.place, "|");
        int field = 0;
        int found = 0;
        InputStream is = getClass().getResourceAsStream("locationsdesc.txt");

        StringBuffer text = new StringBuffer();

        int lchars;


        try {
            while ((lchars = is.read()) != -1) {
                if (lchars == '\r') {
                    continue;
                }


                // Each locationsdesc.txt line is id|description. Once field 0 matches ids[cnt],
                // field 1 supplies the text and the scan stops.
                if (lchars == '|' || lchars == '\n') {
                    if (field == 0) {
                        id = text.toString();
                        if (id.equals(ids[cnt])) {
                            found = 1;
                        }
                    }



                    if (found == 1 && field == 1) {
                        // Titles are numbered from 1, so cnt 0 shows "1 . " followed by the name.
                        tit = (cnt + 1) + " . " + nms[cnt];
                        desc = text.toString();


                        // Next and Prev are added only when a matching line is found. With three
                        // ids, cnt runs from 0 to 2.
                        if (ids.length > 1) {
                            if (cnt < ids.length - 1) {
                                title.addCommand(next);
                            }
                            if (cnt > 0) {
                                title.addCommand(prev);
                            }
                        }
                        break;
                    }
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
                is.close();
            } catch (Exception e) {
            }
        }

        // If no line matched, the title and description are shown empty.
        formx.append(title);
        formx.append(descrip);
        formx.append(online);
        formx.addCommand(backtomap);
        title.setText(tit);
        descrip.setText("\n" + desc + "\n");




    }

    /**
     * The counters move first and the form is then rebuilt. The checks in showinfo and showread
     * that decide Next and Prev keep the counters in range.
     */
    public void commandAction(Command c, Item item) {
        if (c == next) {
            cnt++;

            showinfo();
        }



        if (c == prev) {
            cnt--;

            showinfo();
        }

        if (c == snext) {
            scnt++;
            showread();
        }

        if (c == sprev) {
            scnt--;
            showread();
        }

        if (c == onlinec) {
            // Network access runs on its own thread, so the blocking connection stays off the UI
            // event thread.
            Thread t = new Thread(this);
            t.start();
        }

        if (c == shareb) {
            shareon();
        }
    }

    public void shareon() {

        try {
            // platformRequest returns true when the application must exit before the request can
            // be served, so the application then ends itself.
            if (midlet.platformRequest("tel:*507*0900000000#")) {
                midlet.notifyDestroyed();
            }

        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void loadonline() {
        // Reads cnt when the thread runs, so it selects the place currently shown.
        String[] ids = AllVar.split(AllVar.placeid, "|");
        descrip.setText("Loading....");

        String url = "http://places.example/more.php?id=" + ids[cnt];


        InputConnection ic = null;
        InputStream in = null;
        try {
            ic = (InputConnection) Connector.open(url);
            in = ic.openInputStream();
            StringBuffer text = new StringBuffer();
            int lchars;
            // Bytes are cast one by one to char, so the body is read without any character-set
            // decoding.
            while ((lchars = in.read()) != -1) {
                text.append((char) lchars);
            }
            desc = text.toString();

            // A body of three characters or fewer counts as no information.
            if (desc.length() <= 3) {
                desc = "Sorry, No additional information found on our database.";
            }

            descrip.setText(desc + "\n");
        } catch (IOException ex) {
            // IOException and SecurityException, such as a refused network permission, show the
            // same message.
            descrip.setText("Error connecting to network!");
            ex.printStackTrace();
        } catch (SecurityException ex) {
            descrip.setText("Error connecting to network!");
            ex.printStackTrace();
        } finally {
            // The connection is closed first: with no stream opened, in is still null.
            try {
                ic.close();
                in.close();
            } catch (Exception ex) {
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backtomap) {
            // The counters reset so the next opening starts at the first place and the first
            // shared entry.
            scnt = 1;
            cnt = 0;
            midlet.back();
        }
    }

    /**
     * Thread entry for the Current info button.
     */
    public void run() {
        loadonline();
    }
}
