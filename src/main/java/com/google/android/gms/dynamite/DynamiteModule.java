/*
 * Declares a final class with only static final fields, each assigned once when the class loads.
 */
package com.google.android.gms.dynamite;

import java.util.HashMap;

public final class DynamiteModule {

    /**
     * The map is empty at class load, and its contents can still change because only the reference
     * is final.
     */
    private static final HashMap f = new HashMap();
    private static final i g = new a();
    private static final i h = new b_2();

    public static final h a = new c();
    public static final h b = new d();
    public static final h c = new e();
    public static final h d = new f();
    public static final h e = new g();
}
