/*
 * Lets the user search place names read from text files bundled in the jar, then jump to one place
 * or show all matches. Typing more than two characters runs search, which scans locationsname.txt
 * and fills the choice group, storing each match's id in child at the same index as its list
 * entry. Choosing an entry runs viewone, which finds that id in locationsencr.txt, writes the
 * record into AllVar and sets tempx/tempy for midlet.taketo. View all runs viewall, which stores
 * every matching record in AllVar before midlet.back.
 */
import java.io.InputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

//search by name for places
public class SearchName implements ItemStateListener,ItemCommandListener{//the two event listener interfaces for choice group and form
    public Form formx = new Form("Search Places");//main form
    public TextField txtfield;//text field to type in
    public ChoiceGroup relist;//choice group which displays the results
    public Command viewall,viewone;//for viewing results
    public Command close;//to close and go back
    public Command clear;//clear results
    public String[] child = new String[1000];//result ids by list index
    /**
     * Coordinates from the last record parsed by viewall or viewone: field 3 of a line goes to
     * tempx and field 2 to tempy, and both are then passed to midlet.taketo.
     */
    int tempx=0;
    int tempy=0;
    
    private Karta midlet;
    public SearchName(Karta midlet){
        this.midlet=midlet;
        // EXCLUSIVE keeps one entry selected, so getSelectedIndex names a single entry whenever
        // the list is not empty.
        relist = new ChoiceGroup("Results",ChoiceGroup.EXCLUSIVE);
        // The search text is limited to 15 characters of any kind.
        txtfield = new TextField("Name","",15,TextField.ANY);
        viewall = new Command("View all",Command.OK,0);
        viewone = new Command("Go",Command.OK,0);
        close = new Command("Back",Command.BACK,0);
        clear = new Command("Clear",Command.BACK,0);

        // Commands are attached to items rather than the form, so each one reaches commandAction
        // together with the item that carries it.
        txtfield.addCommand(this.close);
        relist.addCommand(this.clear);
        relist.addCommand(this.viewone);
        txtfield.setItemCommandListener(this);
        relist.setItemCommandListener(this);
        formx.append(txtfield);
        formx.append(relist);
        formx.setItemStateListener(this);//main form event

    }
//events from the form
    public void itemStateChanged(Item c) {
        if (c==txtfield){
            this.relist.deleteAll();//dete previous results
            this.txtfield.removeCommand(viewall);//remove view all command so that it can be added once again
            if (txtfield.getString().length()>2){ //if search term is bigger then two letters do search
                this.search();//start search

                // Added only while the text is longer than two characters; with shorter text it
                // stays removed.
                this.txtfield.addCommand(viewall);
            }
        }
        if (c==relist){
            if (relist.getSelectedIndex()!=0){//search results come after the first index thusly
                this.viewone();//view the one place
                // viewone leaves the chosen place's coordinates in tempx/tempy, so this call must
                // come after it.
                midlet.taketo(tempx,tempy);
            }
        }
    }
//actions
    public void commandAction(Command c, Item arg1) {
        // The length check matches the condition under which View all is added, so the command
        // does nothing for two or fewer characters.
        if ((c==viewall) && (txtfield.getString().length()>2)){
            this.viewall();//view all found results
            midlet.back();
        }if (c==viewone){
            this.viewone();//view one selected in the results
            midlet.taketo(tempx,tempy);//tocanvas
        }
        if (c==close){
            midlet.tofind();//go back
        }
        if (c==clear){//clear results
            // The form is emptied and the same two items are appended again, keeping the text
            // field above the result list.
            formx.deleteAll();
            relist.deleteAll();
            txtfield.setString("");
            this.txtfield.removeCommand(viewall);
            formx.append(txtfield);
            formx.append(relist);
        }
    }

    public void search(){
        relist.append("", null);//empty first entry, since the list shows its first item as selected

        String id="";
        String name="";
        String txt = this.txtfield.getString();
        // field is the index of the current '|'-separated field on the line, and found marks that
        // the line's name matched.
        int field=0;
        int found=0;
        InputStream is = getClass().getResourceAsStream("locationsname.txt");//reads a fike in the jar
        StringBuffer text = new StringBuffer();
        int lchars;
        try {
            // i starts at 1 because list index 0 holds the blank entry, so child[i] and list entry
            // i refer to the same place; for example, the second match appends at list index 2 and
            // stores its id in child[2].
            int i = 1;
            while ((lchars = is.read()) != -1) {
                // Carriage returns are dropped, so lines ending in \r\n parse the same as lines
                // ending in \n.
                if (lchars == '\r') {
                }else {
                    if (lchars == '|' || lchars == '\n') {
                            // field counts the '|' seen on the current line, so it is the index of
                            // the field just read.
                            if (field == 0) {
                                id = text.toString();
                            }

                            if (field == 1) {
                                name = text.toString();
                                // Case-insensitive substring match: with text "par", the name "Old
                                // Park" matches because "old park" contains "par".
                                int x = name.toLowerCase().indexOf(txt.toLowerCase());
                                if (x !=-1){
                                    found=1;
                                }
                            }
                            // Checked at every separator, but found is set only while field 1 is
                            // handled, so each matching line is appended once, right after its
                            // name is read.
                            if (found ==1) {
                                this.relist.append(name, null);
                                child[i] = id;
                                i++;
                                found=0;

                            }
                            if (lchars == '|') {
                                field++;
                            }

                            if (lchars == '\n') {
                                field = 0;
                            }
                        // The buffer is emptied after each separator so that it holds only the
                        // next field's characters.
                        text.delete(0,text.length());

                    } else {
                        // Each byte is cast straight to char, so every byte becomes one character
                        // of the field.
                        text.append((char) lchars);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Any exception, such as a missing resource or more matches than child holds, stops
            // the scan silently, and entries already appended stay in the list.
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    public void viewall(){
        AllVar.reset();//reset arrays
        String id="";
        String name="";
        String txt = this.txtfield.getString();
        int field = 0;
        int found = 0;
        InputStream is = getClass().getResourceAsStream("locationsencr.txt");
        StringBuffer text = new StringBuffer();
        int lchars;
        try {//same basic loop except diff file
            // i starts at 0 here because the AllVar arrays have no blank slot, and each match
            // fills the next index.
            int i = 0;
            while ((lchars = is.read()) != -1) {
                if (lchars == '\r') {
                } else {
                    if (lchars == '|' || lchars == '\n') {
                        if (field == 0) {
                            id = text.toString();
                        }

                        if (field == 2) {
                            tempy = (int) Double.parseDouble(text.toString());
                        }
                        if (field == 3) {
                            tempx = (int) Double.parseDouble(text.toString());
                        }
                        // The name is the fifth field, after the coordinates, so when a match is
                        // found, id, tempx and tempy already hold this line's values.
                        if (field == 4) {
                            name = text.toString();
                            int x = name.toLowerCase().indexOf(txt.toLowerCase());
                            if (x != -1) {
                                found = 1;
                            }

                        }
                        if (found == 1) {
                            // Integer.parseInt throws on a non-numeric id, which ends the scan
                            // through the catch below.
                            AllVar.arrlocid[i] = Integer.parseInt(id);
                            AllVar.arrlocx[i] =tempx;
                            AllVar.arrlocy[i] = tempy;
                            AllVar.arrlocname[i]= name;
                            found = 0;
                            i++;
                        }

                        if (lchars == '|') {
                            field++;
                        }

                        if (lchars == '\n') {
                            field = 0;
                        }
                        text.delete(0, text.length());

                    } else {
                        text.append((char) lchars);
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }
    public void viewone(){
        // After this reset, only index 0 of the AllVar arrays is written.
        AllVar.reset();
        String id="";
        String name="";
        int field = 0;
        int found = 0;
        InputStream is = getClass().getResourceAsStream("locationsencr.txt");
        StringBuffer text = new StringBuffer();
        int lchars;
        try {
            int i = 0;
            while ((lchars = is.read()) != -1) {
                if (lchars == '\r') {
                } else {
                    if (lchars == '|' || lchars == '\n') {
                        if (field == 0) {
                            id = text.toString();
                            // Compares against the id that search stored for the selected entry;
                            // found is never cleared afterwards, so the first matching line is the
                            // one read.
                            if (id.equals(this.child[relist.getSelectedIndex()])){
                                found =1;
                            }
                        }
                        if (found ==1) {
                            // Coordinates are parsed only from the matching line; if no id
                            // matches, tempx and tempy keep their earlier values and AllVar stays
                            // reset.
                            if (field == 2) {
                                tempy = (int) Double.parseDouble(text.toString());
                            }
                            if (field == 3) {
                                 tempx = (int) Double.parseDouble(text.toString());
                            }

                            if (field == 4) {
                                 name = text.toString();
                                AllVar.arrlocid[i] = Integer.parseInt(id);
                                AllVar.arrlocx[i] =tempx;
                                AllVar.arrlocy[i] = tempy;
                                AllVar.arrlocname[i]= name;
                                // Returning here stops reading once the record is stored, and the
                                // finally block still closes the stream.
                                return;
                            }
                        }
                        if (lchars == '|') {
                            field++;
                        }

                        if (lchars == '\n') {
                            field = 0;
                        }
                        text.delete(0, text.length());

                    } else {
                        text.append((char) lchars);
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }
}
