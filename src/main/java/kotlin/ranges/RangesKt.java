package kotlin.ranges;

/**
 * Static entry points that forward each call to RangesKt___RangesKt.
 */
public final class RangesKt extends RangesKt___RangesKt {

    public static int coerceAtLeast(int $receiver, int minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast($receiver, minimumValue);
    }

    public static int coerceAtMost(int $receiver, int maximumValue) {
        return RangesKt___RangesKt.coerceAtMost($receiver, maximumValue);
    }

    public static int coerceIn(int $receiver, int minimumValue, int maximumValue) {
        return RangesKt___RangesKt.coerceIn($receiver, minimumValue, maximumValue);
    }

    public static boolean intRangeContains(ClosedRange<Integer> closedRange, double value) {
        return RangesKt___RangesKt.intRangeContains(closedRange, value);
    }

    public static IntProgression downTo(int $receiver, int to) {
        return RangesKt___RangesKt.downTo($receiver, to);
    }

    public static IntRange until(int $receiver, int to) {
        return RangesKt___RangesKt.until($receiver, to);
    }
}
