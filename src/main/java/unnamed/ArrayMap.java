/*
 * Stores key/value pairs in two parallel arrays: hashes keeps key hash codes in ascending order,
 * and array holds the keys and values interleaved. Lookups binary search the hashes and then scan
 * the neighbours that share a hash, using equals to find the key. put and removeAt shift entries
 * in place, or move them through allocArrays and freeArrays when the map grows or shrinks. Freed
 * arrays of capacity 4 and 8 are recycled through two static pools guarded by a lock on
 * ArrayPoolLock.class. Each mutator compares count before and after reallocating and throws
 * ConcurrentModificationException if it moved.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public class ArrayMap<K, V> {

    /**
     * The key of entry i sits at slot 2i and its value at slot 2i+1, so this array is twice the
     * length of hashes.
     */
    public Object[] array;
    /**
     * Number of live entries. Slots at or beyond it in either array are unused, and every search
     * and copy is bounded by it.
     */
    public int count;
    /**
     * Kept sorted so indexOf can binary search it. A null key is stored here with hash 0.
     */
    public int[] hashes;

    /**
     * Starts on the shared empty arrays, so the first put allocates capacity 4.
     */
    public ArrayMap() {
        this.hashes = ArrayUtils.EMPTY_INTS;
        this.array = ArrayUtils.EMPTY_OBJECTS;
        this.count = 0;
    }

    public ArrayMap(int capacity) {
        super();

        // Capacity 0 shares the empty arrays, while 4 or 8 may reuse a pooled pair through
        // allocArrays.
        if (capacity == 0) {
            this.hashes = ArrayUtils.EMPTY_INTS;
            this.array = ArrayUtils.EMPTY_OBJECTS;
        } else {
            this.allocArrays(capacity);
        }
        this.count = 0;
    }

    /**
     * For sizes 4 and 8, pops a recycled pair from the matching pool if one is there. The popped
     * Object array carries the next pool node in slot 0 and its own int array in slot 1, and both
     * slots are cleared before use. Any other size, or an empty pool, gets fresh arrays with the
     * object array twice the size.
     */
    public final void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArrayPoolLock.class) {
                if (ArrayMap.sTwiceBaseCache != null) {

                    Object[] objs = sTwiceBaseCache;
                    this.array = objs;
                    sTwiceBaseCache = (Object[]) objs[0];
                    this.hashes = (int[]) objs[1];
                    objs[1] = null;
                    objs[0] = null;
                    sTwiceBaseCacheSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayPoolLock.class) {
                if (sBaseCache != null) {
                    Object[] objs = sBaseCache;
                    this.array = objs;
                    sBaseCache = (Object[]) objs[0];
                    this.hashes = (int[]) objs[1];
                    objs[1] = null;
                    objs[0] = null;
                    sBaseCacheSize--;
                    return;
                }
            }
        }
        this.hashes = new int[size];
        this.array = new Object[size << 1];
    } //end allocArrays

    /**
     * Heads of two singly linked pools: sBaseCache holds capacity-4 pairs and sTwiceBaseCache
     * holds capacity-8 pairs. The size fields count the nodes in each pool.
     */
    public static Object[] sBaseCache;
    public static int sBaseCacheSize;
    public static Object[] sTwiceBaseCache;
    public static int sTwiceBaseCacheSize;

    /**
     * Pushes a pair of length 4 or 8 onto its pool while that pool holds fewer than 10 nodes;
     * other lengths and full pools are simply dropped. Slots 2 through 2*size-1 are nulled so
     * pooled arrays keep no keys or values alive. Callers must stop using the arrays once they are
     * passed here.
     */
    public static void freeArrays(int[] hashes, Object[] array, int size) {
        if (hashes.length == 8) {
            synchronized (ArrayPoolLock.class) {
                if (sTwiceBaseCacheSize < 10) {
                    array[0] = sTwiceBaseCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    sTwiceBaseCache = array;
                    sTwiceBaseCacheSize++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayPoolLock.class) {
                if (sBaseCacheSize < 10) {
                    array[0] = sBaseCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    sBaseCache = array;
                    sBaseCacheSize++;
                }
            }
        }
    }

    /**
     * The arrays are detached and count is zeroed before they go to the pool, so the map never
     * references arrays that may be handed to another map.
     */
    public void clear() {
        if (this.count > 0) {
            int[] hashes = this.hashes;
            Object[] array = this.array;
            int count = this.count;
            this.hashes = ArrayUtils.EMPTY_INTS;
            this.array = ArrayUtils.EMPTY_OBJECTS;
            this.count = 0;
            ArrayMap.freeArrays(hashes, array, count);
        }

        if (this.count > 0) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Reallocates only when capacity is below the request. It then copies the live entries into
     * the new arrays and releases the old ones.
     */
    public void ensureCapacity(int minimumCapacity) {
        int count = this.count;
        if (this.hashes.length < minimumCapacity) {
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            this.allocArrays(minimumCapacity);
            if (this.count > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, count);
                System.arraycopy(oarray, 0, this.array, 0, count << 1);
            }
            ArrayMap.freeArrays(ohashes, oarray, count);
        }
        if (this.count != count) {
            throw new ConcurrentModificationException();
        }
    }

    public boolean containsKey(Object key) {
        return this.indexOf(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return this.indexOfValue(value) >= 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ArrayMap) {
            ArrayMap map = (ArrayMap) object;
            if (this.count != map.count) {
                return false;
            }
            try {
                for (int i = 0; i < this.count; i++) {
                    K key = keyAt(i);
                    V mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key))
                            return false;
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                }
                return true;
            } catch (NullPointerException | ClassCastException unused) {
                return false;
            }
        }
        if (object instanceof Map) {
            Map map = (Map) object;
            if (this.count != map.size()) {
                return false;
            }
            try {
                for (int i = 0; i < this.count; i++) {
                    K key = keyAt(i);
                    V mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key))
                            return false;
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                }
                return true;
            } catch (NullPointerException | ClassCastException unused) {
                return false;
            }
        }
        return false;
    }

    public V get(Object key) {
        int index = this.indexOf(key);
        // A missing key and a key mapped to null both yield null. Use containsKey to tell them
        // apart.
        return (V) (index >= 0 ? this.array[(index << 1) + 1] : null);
    }

    @Override
    public int hashCode() {
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int v = 0;
        int i = 0;
        int i2 = 1;
        int count = this.count;
        while (i < count) {
            Object obj = array[i2];
            i2 += 2;
            v += (obj == null ? 0 : obj.hashCode()) ^ hashes[i];
            i++;
        }
        return v;
    }

    public boolean isEmpty() {
        return this.count <= 0;
    }

    /**
     * If the key exists, replaces its value in place and returns the old one. Otherwise it inserts
     * at the position indexOf encodes, growing first if full, and returns null.
     */
    public V put(K key, V value) {
        int hash;
        int index;
        int n = this.count;
        if (key == null) {
            index = this.indexOfNull();
            hash = 0;
        } else {
            hash = key.hashCode();
            index = this.indexOf(key, hash);
        }
        if (index >= 0) {
            int v = (index << 1) + 1;
            Object[] array = this.array;
            Object v2 = array[v];
            array[v] = value;
            return (V) v2;
        }

        // indexOf returns the complement of the insertion point, and ~ turns it back; for example
        // -4 becomes 3.
        index = ~index;

        if (n >= this.hashes.length) {

            int count;
            // Growth steps: under 4 entries go to capacity 4 and under 8 go to 8. From 8 on,
            // capacity grows by half, so 8 becomes 12 and 12 becomes 18.
            if (n >= ARRAY_SIZE) {
                count = n + (n >> 1);
            } else if (n >= BASE_ARRAY_SIZE) {
                count = ARRAY_SIZE;
            } else {
                count = BASE_ARRAY_SIZE;
            }

            int[] ohashes = this.hashes;
            Object[] oarrays = this.array;
            this.allocArrays(count);

            if (n != this.count) {
                throw new ConcurrentModificationException();
            }

            // The old arrays are copied whole into the larger ones before the old pair goes to
            // freeArrays, which may clear and pool it.
            if (this.hashes.length > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, ohashes.length);
                System.arraycopy(oarrays, 0, this.array, 0, oarrays.length);
            }
            ArrayMap.freeArrays(ohashes, oarrays, n);
        }
        // Opens a gap at index by moving the later hashes and key/value pairs one place right.
        // Appending at the end needs no move.
        if (index < n) {
            System.arraycopy(this.hashes, index, this.hashes, index + 1, n - index);
            System.arraycopy(this.array, index << 1, this.array, index + 1 << 1, this.count - index << 1);
        }
        // A count changed by another thread, or an index outside the arrays, stops the write
        // before it can corrupt the ordering.
        if (n != this.count || index >= this.hashes.length) {
            throw new ConcurrentModificationException();
        }
        this.hashes[index] = hash;
        this.array[index << 1] = key;
        this.array[(index << 1) + 1] = value;
        this.count = n + 1;
        return null;
    } //end put

    public V remove(Object object) {
        int index = indexOf(object);
        if (index >= 0) {
            return removeAt(index);
        }
        return null;
    }

    /**
     * Returns the removed value. Removing the only entry releases both arrays to the pool and
     * falls back to the empty ones.
     */
    public V removeAt(int index) {
        V obj = (V) this.array[(index << 1) + 1];
        int osize = this.count;
        int nsize = 0;
        if (osize <= 1) {
            ArrayMap.freeArrays(this.hashes, this.array, osize);
            this.hashes = ArrayUtils.EMPTY_INTS;
            this.array = ArrayUtils.EMPTY_OBJECTS;
        } else {
            nsize = osize - 1;
            // Keeps the current arrays when capacity is at most 8 or at least a third of it is in
            // use. Otherwise it shrinks: capacity 24 holding 7 entries drops to 8, and capacity 36
            // holding 11 drops to 16.
            if ((this.hashes.length <= 8) || (osize >= this.hashes.length / 3)) {

                if (index < nsize) {
                    System.arraycopy(this.hashes, index + 1, this.hashes, index, nsize - index);
                    System.arraycopy(this.array, index + 1 << 1, this.array, index << 1, nsize - index << 1);
                }
                // Clears the vacated last pair so the map holds no reference to the removed or
                // shifted objects.
                this.array[nsize << 1] = null;
                this.array[(nsize << 1) + 1] = null;

            } else {

                int n;
                if (osize > 8) {
                    n = osize + (osize >> 1);
                } else {
                    n = 8;
                }

                int[] ohashes = this.hashes;
                Object[] oarray = this.array;
                this.allocArrays(n);

                if (osize != this.count) {
                    throw new ConcurrentModificationException();
                }

                // Copies the entries on each side of index into the smaller arrays, closing the
                // gap left by the removed one.
                if (index > 0) {
                    System.arraycopy(ohashes, 0, this.hashes, 0, index);
                    System.arraycopy(oarray, 0, this.array, 0, index << 1);
                }

                if (index < nsize) {
                    System.arraycopy(ohashes, index + 1, this.hashes, index, nsize - index);
                    System.arraycopy(oarray, index + 1 << 1, this.array, index << 1, nsize - index << 1);
                }

            }
        }

        if (osize != this.count) {
            throw new ConcurrentModificationException();
        }

        // count changes only after every check has passed.
        this.count = nsize;

        return obj;
    } //end removeAt

    public int size() {
        return this.count;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // Entries that refer to this map print as "(this Map)", so a map containing itself does
        // not recurse forever.
        StringBuilder sb = new StringBuilder(this.count * 28);
        sb.append('{');
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            K key = keyAt(i);
            if (key != this)
                sb.append(key);
            else
                sb.append("(this Map)");
            sb.append('=');
            V value = valueAt(i);
            if (value != this)
                sb.append(value);
            else
                sb.append("(this Map)");
        }
        sb.append('}');
        return sb.toString();
    }

    public K keyAt(int index) {
        // Reads slot 2*index; callers keep index below count.
        return (K) this.array[index << 1];
    }

    public V valueAt(int index) {
        return (V) this.array[(index << 1) + 1];
    }

    /**
     * Binary search finds some entry with this hash, then the run of equal hashes is scanned
     * forward and backward with equals. On a miss it returns the complement of the position just
     * past that run. For example, hashes [3,5,5,9] and a new key with hash 5 give ~3, so put
     * inserts the key after both 5s.
     */
    public int indexOf(Object key, int hash) {
        int N = this.count;
        if (N == 0) {
            // ~0 is -1, meaning insert at position 0.
            return ~0;
        }
        // binary search on the hashes, then scan the neighbours sharing the same hash
        int index;
        try {
            index = ArrayUtils.binarySearch(this.hashes, N, hash);
        } catch (ArrayIndexOutOfBoundsException ex) {
            // An index error can only come from arrays that change during the search, so it is
            // reported as concurrent modification.
            throw new ConcurrentModificationException();
        }

        if (index < 0) {
            // A negative search result already encodes the insertion point in the form put decodes
            // with ~.
            return index;
        }
        else {
            if (key.equals(this.array[index << 1])) {
                return index;
            }
        }

        int end;
        for (end = index + 1; end < N && this.hashes[end] == hash; end++) {
            if (key.equals(this.array[end << 1])) return end;
        }
        for (int i = index - 1; i >= 0 && this.hashes[i] == hash; i--) {
            if (key.equals(this.array[i << 1])) return i;
        }
        return ~end;
    }

    public int indexOf(Object key) {
        // Null keys take their own path because hashCode and equals cannot be called on null.
        return key == null ? indexOfNull() : indexOf(key, key.hashCode());
    }

    /**
     * Works like indexOf(Object, int) with hash 0 but matches by reference to null. Non-null keys
     * whose hash code is 0 share the run it scans.
     */
    public int indexOfNull() {
        int N = this.count;
        if (N == 0) {
            return -1;
        }
        int index;
        try {
            index = ArrayUtils.binarySearch(this.hashes, N, 0);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new ConcurrentModificationException();
        }
        if (index < 0) {
            return index;
        }
        if (this.array[index << 1] == null) {
            return index;
        }
        int end;
        for (end = index + 1; end < N && this.hashes[end] == 0; end++) {
            if (this.array[end << 1] == null) return end;
        }
        for (int i = index - 1; i >= 0 && this.hashes[i] == 0; i--) {
            if (this.array[i << 1] == null) return i;
        }
        return ~end;

    }

    /**
     * Linear scan of the odd value slots, converting slot i to entry i>>1. null is matched with
     * ==, anything else with equals, and the first match wins; -1 means absent.
     */
    public int indexOfValue(Object value) {
        int n = this.count * 2;
        Object[] array = this.array;
        if (value == null) {
            for (int i = 1; i < n; i += 2) {
                if (array[i] == null) {
                    return i >> 1;
                }
            }
        } else {
            for (int i = 1; i < n; i += 2) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }
            }
        }
        return -1;
    }

    /**
     * These capacities set put's first two growth steps, the pool sizes, and removeAt's shrink
     * floor of 8.
     */
    final static int BASE_ARRAY_SIZE = 4; // minimum array capacity
    final static int ARRAY_SIZE = 8;

}
