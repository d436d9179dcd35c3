package com.obnerel.terroir.cellar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One slice of a blend: variety and its percent.
 */
public record Share(String variety, int percent) {

    public static List<Share> single(String variety) {
        return List.of(new Share(variety, 100));
    }

    /**
     * Two blends weighted by their amounts, resolved to whole percents sorted descending that sum
     * to 100 (the rounding remainder lands on the largest share). With no amount at all, the first
     * blend is returned.
     */
    public static List<Share> merge(List<Share> a, double litersA, List<Share> b, double litersB) {
        Map<String, Double> sum = new LinkedHashMap<>();
        double total = litersA + litersB;
        // With no volume on either side, b is ignored entirely.
        if (total <= 0) return List.copyOf(a);
        // Each share is weighted by its side's volume fraction. E.g. 100% X at 300 L with 100% Y
        // at 100 L gives X 75, Y 25.
        for (Share s : a) sum.merge(s.variety(), s.percent() * litersA / total, Double::sum);
        for (Share s : b) sum.merge(s.variety(), s.percent() * litersB / total, Double::sum);
        List<Share> out = new ArrayList<>();
        int used = 0;
        for (var e : sum.entrySet()) {
            int p = (int) Math.round(e.getValue());
            // Varieties that round to 0% are dropped. If every one does, the result is empty.
            if (p > 0) { out.add(new Share(e.getKey(), p)); used += p; }
        }
        // List.sort is stable, so equal percents keep first-seen order, a's varieties before b's.
        out.sort((x, y) -> Integer.compare(y.percent(), x.percent()));
        // Three shares of 33.33 round to 33+33+33 = 99, so the largest becomes 34.
        if (!out.isEmpty() && used != 100) {
            Share first = out.get(0);
            out.set(0, new Share(first.variety(), first.percent() + 100 - used));
        }
        return List.copyOf(out);
    }
}
