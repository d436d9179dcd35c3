package com.obnerel.terroir.cellar;

import javax.annotation.Nullable;

/**
 * The label on a bottle: the estate and the site. Both are cleaned on the way in, so a label
 * never holds what chat would refuse to show.
 */
public record Label(String estate, String site) {

    public Label {
        estate = clean(estate);
        site = clean(site);
    }

    /** Neither an estate nor a site written. */
    public boolean isBlank() {
        return estate.isEmpty() && site.isEmpty();
    }

    /** The label, or null when both names clean away to nothing. */
    @Nullable
    public static Label orNull(String estate, String site) {
        Label label = new Label(estate, site);
        return label.isBlank() ? null : label;
    }

    /**
     * Drops the section sign and control characters, folds runs of spaces into one, trims, and
     * cuts to {@link Bottling#LABEL_LENGTH}. "  Weingut  Sonnenhang §c " gives
     * "Weingut Sonnenhang c"; a null gives "".
     */
    public static String clean(@Nullable String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The characters chat does not allow are dropped, not turned into spaces.
            if (c == '\u00a7' || c < ' ' || c == 127) continue;
            // A space after a space is skipped, so a run folds to one.
            if (c == ' ' && out.length() > 0 && out.charAt(out.length() - 1) == ' ') continue;
            out.append(c);
        }
        String cleaned = out.toString().trim();
        // Cutting may leave a space at the end, which goes as well.
        return cleaned.length() > Bottling.LABEL_LENGTH
                ? cleaned.substring(0, Bottling.LABEL_LENGTH).trim() : cleaned;
    }
}
