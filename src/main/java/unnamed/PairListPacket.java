package unnamed;

import java.util.ArrayList;

import jxl.Cell;
import jxl.Range;
import jxl.biff.IntegerHelper;
import jxl.biff.Type;
import jxl.biff.WritableRecordData;

public class PairListPacket extends WritableRecordData {

  public ArrayList entries;

  public PairListPacket(ArrayList entries) {
    super(Type.MERGEDCELLS);
    this.entries = entries;
  }

  // Layout: 2-byte count, then per pair start x, end x, start y, end y (2 bytes each)
  @Override
  public byte[] getData() {
    // Four 2-byte values per pair plus the 2-byte count, so 3 pairs give 26 bytes.
    byte[] result = new byte[entries.size() * 8 + 2];
    int offset = 0;
    int len = entries.size();
    IntegerHelper.getTwoBytes(len, result, offset);
    offset += 2;

    for(int i = 0 ; i < entries.size() ; ++i) {
      // Every entry must be a Range, otherwise the cast throws ClassCastException.
      Range curr = (Range)entries.get(i);
      Cell p1 = curr.getTopLeft();
      Cell p2 = curr.getBottomRight();
      IntegerHelper.getTwoBytes(p1.getRow(), result, offset);
      offset += 2;
      IntegerHelper.getTwoBytes(p2.getRow(), result, offset);
      offset += 2;
      IntegerHelper.getTwoBytes(p1.getColumn(), result, offset);
      offset += 2;
      IntegerHelper.getTwoBytes(p2.getColumn(), result, offset);
      offset += 2;
    }

    return result;
  }

}
