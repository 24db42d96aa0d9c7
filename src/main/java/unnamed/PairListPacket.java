package unnamed;

import java.util.ArrayList;

public class PairListPacket extends Packet {

  public ArrayList entries;

  public PairListPacket(ArrayList entries) {
    super(Opcode.G0);
    this.entries = entries;
  }

  // Layout: 2-byte count, then per pair start x, end x, start y, end y (2 bytes each)
  @Override
  public byte[] encode() {
    // Four 2-byte values per pair plus the 2-byte count, so 3 pairs give 26 bytes.
    byte[] result = new byte[entries.size() * 8 + 2];
    int offset = 0;
    int len = entries.size();
    LicenseChecker.writeShort(len, result, offset);
    offset += 2;

    for(int i = 0 ; i < entries.size() ; ++i) {
      // Every entry must be a SegmentPair, otherwise the cast throws ClassCastException.
      SegmentPair curr = (SegmentPair)entries.get(i);
      Point2 p1 = curr.getStart();
      Point2 p2 = curr.getEnd();
      LicenseChecker.writeShort(p1.getX(), result, offset);
      offset += 2;
      LicenseChecker.writeShort(p2.getX(), result, offset);
      offset += 2;
      LicenseChecker.writeShort(p1.getY(), result, offset);
      offset += 2;
      LicenseChecker.writeShort(p2.getY(), result, offset);
      offset += 2;
    }

    return result;
  }

}
