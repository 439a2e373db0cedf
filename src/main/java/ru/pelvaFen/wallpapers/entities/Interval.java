package ru.pelvaFen.wallpapers.entities;

/**
 * An interval of the settings' seek bars: a count of units, the unit given by value
 * (0 minutes, 1 hours, 2 days, 3 seconds).
 */
public class Interval {
    private final int count;
    private final int value;

    public Interval(int count, int value) {
        this.count = count;
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public int getValue() {
        return value;
    }

    /** The interval in milliseconds; an unknown unit counts as minutes. */
    public long toMillis() {
        long unit = value == 1 ? 3_600_000L : value == 2 ? 86_400_000L : value == 3 ? 1000L : 60_000L;
        // The long unit keeps the product from overflowing int. For example, 3 hours gives 3 ×
        // 3,600,000 = 10,800,000 ms.
        return count * unit;
    }
}
