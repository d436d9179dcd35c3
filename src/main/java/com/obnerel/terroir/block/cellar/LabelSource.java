package com.obnerel.terroir.block.cellar;

/** Something that holds an estate and a site name for labels — implemented by the labeller. */
public interface LabelSource {
    /**
     * Names as stored after set(), which may differ from what was passed in.
     */
    String estate();
    String site();

    /** Set the estate and site names. */
    void set(String estate, String site);
}
