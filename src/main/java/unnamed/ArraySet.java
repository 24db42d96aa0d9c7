/*
 * Keeps a set of objects in two parallel arrays sorted by hash code and finds members by binary
 * search, not hash buckets. indexOf and indexOfNull return either an element's slot or the slot
 * where it belongs. add and removeAt shift entries so the hash order holds, and allocArrays and
 * freeArrays grow, shrink and recycle the backing arrays. Arrays of capacity 4 and 8 are recycled
 * through two class-wide free lists guarded by a lock on ArraySet.class, so every instance shares
 * that state. The instance's own fields have no locking.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArraySet<E> implements Collection<E>, Set<E> {
    public static final int[] EMPTY_HASHES = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    /**
     * Head of a linked list of freed capacity-4 object arrays: slot 0 of each points to the next
     * cached array and slot 1 holds its matching int[] of hashes.
     */
    public static Object[] mBaseCache;
    /**
     * Number of arrays in that list; freeArrays stops adding at 10.
     */
    public static int mBaseCacheSize;
    /**
     * Same kind of chain for capacity-8 arrays, counted by the next field.
     */
    public static Object[] mTwiceBaseCache;
    public static int mTwiceBaseCacheSize;
    /**
     * Member hash codes in ascending order, parallel to mArray; only the first mSize entries
     * count, and null is stored under hash 0.
     */
    public int[] mHashes;
    public Object[] mArray;
    public int mSize;
    /**
     * Created on the first iterator() call and reused after that.
     */
    public AbstractCollectionView<E, E> mCollections;

    /**
     * Returns key's index, or the bitwise complement of the slot where it would be inserted; key
     * must be non-null. A negative search result is returned unchanged, so add relies on it
     * encoding ~slot. Several members can share a hash, so from the matching slot it scans forward
     * through that run, then backward from the run's end. A miss returns ~end, one past the run.
     * Example: hashes [3,5,5,9] and a new key hashing to 5 stop the forward scan at end 3, check
     * slots 2 and 1, and return ~3 = -4.
     */
    public final int indexOf(Object key, int hash) {
        int N = mSize;
        if (N == 0) {
            // An empty set gives -1, which is ~0: insert at the front.
            return -1;
        }
        int index = ArrayUtils.binarySearch(mHashes, N, hash);
        if (index < 0 || key.equals(mArray[index])) {
            return index;
        }
        int end = index + 1;
        while (true) {
            if (end < N && mHashes[end] == hash) {
                if (key.equals(mArray[end])) {
                    return end;
                }
                end++;
            } else {
                int i = end - 1;
                while (true) {
                    index = i;
                    if (index < 0 || mHashes[index] != hash) {
                        break;
                    }
                    if (key.equals(mArray[index])) {
                        return index;
                    }
                    i = index - 1;
                }
                return ~end;
            }
        }
    }

    /**
     * Same search as indexOf(Object,int) but for null, which is stored under hash 0 and matched by
     * identity because equals cannot be called on it.
     */
    public final int indexOfNull() {
        int N = mSize;
        if (N == 0) {
            return -1;
        }
        int index = ArrayUtils.binarySearch(mHashes, N, 0);
        if (index < 0 || mArray[index] == null) {
            return index;
        }
        int end = index + 1;
        while (true) {
            if (end < N && mHashes[end] == 0) {
                if (mArray[end] == null) {
                    return end;
                }
                end++;
            } else {
                int i = end - 1;
                while (true) {
                    index = i;
                    if (index < 0 || mHashes[index] != 0) {
                        break;
                    }
                    if (mArray[index] == null) {
                        return index;
                    }
                    i = index - 1;
                }
                return ~end;
            }
        }
    }

    /**
     * Points mHashes and mArray at arrays of the given capacity. For 4 or 8 it first pops a
     * recycled pair from the matching class-wide list and clears slots 0 and 1, which held the
     * list link and the hashes. Any other size, or an empty list, allocates fresh arrays. Callers
     * copy existing entries in afterwards.
     */
    public final void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArraySet.class) {
                if (mTwiceBaseCache != null) {
                    Object[] array = mTwiceBaseCache;
                    mArray = array;
                    mTwiceBaseCache = (Object[]) array[0];
                    mHashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    mTwiceBaseCacheSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArraySet.class) {
                if (mBaseCache != null) {
                    Object[] array2 = mBaseCache;
                    mArray = array2;
                    mBaseCache = (Object[]) array2[0];
                    mHashes = (int[]) array2[1];
                    array2[1] = null;
                    array2[0] = null;
                    mBaseCacheSize--;
                    return;
                }
            }
        }
        mHashes = new int[size];
        mArray = new Object[size];
    }

    /**
     * Offers a backing pair to the class-wide lists once it is no longer used. Only pairs whose
     * hash array has length 4 or 8 are kept, at most 10 per list; others are left to the garbage
     * collector. The object array itself becomes the list node: slots 2 to size-1 are nulled to
     * drop member references, and slots 0 and 1 take the link and the hashes.
     */
    public static void freeArrays(int[] hashes, Object[] array, int size) {
        if (hashes.length == 8) {
            synchronized (ArraySet.class) {
                if (mTwiceBaseCacheSize < 10) {
                    array[0] = mTwiceBaseCache;
                    array[1] = hashes;
                    for (int i = size - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    mTwiceBaseCache = array;
                    mTwiceBaseCacheSize++;
                }
            }
            return;
        }
        if (hashes.length == 4) {
            synchronized (ArraySet.class) {
                if (mBaseCacheSize < 10) {
                    array[0] = mBaseCache;
                    array[1] = hashes;
                    for (int i2 = size - 1; i2 >= 2; i2--) {
                        array[i2] = null;
                    }
                    mBaseCache = array;
                    mBaseCacheSize++;
                }
            }
        }
    }

    /**
     * Starts on the shared zero-length arrays, so nothing is allocated until the first add.
     */
    public ArraySet() {
        mHashes = EMPTY_HASHES;
        mArray = EMPTY_OBJECTS;
        mSize = 0;
    }

    /**
     * Returns false if the value is already present. When the arrays are full they grow to 4 while
     * there are fewer than 4 members, to 8 while there are fewer than 8, and then by half again (8
     * -> 12, 12 -> 18). The tail is then shifted right by one, and the hash and value are written
     * at the slot decoded from ~index.
     */
    @Override
    public boolean add(E value) {
        int hash;
        int index;
        if (value == null) {
            hash = 0;
            index = indexOfNull();
        } else {
            hash = value.hashCode();
            index = indexOf(value, hash);
        }
        if (index >= 0) {
            return false;
        }
        int index2 = ~index;
        if (mSize >= mHashes.length) {
            int n = 4;
            if (mSize >= 8) {
                n = mSize + (mSize >> 1);
            } else if (mSize >= 4) {
                n = 8;
            }
            int[] ohashes = mHashes;
            Object[] oarray = mArray;
            allocArrays(n);
            if (mHashes.length > 0) {
                System.arraycopy(ohashes, 0, mHashes, 0, ohashes.length);
                System.arraycopy(oarray, 0, mArray, 0, oarray.length);
            }
            // The old pair is cached only if its length is 4 or 8.
            freeArrays(ohashes, oarray, mSize);
        }
        if (index2 < mSize) {
            System.arraycopy(mHashes, index2, mHashes, index2 + 1, mSize - index2);
            System.arraycopy(mArray, index2, mArray, index2 + 1, mSize - index2);
        }
        mHashes[index2] = hash;
        mArray[index2] = value;
        mSize++;
        return true;
    }

    /**
     * Grows once to the combined size so the adds below never reallocate; duplicates make this an
     * overestimate. Returns true if any element was new.
     */
    @Override
    public boolean addAll(Collection<? extends E> collection) {
        int amount = collection.size() + mSize;
        if (mHashes.length < amount) {
            int[] ohashes = mHashes;
            Object[] oarray = mArray;
            allocArrays(amount);
            if (mSize > 0) {
                System.arraycopy(ohashes, 0, mHashes, 0, mSize);
                System.arraycopy(oarray, 0, mArray, 0, mSize);
            }
            freeArrays(ohashes, oarray, mSize);
        }
        boolean added = false;
        Iterator<? extends E> iterator = collection.iterator();
        while (iterator.hasNext()) {
            added |= add(iterator.next());
        }
        return added;
    }

    /**
     * Removes and returns the element at i, which must be below mSize. A one-element set frees its
     * arrays and falls back to the shared empty ones. If capacity is above 8 and under a third of
     * the slots are used, the entries move to new arrays of 8, or 1.5 times the old size, skipping
     * slot i; e.g. capacity 30 holding 9 drops to 13. Otherwise the later entries shift left in
     * place, and the vacated last slot is nulled so it keeps no stale reference.
     */
    public E removeAt(int i) {
        E obj = (E) mArray[i];
        int i2 = mSize;
        if (i2 <= 1) {
            freeArrays(mHashes, mArray, i2);
            mHashes = EMPTY_HASHES;
            mArray = EMPTY_OBJECTS;
            mSize = 0;
        } else if (mHashes.length <= 8 || i2 >= mHashes.length / 3) {
            mSize--;
            if (i < mSize) {
                System.arraycopy(mHashes, i + 1, mHashes, i, mSize - i);
                System.arraycopy(mArray, i + 1, mArray, i, mSize - i);
            }
            mArray[mSize] = null;
        } else {
            int n = i2 > 8 ? i2 + (i2 >> 1) : 8;
            int[] ohashes = mHashes;
            Object[] oarray = mArray;
            allocArrays(n);
            mSize--;
            if (i > 0) {
                System.arraycopy(ohashes, 0, mHashes, 0, i);
                System.arraycopy(oarray, 0, mArray, 0, i);
            }
            if (i < mSize) {
                System.arraycopy(ohashes, i + 1, mHashes, i, mSize - i);
                System.arraycopy(oarray, i + 1, mArray, i, mSize - i);
            }
        }
        return obj;
    }

    @Override
    public void clear() {
        if (mSize != 0) {
            freeArrays(mHashes, mArray, mSize);
            mHashes = EMPTY_HASHES;
            mArray = EMPTY_OBJECTS;
            mSize = 0;
        }
    }

    @Override
    public boolean contains(Object key) {
        return indexOf(key) >= 0;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal to any Set of the same size that contains every member. A ClassCastException or
     * NullPointerException from the other set's contains counts as not equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Set) {
            Set<?> set = (Set) object;
            if (size() != set.size()) {
                return false;
            }
            try {
                for (int i = 0; i < mSize; i++) {
                    Object mine = mArray[i];
                    if (!set.contains(mine)) {
                        return false;
                    }
                }
                return true;
            } catch (ClassCastException e) {
                return false;
            } catch (NullPointerException e2) {
                return false;
            }
        }
        return false;
    }

    /**
     * Sums the stored hashes, with null adding 0, which matches the element-hash sum that Set
     * specifies.
     */
    @Override
    public int hashCode() {
        int[] hashes = mHashes;
        int result = 0;
        for (int i = 0; i < mSize; i++) {
            result += hashes[i];
        }
        return result;
    }

    public int indexOf(Object key) {
        return key == null ? indexOfNull() : indexOf(key, key.hashCode());
    }

    public boolean isEmpty() {
        return mSize <= 0;
    }

    /**
     * Lazily builds the ListCollectionView and its ValuesCollection on first use, keeps them, and
     * returns that collection's iterator.
     */
    @Override
    public Iterator<E> iterator() {
        if (mCollections == null) {
            mCollections = new ListCollectionView(this);
        }
        AbstractCollectionView<E, E> collections = mCollections;
        if (collections.mValues == null) {
            collections.mValues = collections.new ValuesCollection();
        }
        return collections.mValues.iterator();
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean removed = false;
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            removed |= remove(it.next());
        }
        return removed;
    }

    /**
     * Walks from the end so that removeAt, which shifts later entries left, never skips the next
     * entry to check.
     */
    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean removed = false;
        for (int i = mSize - 1; i >= 0; i--) {
            if (!collection.contains(mArray[i])) {
                removeAt(i);
                removed = true;
            }
        }
        return removed;
    }

    public int size() {
        return mSize;
    }

    @Override
    public Object[] toArray() {
        Object[] result = new Object[mSize];
        System.arraycopy(mArray, 0, result, 0, mSize);
        return result;
    }

    /**
     * Follows the Collection.toArray contract: an array that is too small is replaced by a new one
     * of the same component type, and a larger one gets null just after the last copied member.
     */
    public <T> T[] toArray(T[] array) {
        if (array.length < mSize) {
            array = (T[]) ((Object[]) Array.newInstance(array.getClass().getComponentType(), mSize));
        }
        System.arraycopy(mArray, 0, array, 0, mSize);
        if (array.length > mSize) {
            array[mSize] = null;
        }
        return array;
    }

    /**
     * A member that is this set itself prints as "(this Set)" rather than recursing into toString;
     * the builder is presized at 14 chars per member.
     */
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(mSize * 14);
        buffer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object value = mArray[i];
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Set)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
