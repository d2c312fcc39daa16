package app.system

import java.util.Calendar
import java.util.Date

// Calendar helpers for the data-usage date range (month starts and ends, day ends).
object DateUtils {

    fun getNow(): Date = Date()

    // Last millisecond of the current month.
    fun getEndOfMonth(): Date {
        val calendar = Calendar.getInstance()
        // getActualMaximum gives 28 to 31 for the current month. The time of day is left alone
        // until toEndOfDay.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return toEndOfDay(calendar.time)
    }

    // Midnight of the first day of the month of date.
    fun getFirstDayOfMonth(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // The time fields are zeroed as well, giving midnight in the default time zone.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    fun getFirstDayOfMonthMillis(date: Date): Long = getFirstDayOfMonth(date).time

    fun subtractMonths(date: Date, months: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar clamps the day, so March 31 minus one month gives February 28 or 29.
        calendar.add(Calendar.MONTH, -months)
        return calendar.time
    }

    // Last millisecond of the first day of the current month.
    fun getEndOfFirstDay(): Date = toEndOfDay(getFirstDayOfMonth(getNow()))

    // Last millisecond of the day of date.
    fun toEndOfDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.time
    }

    fun isSameDay(first: Date, second: Date): Boolean {
        val c1 = Calendar.getInstance().apply { time = first }
        val c2 = Calendar.getInstance().apply { time = second }
        // Year and day of year are read in the default time zone, so any two times on one calendar
        // day match.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    // True when start is the 1st of a month and end falls on that month's last day.
    fun isWholeMonth(start: Date, end: Date): Boolean {
        val startCalendar = Calendar.getInstance().apply { time = start }
        val lastDay = Calendar.getInstance().apply {
            time = start
            set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
        }
        // Only end's day counts, not its time, so any time on the last day passes.
        return startCalendar.get(Calendar.DAY_OF_MONTH) == 1 && isSameDay(lastDay.time, end)
    }
}
