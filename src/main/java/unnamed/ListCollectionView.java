/*
 * Exposes an ArraySet through the AbstractCollectionView operations as a key-only collection.
 * Reads go straight to the set's mArray and mSize, and changes are delegated to the set. The
 * map-only operations asMap and setAt throw UnsupportedOperationException.
 */
package unnamed;

import java.util.Map;

public class ListCollectionView extends AbstractCollectionView {
    public final ArraySet backing;

    public ListCollectionView(ArraySet backing) {
        this.backing = backing;
    }

    @Override
    public Object getAt(int index, int position) {
        // position is ignored, because a set has only one column to read.
        return backing.mArray[index];
    }

    @Override
    public Map asMap() {
        throw new UnsupportedOperationException("not a map");
    }

    @Override
    public Object setAt(int index, Object o) {
        throw new UnsupportedOperationException("not a map");
    }

    @Override
    public void add(Object key, Object value) {
        // Only the key is stored; value is dropped.
        backing.add(key);
    }

    @Override
    public void removeAt(int index) {
        backing.removeAt(index);
    }

    @Override
    public void clear() {
        backing.clear();
    }

    @Override
    public int size() {
        return backing.mSize;
    }

    @Override
    public int indexOf(Object object) {
        return backing.indexOf(object);
    }

    @Override
    public int firstIndexOf(Object object) {
        // A set holds no duplicates, so this reuses the same lookup as indexOf.
        return backing.indexOf(object);
    }
}
