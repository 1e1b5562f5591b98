package ua.garsarex.remembery.utils;

import s2.j_2;

public class Utils {

    public static <T> int indexOf(T[] array, T object) {
        int length = array != null ? array.length : 0;

        for(int i = 0; i < length; ++i) {
            T element = array[i];
            if (j_2.a(element, object)) {
                return i;
            }
        }

        return -1;
    }
}
