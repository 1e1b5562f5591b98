/*
 * Generic linear search: indexOf returns the first index matching by Objects.equals, so null finds
 * null; a null array gives -1.
 */
package ua.garsarex.remembery.utils;

import java.util.Objects;

public class Utils {

    public static <T> int indexOf(T[] array, T object) {
        int length = array != null ? array.length : 0;

        for(int i = 0; i < length; ++i) {
            T element = array[i];
            if (Objects.equals(element, object)) {
                return i;
            }
        }

        return -1;
    }
}
