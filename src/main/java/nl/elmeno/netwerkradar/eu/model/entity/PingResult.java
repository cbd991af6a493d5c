/*
 * Holds a list of integer ping measurements, filled with add and emptied with clear. From exactly
 * ten values it derives an average that ignores the extremes, and it can report whether any entry
 * is zero or negative.
 */
package nl.elmeno.netwerkradar.eu.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PingResult implements Serializable {
    private static final long serialVersionUID = 7337995130657625107L;
    private ArrayList<Integer> results = new ArrayList<Integer>();

    public PingResult() {
        clear();
    }

    public void clear() {
        results.clear();
    }

    public void add(int result) {
        results.add(result);
    }

    /**
     * Any failure reading the index, such as an out-of-range index, is swallowed and yields 0.
     */
    public int getPing(int index) {
        int value = 0;
        try {
            value = results.get(index);
        } catch (Exception ex) {
        }
        return value;
    }

    public ArrayList<Integer> getPings() {
        return results;
    }

    public int getAverage(int numberToUse) {
        // Only a list of exactly ten values gives an average; any other size returns 0.
        if (results.size() == 10) {
            List<Integer> sync = Collections.synchronizedList(results);
            // Sorting through the synchronized wrapper reorders the backing list itself, so the
            // stored pings stay largest-first after this call.
            Collections.sort(sync, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return rhs.compareTo(lhs);
                }
            });
            float sum = 0;
            float count = 0;
            // Centres the window in the sorted list: numberToUse 6 gives startIndex 2, averaging
            // indices 2 to 7 and dropping the two highest and two lowest.
            int startIndex = (10 - numberToUse) / 2;
            for (int i = 0; i < numberToUse; i++) {
                sum += sync.get(i + startIndex);
                count++;
            }
            return Math.round(sum / count);
        }
        return 0;
    }

    public boolean hasBadValue() {
        int size = results.size();
        for (int i = 0; i < size; i++) {
            // A zero or negative ping counts as bad.
            if (results.get(i) <= 0) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return results.size();
    }
}
