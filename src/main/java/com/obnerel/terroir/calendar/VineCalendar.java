package com.obnerel.terroir.calendar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.compat.CalendarBridge;
import com.obnerel.terroir.vine.YearWeather;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * The single clock this mod reads time from.
 *
 * <p>If Tycoon's Calendar is enabled in the config and installed, its date is
 * used as-is.
 *
 * <p>Otherwise we fall back to one derived from daytime: a plain day-of-year,
 * no months.
 */
public final class VineCalendar {

  /** @param day day of year, 1-based */
  public record VineDate(int year, int day) {}

  /** A fixed date that replaces today's. */
  private static volatile VineDate override;

  /** A year's weather roll to use instead of the seed-derived one. */
  private static volatile YearWeather weatherOverride;

  private VineCalendar() {}

  /** Today, in whichever calendar is authoritative. */
  public static VineDate now(Level level) {
    // Reads the field once, so a concurrent clear cannot turn a non-null check into a null return.
    VineDate fixed = override;
    if (fixed != null) return fixed;

    if (usesTycoonCalendar()) {
      return CalendarBridge.now(level);
    }
    // Only this path depends on the fallback year settings; a fixed date or Tycoon's date ignores
    // them.
    return fallback(
        level.getDayTime(),
        Config.FALLBACK_YEAR_DAYS.get(),
        Config.FALLBACK_START_DAY.get(),
        Config.FALLBACK_START_YEAR.get());
  }

  public static boolean usesTycoonCalendar() {
    return Config.USE_TYCOON_CALENDAR.get() && ModList.get().isLoaded("tycooncalendar");
  }

  /**
   * The fallback clock proper: a straight, month-free count of days from a
   * (year, day) anchor at tick zero.
   */
  public static VineDate fallback(long dayTime, int yearDays, int startDay, int startYear) {
    // A negative day time counts as tick zero, so the date never runs before the anchor.
    double mcDays = Math.max(0, dayTime) / 24000.0;
    // The year always has 365 days; yearDays only sets how many Minecraft days it spans. With
    // yearDays 73, 48000 ticks is 2 Minecraft days, which is floor(2 * 365 / 73) = 10 days past
    // the start day.
    long days = (long) Math.floor(mcDays * 365.0 / Math.max(1, yearDays)) + (startDay - 1);
    // The day stays within 1..365 as long as startDay is at least 1.
    return new VineDate(startYear + (int) (days / 365), (int) (days % 365) + 1);
  }

  /**
   * How many Minecraft days one vine-day lasts, unless a fixed date is set:
   * from Tycoon's Calendar when it is in use, otherwise from the configured
   * fallback year length.
   */
  public static double mcDaysPerDay() {
    // A fixed date switches to the configured fallback rate even when Tycoon's Calendar is in use.
    if (override == null && usesTycoonCalendar()) {
      // The bridge rate is held at no less than 1, so the divisor is never zero.
      return 1.0 / Math.max(1, CalendarBridge.daysPerMcDay());
    }
    // Matches fallback(). With yearDays 73, one vine-day lasts 0.2 Minecraft days.
    return Config.FALLBACK_YEAR_DAYS.get() / 365.0;
  }

  /**
   * This year's weather, ready to read: the override if one is set, otherwise
   * the roll derived from the world seed and scaled by the configured severity,
   * as known on the given day.
   */
  public static YearWeather weather(ServerLevel level, VineDate date) {
    YearWeather fixed = weatherOverride;
    // An override skips the severity scaling and only has its knowledge cut to the given day.
    if (fixed != null) return fixed.known(date.day());

    return YearWeather.of(level.getSeed(), date.year())
        .scaled(Config.WEATHER_SEVERITY.get())
        .known(date.day());
  }

  public static void setOverride(VineDate date) {
    override = date;
  }

  public static void setWeatherOverride(YearWeather weather) {
    weatherOverride = weather;
  }
}
