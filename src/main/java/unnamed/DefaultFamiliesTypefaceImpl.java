/*
 * Builds a Typeface from one font family by reaching Typeface's non-public
 * createFromFamiliesWithDefault through reflection.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.v4.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultFamiliesTypefaceImpl extends TypefaceCompatApi26Impl {
    public DefaultFamiliesTypefaceImpl() {
    }

    @Override
    public Typeface createFromFamiliesWithDefault(Object family) {
        try {
            Object familyArray = Array.newInstance(mFontFamily, 1);
            Array.set(familyArray, 0, family);
            return (Typeface) mCreateFromFamiliesWithDefault.invoke(null, familyArray, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Method obtainCreateFromFamiliesWithDefaultMethod(Class cls) throws NoSuchMethodException {
        Method family = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", Array.newInstance(cls, 1).getClass(), String.class, Integer.TYPE, Integer.TYPE);
        family.setAccessible(true);
        return family;
    }
}
