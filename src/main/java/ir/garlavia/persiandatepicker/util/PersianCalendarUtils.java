/*
 * Converts between Persian dates and Julian day numbers with 2820-year cycle arithmetic, counting
 * months from zero.
 */
package ir.garlavia.persiandatepicker.util;

public class PersianCalendarUtils {

    public static long persianToJulian(long year, int month, int day) {
        long epbase = year - 474;
        long epyear = 474 + mod(epbase, 2820);
        // Months 0 to 5 have 31 days and later ones 30, so month 7 starts after 7 * 30 + 6 = 216
        // days.
        return day + ((month < 7) ? month * 31 : month * 30 + 6) +
                (long) Math.floor(((epyear * 682) - 110) / 2816.0) +
                (epyear - 1) * 365 + (long) Math.floor(epbase / 2820.0) * 1029983L +
                1948320L;
    }

    public static boolean isPersianLeapYear(int persianYear) {
        return mod((mod(persianYear - 474, 2820) + 474 + 38) * 682, 2816) < 682;
    }

    public static long julianToPersian(long julianDate) {
        long aux1, aux2, year, daysSince475;
        int month, day;

        daysSince475 = julianDate - persianToJulian(475, 0, 1);

        aux1 = mod(daysSince475, 1029983);

        // the last day of a 2820-year cycle belongs to year 2820 of that cycle
        aux2 = aux1 != 1029982 ? (long) Math.floor((2816.0 * aux1 + 1031337) / 1028522.0) : 2820;

        year = 474 + (long) Math.floor(daysSince475 / 1029983.0) * 2820 + aux2;

        aux1 = 1 + julianDate - persianToJulian(year, 0, 1);

        // Day 186 ends the six 31-day months; for day 187, ceil(181 / 30) - 1 gives month 6.
        month = aux1 <= 186 ? (int) (Math.ceil(aux1 / 31.0) - 1) : (int) (Math.ceil((aux1 - 6) / 30.0) - 1);


        day = (int) (julianDate - (persianToJulian(year, month, 1) - 1));

        // Packs the year above bit 16, the month in bits 8 to 15 and the day in the low byte.
        return (year << 16) | (month << 8) | day;
    }

    /**
     * A floored modulo: mod(-3, 2820) gives 2817.
     */
    public static long mod(double x, double y) {
        return (long) (x - Math.floor(x / y) * y);
    }
}
