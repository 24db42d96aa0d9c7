package unnamed;

/**
 * One row of table Lop (a class): CID and tenlop.
 */
public class LopItem {
    public int id;
    public String name;

    public LopItem() {
    }

    public LopItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
