// Stand-in for Ably (io.ably:ably-java) PaginatedResult: one page of results.
package io.ably.lib.types;

public class PaginatedResult<T> {
    private final T[] items;

    public PaginatedResult(T[] items) {
        this.items = items;
    }

    public T[] items() {
        return items;
    }
}
