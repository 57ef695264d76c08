/*
 * Holds statically built adapters and factories for JDK types such as primitives, strings,
 * atomics, URLs, URIs, UUIDs, currencies, calendars and locales. The class is abstract and
 * declares only static fields, so it serves as a constant holder rather than being instantiated
 * directly. The fields initialize in declaration order when the class first loads, and each
 * instance is created once and then shared by every caller that reads it.
 */
package app.json.typeadapters;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class TypeAdapters {
    public static final SingleTypeFactory CLASS = new SingleTypeFactory(Class.class, new m6.j_2(new m6.i_2(13), 2), 0);
    public static final SingleTypeFactory BIT_SET = new SingleTypeFactory(BitSet.class, new m6.j_2(new m6.i_2(23), 2), 0);
    public static final m6.i_2 BOOLEAN_AS_STRING = new m6.i_2(25);
    /**
     * Each PairTypeAdapterFactory hands the same adapter to the primitive and to its wrapper, so
     * boolean and Boolean share one instance.
     */
    public static final PairTypeAdapterFactory BOOLEAN_FACTORY = new PairTypeAdapterFactory(Boolean.TYPE, Boolean.class, new m6.i_2(24));
    public static final PairTypeAdapterFactory BYTE_FACTORY = new PairTypeAdapterFactory(Byte.TYPE, Byte.class, new m6.i_2(26));
    public static final PairTypeAdapterFactory SHORT_FACTORY = new PairTypeAdapterFactory(Short.TYPE, Short.class, new m6.i_2(27));
    public static final PairTypeAdapterFactory INTEGER_FACTORY = new PairTypeAdapterFactory(Integer.TYPE, Integer.class, new m6.i_2(28));
    /**
     * Kind 1 selects AtomicTypeAdapter's AtomicInteger branch, matching the registered class.
     * Swapping kinds with ATOMIC_BOOLEAN would make reads build the wrong type and writes fail
     * their cast.
     */
    public static final SingleTypeFactory ATOMIC_INTEGER = new SingleTypeFactory(AtomicInteger.class, new m6.j_2(new AtomicTypeAdapter(1), 2), 0);
    public static final SingleTypeFactory ATOMIC_BOOLEAN = new SingleTypeFactory(AtomicBoolean.class, new m6.j_2(new AtomicTypeAdapter(0), 2), 0);
    public static final SingleTypeFactory ATOMIC_INTEGER_ARRAY = new SingleTypeFactory(AtomicIntegerArray.class, new m6.j_2(new m6.i_2(3), 2), 0);
    public static final m6.i_2 NUMBER = new m6.i_2(4);
    public static final PairTypeAdapterFactory CHARACTER_FACTORY = new PairTypeAdapterFactory(Character.TYPE, Character.class, new m6.i_2(7));
    public static final m6.i_2 STRING_BUILDER_ADAPTER = new m6.i_2(9);
    public static final m6.i_2 STRING_ADAPTER_HELPER = new m6.i_2(10);
    public static final m6.i_2 STRING_BUFFER_ADAPTER = new m6.i_2(11);
    public static final SingleTypeFactory STRING = new SingleTypeFactory(String.class, new m6.i_2(8), 0);
    public static final SingleTypeFactory STRING_BUILDER = new SingleTypeFactory(StringBuilder.class, new m6.i_2(12), 0);
    public static final SingleTypeFactory STRING_BUFFER = new SingleTypeFactory(StringBuffer.class, new m6.i_2(14), 0);
    public static final SingleTypeFactory URL = new SingleTypeFactory(URL.class, new m6.i_2(15), 0);
    public static final SingleTypeFactory URI = new SingleTypeFactory(URI.class, new m6.i_2(16), 0);
    public static final SingleTypeFactory INET_ADDRESS = new SingleTypeFactory(InetAddress.class, new m6.i_2(17), 1);
    public static final SingleTypeFactory UUID = new SingleTypeFactory(UUID.class, new m6.i_2(18), 0);
    public static final SingleTypeFactory CURRENCY = new SingleTypeFactory(Currency.class, new m6.j_2(new m6.i_2(19), 2), 0);
    public static final HierarchyTypeFactory CALENDAR = new HierarchyTypeFactory(new m6.i_2(20), 2);
    public static final SingleTypeFactory LOCALE = new SingleTypeFactory(Locale.class, new m6.i_2(21), 0);
    public static final m6.i_2 ENUM_ADAPTER = new m6.i_2(22);
    /**
     * ENUM_ADAPTER must stay declared above this line. Static fields initialize in textual order,
     * so moving it below would hand this factory null.
     */
    public static final SingleTypeFactory ENUM_FACTORY = new SingleTypeFactory(m6.o.class, ENUM_ADAPTER, 1);
    public static final JsonElementFactory JSON_ELEMENT_FACTORY = new JsonElementFactory(2);
}
