package kotlin.collections;

import java.util.List;

/**
 * Static entry points that forward to ArraysKt___ArraysKt and ArraysKt___ArraysJvmKt.
 */
public final class ArraysKt extends ArraysKt___ArraysKt {

    public static <T> boolean contains(T[] $receiver, T element) {
        return ArraysKt___ArraysKt.contains($receiver, element);
    }

    public static char single(char[] $receiver) {
        return ArraysKt___ArraysKt.single($receiver);
    }

    public static <T> T singleOrNull(T[] $receiver) {
        return ArraysKt___ArraysKt.singleOrNull($receiver);
    }

    public static <T> List<T> asList(T[] $receiver) {
        return ArraysKt___ArraysJvmKt.asList($receiver);
    }

    /**
     * Returns the destination array, so calls can be chained.
     */
    public static byte[] copyInto(byte[] $receiver, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        ArraysKt___ArraysJvmKt.copyInto($receiver, destination, destinationOffset, startIndex, endIndex);
        return destination;
    }
}
