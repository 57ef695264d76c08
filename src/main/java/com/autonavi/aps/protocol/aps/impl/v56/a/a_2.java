/*
 * Defines a set of message classes that each write their own fields, in ascending field-number
 * order, to the writer passed to a. Int and long fields are skipped when zero and object fields
 * when null. Strings and byte arrays go out only when common.e.a_2.b accepts them. A list field
 * emits one entry per element, all under the same number. The outer class holds the others as
 * nested fields and lists, so one call on it passes every present part to the writer in a fixed
 * order.
 */
package com.autonavi.aps.protocol.aps.impl.v56.a;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists start empty and h starts as an empty array, so writing them needs no null checks
 * unless they are reassigned. e_2 and d_2 also name package classes, which appear in extends and
 * the writer parameter; unqualified, those names mean the nested classes below.
 */
public class a_2 extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
    public a_3 a;
    public h e;
    public g f;
    public f_2 g;
    public List<e_2> b = new ArrayList<>();
    public List<i_2> c = new ArrayList<>();
    public List<c_2> d = new ArrayList<>();
    public byte[] h = new byte[0];

    @Override
    public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
        if (a != null) {
            writer.a(1, a);
        }
        for (int index = 0; index < b.size(); index++) {
            writer.a(2, b.get(index));
        }
        for (int index = 0; index < c.size(); index++) {
            writer.a(3, c.get(index));
        }
        for (int index = 0; index < d.size(); index++) {
            writer.a(4, d.get(index));
        }
        if (e != null) {
            writer.a(5, e);
        }
        if (f != null) {
            writer.a(6, f);
        }
        if (g != null) {
            writer.a(7, g);
        }
        // Uses the same acceptance check applied to every string and byte-array field in this
        // file.
        if (com.autonavi.aps.protocol.aps.common.e.a_2.b(h)) {
            writer.a(15, h);
        }
    }

    /**
     * Five ints at fields 1 to 5, each written with c only when non-zero, so zero fields produce
     * no output.
     */
    public static class d_2 extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
        public int a;
        public int b;
        public int c;
        public int d;
        public int e;

        @Override
        public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
            if (a != 0) {
                writer.c(1, a);
            }
            if (b != 0) {
                writer.c(2, b);
            }
            if (c != 0) {
                writer.c(3, c);
            }
            if (d != 0) {
                writer.c(4, d);
            }
            if (e != 0) {
                writer.c(5, e);
            }
        }
    }

    /**
     * Same layout as d_2; g's lists at fields 5 and 6 hold this type.
     */
    public static class b_2 extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
        public int a;
        public int b;
        public int c;
        public int d;
        public int e;

        @Override
        public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
            if (a != 0) {
                writer.c(1, a);
            }
            if (b != 0) {
                writer.c(2, b);
            }
            if (c != 0) {
                writer.c(3, c);
            }
            if (d != 0) {
                writer.c(4, d);
            }
            if (e != 0) {
                writer.c(5, e);
            }
        }
    }

    /**
     * Thirteen strings at fields 1 to 13, each written only when common.e.a_2.b accepts it.
     */
    public static class f_2 extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
        public String a;
        public String b;
        public String c;
        public String d;
        public String e;
        public String f;
        public String g;
        public String h;
        public String i;
        public String j;
        public String k;
        public String l;
        public String m;

        @Override
        public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(a)) {
                writer.a(1, a);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(b)) {
                writer.a(2, b);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(c)) {
                writer.a(3, c);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(d)) {
                writer.a(4, d);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(e)) {
                writer.a(5, e);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(f)) {
                writer.a(6, f);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(g)) {
                writer.a(7, g);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(h)) {
                writer.a(8, h);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(i)) {
                writer.a(9, i);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(j)) {
                writer.a(10, j);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(k)) {
                writer.a(11, k);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(l)) {
                writer.a(12, l);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(m)) {
                writer.a(13, m);
            }
        }
    }

    /**
     * Fields 1 to 3 are the byte arrays, 4 holds each e_2, and 5 and 6 hold the two b_2 lists, so
     * moving a b_2 from e to f changes its field number.
     */
    public static class g extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
        public byte[] a = new byte[0];
        public byte[] b = new byte[0];
        public byte[] c = new byte[0];
        public List<e_2> d = new ArrayList<>();
        public List<b_2> e = new ArrayList<>();
        public List<b_2> f = new ArrayList<>();

        @Override
        public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(a)) {
                writer.a(1, a);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(b)) {
                writer.a(2, b);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(c)) {
                writer.a(3, c);
            }
            for (int index = 0; index < d.size(); index++) {
                writer.a(4, d.get(index));
            }
            for (int index = 0; index < e.size(); index++) {
                writer.a(5, e.get(index));
            }
            for (int index = 0; index < f.size(); index++) {
                writer.a(6, f.get(index));
            }
        }
    }

    /**
     * Four ints at fields 1 to 4, each skipped when zero.
     */
    public static class h extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
        public int a;
        public int b;
        public int c;
        public int d;

        @Override
        public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
            if (a != 0) {
                writer.c(1, a);
            }
            if (b != 0) {
                writer.c(2, b);
            }
            if (c != 0) {
                writer.c(3, c);
            }
            if (d != 0) {
                writer.c(4, d);
            }
        }
    }

    /**
     * The writer call depends on the field type: the long at 1 goes through a, and the bytes at 2
     * and the string at 8 through a after the acceptance check. Field 5 goes through e, while the
     * other ints use c.
     */
    public static class c_2 extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
        public long a;
        public byte[] b;
        public int c;
        public int d;
        public int e;
        public int f;
        public int g;
        public String h;
        public int i;
        public int j;
        public int k;
        public int l;

        @Override
        public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
            if (a != 0L) {
                writer.a(1, a);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(b)) {
                writer.a(2, b);
            }
            if (c != 0) {
                writer.c(3, c);
            }
            if (d != 0) {
                writer.c(4, d);
            }
            if (e != 0) {
                writer.e(5, e);
            }
            if (f != 0) {
                writer.c(6, f);
            }
            if (g != 0) {
                writer.c(7, g);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(h)) {
                writer.a(8, h);
            }
            if (i != 0) {
                writer.c(9, i);
            }
            if (j != 0) {
                writer.c(10, j);
            }
            if (k != 0) {
                writer.c(11, k);
            }
            if (l != 0) {
                writer.c(12, l);
            }
        }
    }

    public static class i_2 extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
        /**
         * The numbers jump from 5 to 15 for f. Field 2 goes through e, while fields 4, 5 and 15
         * use c.
         */
        public long a;
        public int b;
        public String c;
        public int d;
        public int e;
        public int f;

        @Override
        public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
            if (a != 0L) {
                writer.a(1, a);
            }
            if (b != 0) {
                writer.e(2, b);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(c)) {
                writer.a(3, c);
            }
            if (d != 0) {
                writer.c(4, d);
            }
            if (e != 0) {
                writer.c(5, e);
            }
            if (f != 0) {
                writer.c(15, f);
            }
        }
    }

    /**
     * Besides the 65535 mapping below, the long at 4 goes through a and field 5 through e. The
     * nested d_2 at 10 is skipped when null, and k uses field 15.
     */
    public static class e_2 extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
        public int a;
        public int b;
        public int c;
        public long d;
        public int e;
        public int f;
        public int g;
        public int h;
        public int i;
        public d_2 j;
        public int k;

        @Override
        public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
            // Integer.MAX_VALUE is written as 65535.
            if (a != 0) {
                writer.c(1, a == Integer.MAX_VALUE ? 65535 : a);
            }
            if (b != 0) {
                writer.c(2, b == Integer.MAX_VALUE ? 65535 : b);
            }
            if (c != 0) {
                // The test here is written the other way round but maps the same: 70000 goes out
                // unchanged, and Integer.MAX_VALUE goes out as 65535.
                writer.c(3, c != Integer.MAX_VALUE ? c : 65535);
            }
            if (d != 0L) {
                writer.a(4, d);
            }
            if (e != 0) {
                writer.e(5, e);
            }
            if (f != 0) {
                writer.c(6, f);
            }
            if (g != 0) {
                writer.c(7, g);
            }
            if (h != 0) {
                writer.c(8, h);
            }
            if (i != 0) {
                writer.c(9, i);
            }
            if (j != null) {
                writer.a(10, j);
            }
            if (k != 0) {
                writer.c(15, k);
            }
        }
    }

    /**
     * Ints at fields 1 to 3 and 6 to 10 go through c, longs at 4 and 5 through a, and strings at
     * 11 to 15 after the acceptance check. Unlike the other messages, this one uses every number
     * from 1 to 15.
     */
    public static class a_3 extends com.autonavi.aps.protocol.aps.impl.v56.a.d_2 {
        public int a;
        public int b;
        public int c;
        public long d;
        public long e;
        public int f;
        public int g;
        public int h;
        public int i;
        public int j;
        public String k;
        public String l;
        public String m;
        public String n;
        public String o;

        @Override
        public void a(com.autonavi.aps.protocol.aps.impl.v56.a.e_2 writer) {
            if (a != 0) {
                writer.c(1, a);
            }
            if (b != 0) {
                writer.c(2, b);
            }
            if (c != 0) {
                writer.c(3, c);
            }
            if (d != 0L) {
                writer.a(4, d);
            }
            if (e != 0L) {
                writer.a(5, e);
            }
            if (f != 0) {
                writer.c(6, f);
            }
            if (g != 0) {
                writer.c(7, g);
            }
            if (h != 0) {
                writer.c(8, h);
            }
            if (i != 0) {
                writer.c(9, i);
            }
            if (j != 0) {
                writer.c(10, j);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(k)) {
                writer.a(11, k);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(l)) {
                writer.a(12, l);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(m)) {
                writer.a(13, m);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(n)) {
                writer.a(14, n);
            }
            if (com.autonavi.aps.protocol.aps.common.e.a_2.b(o)) {
                writer.a(15, o);
            }
        }
    }
}
