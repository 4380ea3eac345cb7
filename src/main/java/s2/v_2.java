package s2;

import c3.k_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

abstract class v_2 extends u_2 {
    /**
     * Collections answer through their own contains; any other iterable is scanned element by
     * element through n.
     */
    public static boolean m(Iterable iterable, Object obj) {
        k_2.e(iterable, "<this>");
        return iterable instanceof Collection ? ((Collection) iterable).contains(obj) : n(iterable, obj) >= 0;
    }

    /**
     * Returns the position of the first matching element, or -1 when nothing matches or the
     * iterable is empty.
     */
    public static final int n(Iterable iterable, Object element) {
        k_2.e(iterable, "<this>");
        if (iterable instanceof List) {
            return ((List) iterable).indexOf(element);
        }
        int index = 0;
        for (Object obj : iterable) {
            int nextIndex = index + 1;
            // The counter turns negative only after wrapping past Integer.MAX_VALUE, so this
            // branch runs only on iterables longer than that.
            if (index < 0) {
                l_2.h();
            }
            if (k_2.a(element, obj)) {
                return index;
            }
            index = nextIndex;
        }
        return -1;
    }

    public static Object o(List list) {
        k_2.e(list, "<this>");
        // Checked first so an empty list fails with a clear message before get is reached.
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(l_2.e(list));
    }

    public static final Collection p(Iterable iterable, Collection destination) {
        k_2.e(iterable, "<this>");
        k_2.e(destination, "destination");
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            destination.add(it.next());
        }
        return destination;
    }

    public static List q(Iterable iterable) {
        k_2.e(iterable, "<this>");
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            // Sizes 0, 1 and larger each take their own path; a single element is read with get(0)
            // on lists so no iterator is created.
            return size != 0 ? size != 1 ? l_2.s(collection) : l_2.b(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next()) : l_2.d();
        }
        return l_2.g(r(iterable));
    }

    public static final List r(Iterable iterable) {
        k_2.e(iterable, "<this>");
        if (iterable instanceof Collection) {
            return l_2.s((Collection) iterable);
        }
        return (List) p(iterable, new ArrayList());
    }

    public static List s(Collection collection) {
        k_2.e(collection, "<this>");
        return new ArrayList(collection);
    }

    public static Set t(Iterable iterable) {
        k_2.e(iterable, "<this>");
        // LinkedHashSet drops duplicates and keeps first-occurrence order, so [b, a, b] gives {b,
        // a}.
        return iterable instanceof Collection ? new LinkedHashSet((Collection) iterable) : (Set) p(iterable, new LinkedHashSet());
    }

    public static Set u(Iterable iterable) {
        k_2.e(iterable, "<this>");
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            return size != 0 ? size != 1 ? (Set) p(iterable, new LinkedHashSet(b0_2.a(collection.size()))) : i0_2.a(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next()) : h0_2.b();
        }
        return j0_2.c((Set) p(iterable, new LinkedHashSet()));
    }

    public static List v(Iterable iterable, Iterable other) {
        k_2.e(iterable, "<this>");
        k_2.e(other, "other");
        Iterator it = iterable.iterator();
        Iterator otherIt = other.iterator();
        ArrayList arrayList = new ArrayList(Math.min(l_2.i(iterable, 10), l_2.i(other, 10)));
        // Stops at the shorter input, so the extra elements of the longer one are dropped; [1, 2,
        // 3] with [x, y] yields two pairs.
        while (it.hasNext() && otherIt.hasNext()) {
            arrayList.add(r2.n_2.a(it.next(), otherIt.next()));
        }
        return arrayList;
    }
}
