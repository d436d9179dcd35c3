package com.obnerel.terroir.cellar;

import com.obnerel.terroir.vine.Variety;

import java.util.List;

/**
 * How a varietal's character speaks: colour, tannin, aroma, ageing ceiling, and the oak it likes.
 * A blend's profile is the percent-weighted mean of its varieties' profiles.
 */
public record Profile(double colour, double tannin, double aromatic, double ageing, double oak) {

    /**
     * Fallback for a null variety and for a blend whose percents sum to zero or less.
     */
    private static final Profile UNKNOWN = new Profile(0.3, 0.3, 0.5, 1.0, 0.5);

    public static Profile of(Variety variety) {
        if (variety == null) return UNKNOWN;
        // No default branch, so a new Variety constant fails to compile until it gets a row here.
        return switch (variety) {
            //            colour tannin aroma ageing oak
            case RIESLING -> new Profile(0.0, 0.1, 1.0, 1.5, 0.1);
            case CHARDONNAY -> new Profile(0.0, 0.1, 0.4, 1.1, 0.9);
            case SAUVIGNON_BLANC -> new Profile(0.0, 0.1, 0.9, 0.7, 0.3);
            case PINOT_GRIS -> new Profile(0.15, 0.12, 0.5, 0.8, 0.5);
            case GEWURZTRAMINER -> new Profile(0.1, 0.12, 1.0, 0.9, 0.1);
            case CHENIN_BLANC -> new Profile(0.0, 0.1, 0.6, 1.4, 0.5);
            case PINOT_NOIR -> new Profile(0.6, 0.45, 0.7, 1.0, 0.6);
            case MERLOT -> new Profile(0.8, 0.6, 0.5, 1.0, 0.8);
            case CABERNET_SAUVIGNON -> new Profile(1.0, 1.0, 0.5, 1.5, 1.0);
            case SYRAH -> new Profile(1.0, 0.8, 0.6, 1.2, 0.8);
            case TEMPRANILLO -> new Profile(0.8, 0.7, 0.5, 1.2, 1.0);
            case SANGIOVESE -> new Profile(0.7, 0.75, 0.55, 1.1, 0.6);
        };
    }

    /** Blend profile: each axis the %-weighted mean over the shares. */
    public static Profile of(List<Share> blend) {
        // Percents need not sum to 100 because the sums are divided by their total. E.g. 60%
        // Merlot with 40% Cabernet Sauvignon gives colour (0.8×60 + 1.0×40)/100 = 0.88.
        double colour = 0, tannin = 0, aromatic = 0, ageing = 0, oak = 0, sum = 0;
        for (Share s : blend) {
            Profile p = of(Variety.byId(s.variety()));
            colour += p.colour * s.percent();
            tannin += p.tannin * s.percent();
            aromatic += p.aromatic * s.percent();
            ageing += p.ageing * s.percent();
            oak += p.oak * s.percent();
            sum += s.percent();
        }
        // An empty blend lands here instead of dividing by zero.
        if (sum <= 0) return UNKNOWN;
        return new Profile(
                colour / sum, tannin / sum, aromatic / sum, ageing / sum, oak / sum);
    }
}
