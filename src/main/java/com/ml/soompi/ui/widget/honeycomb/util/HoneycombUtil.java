/*
 * Row and index arithmetic for a honeycomb grid whose rows alternate between majorColumnCount and
 * minorColumnCount items, starting with a major row. The extension's getLayoutPosition shifts the
 * math. With 0, item 0 sits alone in row 0, so honeycomb rows begin at row 1 with item 1. With 1,
 * the last item gets its own row after the honeycomb. With -1 there is no extra item. The methods
 * use only that position from the extension, so they agree with each other for any extension
 * reporting these values.
 */
package com.ml.soompi.ui.widget.honeycomb.util;

import com.ml.soompi.ui.widget.honeycomb.extension.ILayoutExtension;

public class HoneycombUtil {

    public static boolean isMajorRow(int rowIndex, ILayoutExtension layoutExtension) {
        if (layoutExtension.getLayoutPosition() == 0) {
            // With a head extension, row 0 holds only the extension, so the major rows become the
            // odd ones; for example, row 1 is the first major row.
            return !(rowIndex % 2 == 0);
        } else {
            return rowIndex % 2 == 0;
        }
    }

    public static int getFirstItemIndexOfRow(int rowIndex, int majorColumnCount, int minorColumnCount, ILayoutExtension layoutExtension) {
        int result;
        if (layoutExtension.getLayoutPosition() == 0) {
            // This skips the extension row, and its single item is added back at the end. Example
            // with 3 major and 2 minor columns, row 3: rows 0 and 1 sum to 5, plus 1 gives 6.
            rowIndex = rowIndex - 1;
        }

        result = 0;
        for (int idx = 0; idx < rowIndex; idx++) {
            if (idx % 2 == 0) {
                result += majorColumnCount;
            } else {
                result += minorColumnCount;
            }
        }

        if (layoutExtension.getLayoutPosition() == 0) {
            result += 1;
        }

        return result;
    }

    public static int getLastRowIndex(int itemCount, int majorColumnCount, int minorColumnCount, ILayoutExtension layoutExtension) {
        int result;
        // -1 means no extension item is laid out
        if (layoutExtension.getLayoutPosition() != -1) {
            // The extension item takes no honeycomb slot, and its row is added back below.
            // Example: 8 items, 3/2 columns, tail extension. The remaining 7 items fill rows 0 to
            // 2 (3+2+3), so the result is row 3. With no items and no extension, the result stays
            // -1.
            itemCount = itemCount - 1;
        }

        int placedItems = 0;
        int rowIndex = -1;
        while (placedItems < itemCount) {
            rowIndex++;
            placedItems += majorColumnCount;

            if (placedItems < itemCount) {
                rowIndex++;
                placedItems += minorColumnCount;
            }
        }

        result = rowIndex;

        if (layoutExtension.getLayoutPosition() != -1) {
            result += 1;
        }

        return result;
    }

    public static int getRowNumberForItem(int itemPosition, int itemCount, int majorColumnCount, int minorColumnCount, ILayoutExtension layoutExtension) {
        int result;

        if (layoutExtension.getLayoutPosition() == 0) {
            // The head extension item is always row 0.
            if (itemPosition == 0) {
                return 0;
            } else {
                itemPosition = itemPosition - 1;
            }
        } else if (layoutExtension.getLayoutPosition() == 1) {
            // The tail extension item occupies the row after the honeycomb.
            if (itemPosition == itemCount - 1) {
                return getLastRowIndex(itemCount, majorColumnCount, minorColumnCount, layoutExtension);
            }
        }

        // Two rows form one cycle. Example with 3/2 columns and position 7: one full cycle gives
        // row 2, and offset 2 is below 3, so the item stays in major row 2.
        int totalItemsInOneCycle = majorColumnCount + minorColumnCount;
        int numberOfFullCycles = itemPosition / totalItemsInOneCycle;
        int itemPositionWithinACycle = itemPosition % totalItemsInOneCycle;

        result = numberOfFullCycles * 2;

        if (itemPositionWithinACycle >= majorColumnCount) {
            result = result + 1;
        }

        if (layoutExtension.getLayoutPosition() == 0) {
            result = result + 1;
        }

        // Negative positions could produce a negative row, so the result is clamped to 0.
        return result >= 0 ? result : 0;
    }

    public static boolean canInsertIntoHoneycomb(int itemPosition, int itemCount, ILayoutExtension layoutExtension) {
        // This rejects positions past the end and the slot reserved for the extension item.
        if (itemPosition >= itemCount) {
            return false;

        } else if (layoutExtension.getLayoutPosition() == 0 && itemPosition == 0) {
            return false;

        } else if (layoutExtension.getLayoutPosition() == 1 && itemPosition == itemCount - 1) {
            return false;
        }

        return true;
    }

    public static boolean isFinalItemOfHoneycomb(int itemPosition, int itemCount, ILayoutExtension layoutExtension) {
        // With a tail extension, the honeycomb ends one item before the list does.
        if (layoutExtension.getLayoutPosition() == 1) {
            return itemPosition == itemCount - 2;
        }

        return itemPosition == itemCount - 1;
    }
}
