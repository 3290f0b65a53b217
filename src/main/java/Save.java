/*
 * Persists data in two RecordStores: "SavedLocations" holds one "description|x|y" record per saved
 * point, and "last" holds one profile record with the map offset, purchase state, settings and
 * trial count. Each change to saved points is followed by AllVar.resetsaved() and load(), which
 * refill AllVar's parallel saved arrays from index 1. saveprof and loadprof write and read the
 * profile fields in the same fixed order.
 */
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Save {

    /**
     * Description entry whose text is stored by saveit and update.
     */
    public TextBox txtfield;
    public String[] child = new String[70];
    public List mlist;

    public Save()
    {
        txtfield = new TextBox("Description:", "", 300, TextField.ANY);
    }

    /**
     * Stores the point under the pointer as absolute map coordinates, using the same
     * offset-plus-pointer sum as Karta.send.
     */
    public void saveit()
    {
        String record = txtfield.getString();
        record = record + "|" + (AllVar.curlocx + AllVar.pointerx) + "|" + (AllVar.curlocy + AllVar.pointery);
        byte[] data = record.getBytes();
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("SavedLocations", true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            AllVar.resetsaved();
            load();
        }catch(RecordStoreException ex) {ex.printStackTrace();close(rs);}
    }

    /**
     * Fills the arrays from index 1, leaving slot 0 unused, in the store's enumeration order,
     * which is unsorted. Every record gets a slot, so the arrays must be large enough for the
     * store.
     */
    public void load()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("SavedLocations", true);
            RecordEnumeration re = rs.enumerateRecords(null,null, false);
            int x=1;
            while(re.hasNextElement())
            {
                AllVar.savedid[x] = re.nextRecordId();
                byte[] raw= new byte[rs.getRecordSize(AllVar.savedid[x])];
                rs.getRecord(AllVar.savedid[x],raw, 0);
                String retrievedString = new String(raw);

                String[] line = AllVar.split(retrievedString,"|");
                // The description may hold '|' itself, so x and y are the last two fields.
                AllVar.savedname[x] = retrievedString.substring(0, retrievedString.lastIndexOf('|', retrievedString.lastIndexOf('|') - 1));
                // Example: "Home|A|1000|900" gives name "Home|A", x 1000 and y 900.
                AllVar.savedx[x] = (int)Double.parseDouble(line[line.length - 2]);
                AllVar.savedy[x] = (int)Double.parseDouble(line[line.length - 1]);
                x++;
            }
        }catch(RecordStoreException ex) {ex.printStackTrace();}
        finally {close(rs);}
    }

    /**
     * Overwrites record id with the current description and the given coordinates, then reloads.
     */
    public void update(int id, int x, int y)
    {
        String record = txtfield.getString();
        record = record + "|" + x + "|" + y;
        byte[] data = record.getBytes();
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("SavedLocations", true);
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
            AllVar.resetsaved();
            load();
        }catch(RecordStoreException ex) {ex.printStackTrace();close(rs);}
    }

    public void delete(int id)
    {

        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("SavedLocations", true);
            rs.deleteRecord(id);
            rs.closeRecordStore();
            AllVar.resetsaved();
            load();
        }catch(RecordStoreException ex) {ex.printStackTrace();close(rs);}
    }

    // Closes a store that a failed step left open; one never opened or already closed is left.
    private void close(RecordStore rs)
    {
        try {if (rs != null) rs.closeRecordStore();} catch(RecordStoreException ex) {}
    }

    /**
     * Deleting every existing record before adding keeps exactly one profile record. The field
     * order here must match the indices 0 to 7 read in loadprof.
     */
    public void saveprof()
    {
        String record = txtfield.getString();
        record = AllVar.curlocx + "|" + AllVar.curlocy + "|" + AllVar.buy + "|"+
                    AllVar.smax + "|" + AllVar.sdel + "|" + AllVar.email + "|"+
                    AllVar.passcode + "|" + AllVar.trial;
        byte[] data = record.getBytes();

        try
        {
            // keep only a single profile record
            RecordStore rs = RecordStore.openRecordStore("last", true);
            RecordEnumeration re = rs.enumerateRecords(null,null, false);
            while(re.hasNextElement())
            {
                int id = re.nextRecordId();
                rs.deleteRecord(id);
            }
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        }
        catch(RecordStoreException ex) {ex.printStackTrace();}
    }

    /**
     * If several records exist, each one overwrites the fields, so the last one enumerated wins.
     */
    public void loadprof()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("last", true);
            RecordEnumeration re = rs.enumerateRecords(null,null, false);
            while(re.hasNextElement())
            {
               byte[] raw= re.nextRecord();
               
                String pref = new String(raw);
                
                String[] line = AllVar.split(pref,"|");
                AllVar.curlocx = (int)Double.parseDouble(line[0]);
                AllVar.curlocy = (int)Double.parseDouble(line[1]);
                AllVar.buy = line[2];
                AllVar.smax = (int)Double.parseDouble(line[3]);
                AllVar.sdel = (int)Double.parseDouble(line[4]);
                AllVar.email = line[5];
                AllVar.passcode = line[6];
                AllVar.trial = (int)Double.parseDouble(line[7]);
            }
            rs.closeRecordStore();
        }catch(RecordStoreException ex) {ex.printStackTrace();}
        // When no profile exists, or one stored 0,0, the offset is set to centre the fixed point
        // 1550,1337 on the screen.
        if(AllVar.curlocx==0 && AllVar.curlocy==0)
        {
            AllVar.curlocx = 1550-AllVar.width/2;
            AllVar.curlocy = 1337-AllVar.height/2;
        }
    }
}
