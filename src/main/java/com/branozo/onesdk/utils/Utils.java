/*
 * Tells whether a class of that name can be loaded; Class.forName also initializes the class when
 * it is found.
 */
package com.branozo.onesdk.utils;

public class Utils {
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
