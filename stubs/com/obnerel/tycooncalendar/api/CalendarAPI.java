// Stand-in for Tycoon Calendar's API: a calendar date that runs with the level's day count.
package com.obnerel.tycooncalendar.api;

import java.time.LocalDate;

import net.minecraft.world.level.Level;

public final class CalendarAPI {
    /** The date of a new world's first day. */
    private static final LocalDate START = LocalDate.of(1, 3, 1);
    /** Calendar days per Minecraft day: a 73-day year. */
    private static final int DAYS_PER_MC_DAY = 5;

    public static LocalDate today(Level level) {
        long mcDays = Math.max(0, level.getDayTime()) / 24000L;
        return START.plusDays(mcDays * DAYS_PER_MC_DAY);
    }

    public static int daysPerMcDay() {
        return DAYS_PER_MC_DAY;
    }
}
