package com.obnerel.terroir.compat;

import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.tycooncalendar.api.CalendarAPI;

import java.time.LocalDate;

import net.minecraft.world.level.Level;

/** Reads the current date from Tycoon Calendar. */
public final class CalendarBridge {
    private CalendarBridge() {}

    public static VineCalendar.VineDate now(Level level) {
        LocalDate date = CalendarAPI.today(level);
        // Day 366 of a leap year is clamped to 365, so VineDate days stay within 1 to 365 and the
        // last two days share a value.
        return new VineCalendar.VineDate(date.getYear(), Math.min(365, date.getDayOfYear()));
    }

    /** Calendar days per Minecraft day, as reported by Tycoon Calendar. */
    public static int daysPerMcDay() {
        return CalendarAPI.daysPerMcDay();
    }
}
