/*
 * Wraps part of a byte array as a fixed-size List<Byte> view whose reads and writes go straight to
 * that array, and converts collections of numbers back into byte arrays. The view's search methods
 * delegate to the static range scanners. Those scanners return absolute array indexes, which the
 * view shifts back by its start offset. toArray takes a direct copy path when handed one of these
 * views and otherwise boxes and narrows each element. Since AbstractList's add and remove are not
 * overridden, the view's size cannot change.
 */
package com.google.common.primitives;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class Bytes {

    // List view over the range [start, end) of a byte array
    private static class ByteArrayAsList extends AbstractList<Byte> implements Serializable, RandomAccess {
        private static final long serialVersionUID = 0;
        /**
         * Backing array shared with whoever built the view: the constructor stores the reference,
         * so writes through set and writes by others to the array are seen by both.
         */
        final byte[] array;
        final int end;
        final int start;

        /**
         * No bounds checks happen here, so callers must pass 0 <= start <= end <= array.length;
         * subList keeps this by validating against size() before adding the offset.
         */
        ByteArrayAsList(byte[] array, int start, int end) {
            this.array = array;
            this.start = start;
            this.end = end;
        }

        @Override
        public int size() {
            return this.end - this.start;
        }

        @Override
        public Byte get(int index) {
            // The index is view-relative and is checked against size() before being shifted by
            // start, so an index at or past the view's end throws instead of reading outside the
            // range.
            Preconditions.checkElementIndex(index, size());
            return Byte.valueOf(this.array[this.start + index]);
        }

        @Override
        public boolean contains(Object target) {
            return (target instanceof Byte) && Bytes.indexOf(this.array, ((Byte) target).byteValue(), this.start, this.end) != -1;
        }

        @Override
        public int indexOf(Object target) {
            if (target instanceof Byte) {
                // The scan returns an absolute array index, and subtracting start makes it
                // view-relative; for example, start 3 and a match at array index 5 give 2.
                int i = Bytes.indexOf(this.array, ((Byte) target).byteValue(), this.start, this.end);
                if (i >= 0) {
                    return i - this.start;
                }
            }
            return -1;
        }

        @Override
        public int lastIndexOf(Object target) {
            if (target instanceof Byte) {
                int i = Bytes.lastIndexOf(this.array, ((Byte) target).byteValue(), this.start, this.end);
                if (i >= 0) {
                    return i - this.start;
                }
            }
            return -1;
        }

        @Override
        public Byte set(int index, Byte element) {
            Preconditions.checkElementIndex(index, size());
            byte oldValue = this.array[this.start + index];
            // Null is rejected before the write, so a failed set leaves the array unchanged.
            this.array[this.start + index] = Preconditions.checkNotNull(element).byteValue();
            return Byte.valueOf(oldValue);
        }

        @Override
        public List<Byte> subList(int fromIndex, int toIndex) {
            Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
            // Empty ranges become Collections.emptyList rather than a view, so every view built
            // here holds at least one element, which isEmpty and toString rely on.
            if (fromIndex == toIndex) {
                return Collections.emptyList();
            }
            // The new view shares the same array, with both bounds offset by this view's start.
            return new ByteArrayAsList(this.array, this.start + fromIndex, this.start + toIndex);
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            // Two views are compared byte by byte without boxing; any other object falls back to
            // AbstractList's element-by-element comparison.
            if (object instanceof ByteArrayAsList) {
                ByteArrayAsList that = (ByteArrayAsList) object;
                int size = size();
                if (that.size() != size) {
                    return false;
                }
                for (int i = 0; i < size; i++) {
                    if (this.array[this.start + i] != that.array[that.start + i]) {
                        return false;
                    }
                }
                return true;
            }
            return super.equals(object);
        }

        @Override
        public int hashCode() {
            int result = 1;
            for (int i = this.start; i < this.end; i++) {
                // Bytes.hashCode returns the byte itself, the same as Byte.hashCode, so this
                // matches the List hash contract: for [1, 2] it is 1*31+1 = 32, then 32*31+2 =
                // 994.
                result = (result * 31) + Bytes.hashCode(this.array[i]);
            }
            return result;
        }

        @Override
        public String toString() {
            // Five characters per element is only a capacity estimate; bytes print as signed ints,
            // so 0xFF prints as -1.
            StringBuilder builder = new StringBuilder(size() * 5);
            // The first element is written before the loop so that separators go only between
            // elements; this needs at least one element in the range.
            builder.append('[').append((int) this.array[this.start]);
            for (int i = this.start + 1; i < this.end; i++) {
                builder.append(", ").append((int) this.array[i]);
            }
            builder.append(']');
            return builder.toString();
        }

        byte[] toByteArray() {
            int size = size();
            byte[] result = new byte[size];
            // Only [start, end) is copied, so the returned array is independent of the backing
            // array.
            System.arraycopy(this.array, this.start, result, 0, size);
            return result;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * A linear scan over [start, end) that returns the absolute array index of the first match, or
     * -1 when there is none.
     */
    private static int indexOf(byte[] array, byte target, int start, int end) {
        for (int i = start; i < end; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    private static int lastIndexOf(byte[] array, byte target, int start, int end) {
        for (int i = end - 1; i >= start; i--) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A view is copied straight from its range. Any other collection is boxed through toArray, and
     * each Number is narrowed with byteValue, so Integer 300 becomes 44. A null element throws.
     */
    public static byte[] toArray(Collection<? extends Number> collection) {
        if (collection instanceof ByteArrayAsList) {
            return ((ByteArrayAsList) collection).toByteArray();
        }
        Object[] boxedArray = collection.toArray();
        int len = boxedArray.length;
        byte[] array = new byte[len];
        for (int i = 0; i < len; i++) {
            array[i] = ((Number) Preconditions.checkNotNull(boxedArray[i])).byteValue();
        }
        return array;
    }

    public static int hashCode(byte value) {
        return value;
    }
}
