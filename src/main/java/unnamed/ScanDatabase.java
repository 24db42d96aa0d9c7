package unnamed;

import android.content.Context;

/**
 * SQLiteOpenHelper of table Lop (the classes: CID, tenlop), database "Lop" version 6. LopDao reads
 * and writes through it; onUpgrade rebuilds the table keeping the columns both schemas share.
 */
public class ScanDatabase extends DatabaseHelper {

    public ScanDatabase(Context context) {
        super(context, "Lop", "Lop (CID INTEGER PRIMARY KEY,tenlop TEXT)");
    }
}
