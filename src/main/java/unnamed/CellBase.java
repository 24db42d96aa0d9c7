/*
 * Base for cell records that decodes row, column and format index from the record's first six
 * bytes. It resolves the cell's format lazily through the shared formatting records.
 */
package unnamed;

public abstract class CellBase extends RecordBase implements Point2, CellRecord {
    public static Logger log = Logger.getLogger(CellBase.class);
    public CellFormat cellFormat;
    public CellFeatures features;
    public int rowIndex;
    public int colIndex;
    public int formatIndex;
    public SheetData owner;
    public FormattingRecords formats;
    public boolean formatLoaded;

    public CellBase(RawRecord t, FormattingRecords fr, SheetData si) {
        super(t);
        byte[] data = getRecord().getData();
        // Each field combines two bytes: bytes 0–1 give the row, 2–3 the column and 4–5 the format
        // index.
        this.rowIndex = ByteUtil.getInt(data[0], data[1]);
        this.colIndex = ByteUtil.getInt(data[2], data[3]);
        this.formatIndex = ByteUtil.getInt(data[4], data[5]);
        this.owner = si;
        this.formats = fr;
        this.formatLoaded = false;
    }

    @Override
    public void setFeatures(CellFeatures cellFeatures) {
        // Existing features are replaced, not merged; the warning only logs.
        if (this.features != null) {
            log.warn("current cell features not null - overwriting");
        }
        this.features = cellFeatures;
    }

    @Override
    public CellFeatures getFeatures() {
        return this.features;
    }

    @Override
    public FormatInfo getCellFormat() {
        // Looks up the format once; formatLoaded is set even when the lookup yields null, so a
        // null result is cached too.
        if (!this.formatLoaded) {
            this.cellFormat = this.formats.getFormat(this.formatIndex);
            this.formatLoaded = true;
        }
        return this.cellFormat;
    }

    @Override
    public final int getRow() {
        return this.rowIndex;
    }

    @Override
    public final int getColumn() {
        return this.colIndex;
    }
}
