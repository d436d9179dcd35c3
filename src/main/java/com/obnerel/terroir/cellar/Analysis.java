package com.obnerel.terroir.cellar;

/** A wine's chemistry, in integer units (g/l, per-mille alcohol). */
public record Analysis(int sugar, int acid, int alcohol) {}
