/*
 * Converts between calendar dates and a round-based week form, counts days from 1 Jan 1978, and
 * builds date captions for deliveries and cancellations. In the week form, day 1 of week 1 is the
 * first round start day of the year. The start day, the open file week and year, and today's
 * position all come from the GlobalData singleton. Several methods share the static Calendar cc,
 * and day_week_year_to_date uses it without creating it. It depends on its own earlier call to
 * CalcFirstOfMonth to set cc up. Years in the week form are held as an offset from 2000 in a byte.
 */
package test2.milk.com.myapplication;

import java.util.Calendar;

public class Calendar_utils {
    /**
     * Shared, mutable calendar reused by several helpers; each of them resets its fields with
     * set() before reading from it.
     */
    public static Calendar cc;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday is index 0.
     */
    static public String[] days = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Indexed by the 0-based Calendar month.
     */
    static public String[] months = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    static public String[] dayNamesLong = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public static GlobalData app(){
        return GlobalData.getInstance();
    }

    /**
     * Maps a column position to a short day name counted from the round start day: with start_day
     * 3 and pos 5, 5+3-1 = 7 wraps to 0, giving "Sun". Only one 7 is taken off, so pos+start_day-1
     * must stay below 14.
     */
    public static String Week_Day(int pos) {

        int getday = pos + app().Weekf[0].c_round.start_day - 1;
        if (getday > 6) getday -= 7;
        return (days[getday]);

    }

    /**
     * Builds a caption of weekday name, day, month name and year. For pos >= 0 the date is day pos
     * of the open file week and the name index is daypos shifted by pos relative to today's day;
     * for a negative pos it is today's own day and daypos.
     */
    public static String DelDate(boolean nextweek, int pos)//pos 0-6  nextweek 0-1
    {
        t_day_week_year weekdatein = new t_day_week_year();
        int dday;
        if (pos >= 0) {
            weekdatein.setvalues((byte) pos, (byte) app().filewk, (byte) app().fileyr);
            dday = (app().daypos + pos - app().GetYwd_date().day) % 7;    //todays day minus orderview day will be too small if orderview is nextweek
        } else {
            weekdatein.setvalues(app().GetYwd_date().day, (byte) app().filewk, (byte) app().fileyr);
            dday = app().daypos;
        }
        if (nextweek) {
            // Day pos+7 runs past the end of the file week, and day_week_year_to_date adds it onto
            // the week's offset, so it lands in the following week without changing the week
            // number.
            weekdatein.day = (byte) (pos + 7);
            // The name here comes from the start day instead: start_day 2 and pos 1 give (2+1-2)%7
            // = 1, "Monday".
            dday = ((app().Weekf[0].c_round.start_day + pos - 2) % 7);
        }

        int otl[] = day_week_year_to_date(weekdatein);
        return dayNamesLong[dday] + " " + Integer.toString(otl[2]) + " " + months[otl[1]] + " " + Integer.toString(otl[0]);
    }

    public static String EndofWeek_Date(int year, int week) {
        t_day_week_year weekdatein = new t_day_week_year();
        // Day 7 is the last day of a round week.
        weekdatein.setvalues((byte) 7, (byte) week, (byte) year);
        int otl[] = day_week_year_to_date(weekdatein);
        return (Integer.toString(otl[2]) + " " + months[otl[1]] + " " + Integer.toString(otl[0]));
    }

    /**
     * Gives "Blank" when the cancel slot is null or not set. For an alternate week (altwkno > 0)
     * it gives "Alt Order Wk" plus the year and a two-digit week. Otherwise it gives "NO DEL" with
     * the first day, followed by either "UTFN" with an optional reason or the last day.
     */
    public static String Cancel_Line(int cancel_no) {
        String twaste, line2 = "";
        // Reason codes 1 to 8 held in spare3 map onto these entries, code 1 to index 0.
        String reasons[] = new String[]{"Holiday", "Deceased", "Moving", "Changed Mind", "Bad Debt", "Hospital", "Price", "Service"};

        int c[][] = new int[2][3];
        if (app().Weekf[0].customer.c_cancel_Data[cancel_no] != null) {
            if ((app().Weekf[0].customer.c_cancel_Data[cancel_no]).cancel_set)
            {
                t_day_week_year weekdatein = new t_day_week_year();
                cc = Calendar.getInstance();

                if (((app().Weekf[0].customer.c_cancel_Data[cancel_no])).altwkno > 0) {
                    weekdatein.setvalues((byte) 1, (byte) (app().filewk + (app().Weekf[0].customer.c_cancel_Data[cancel_no]).altwkno), (byte) app().fileyr);
                    c[0] = day_week_year_to_date(weekdatein);

                    // Calendar months are 0-based like c[0][1], and DAY_OF_WEEK is 1 for Sunday,
                    // hence the -1 when indexing days.
                    cc.set(c[0][0], c[0][1], c[0][2]);
                    line2 = days[cc.get(Calendar.DAY_OF_WEEK) - 1] + " " + Integer.toString(c[0][2]) + " " + months[c[0][1]] + " " + Integer.toString(c[0][0]) + " ";

                    twaste = Integer.toString(app().filewk + (app().Weekf[0].customer.c_cancel_Data[cancel_no]).altwkno);
                    // Pads the week number to two digits, so week 5 reads "05".
                    if (twaste.length() == 1)
                        twaste = "0" + twaste;

                    // A week number past the year's end converts to a date in the next year; the
                    // caption then uses that year with week 01.
                    if (c[0][0] != (app().fileyr + 2000))    //wrap around year
                        return ("Alt Order Wk" + Integer.toString(c[0][0]) + "01");
                    return ("Alt Order Wk" + Integer.toString(app().fileyr) + twaste);
                } else  //must be a cancelled order
                {
                    for (byte n = 0; n < 2; n++) {
                        // date[0] gives the first caption date and date[1] the one shown as
                        // "lastday", both converted from the week form.
                        c[n] = day_week_year_to_date(app().Weekf[0].customer.c_cancel_Data[cancel_no].date[n]);
                    }

                    cc.set(c[0][0], c[0][1], c[0][2]);
                    line2 = days[cc.get(Calendar.DAY_OF_WEEK) - 1] + " " + Integer.toString(c[0][2]) + " " + months[c[0][1]] + " " + Integer.toString(c[0][0]) + " ";

                    twaste = "NO DEL\n " + line2;
                    if (app().Weekf[0].customer.c_cancel_Data[cancel_no].utfn != 0) {
                        byte lastcancelreason = app().Weekf[0].customer.c_cancel_Data[cancel_no].spare3;
                        // When the first date falls in January (month 0) the caption becomes just
                        // "UTFN", dropping the "NO DEL" date.
                        if (c[0][1] == 0)
                            twaste = "UTFN";
                        else
                            twaste += "UTFN";
                        if (lastcancelreason >= 1 && lastcancelreason <= 8)
                            twaste += " ( " + (reasons[lastcancelreason - 1]) + " )";
                    } else {
                        cc.set(c[1][0], c[1][1], c[1][2]);
                        line2 = days[cc.get(Calendar.DAY_OF_WEEK) - 1] + " " + Integer.toString(c[1][2]) + " " + months[c[1][1]] + " " + Integer.toString(c[1][0]) + " ";

                        twaste += "lastday " + line2;
                    }
                    return (twaste);
                }
            } else  //nobody
            {
                return ("Blank");
            }
        }
        return ("Blank");
    }

    /**
     * Moves the last cancelled day on by one and formats it as "on" plus day name and date. dd is
     * the object held in the cancel record, so the increment changes the stored date[1] itself.
     */
    public static String Last_Cancel_Date(int cancel_no) {
        int c[][] = new int[2][3];
        t_day_week_year dd = app().Weekf[0].customer.c_cancel_Data[cancel_no].date[1];

        dd.day++;
        // Day 8 wraps to day 1 of the next week, and week 54 to week 1 of the next year; day 7 of
        // week 53 becomes day 1 of week 1 in year+1.
        if (dd.day == 8) {
            dd.day = 1;
            dd.week++;                //todo edge condition here
        }
        if (dd.week == 54) {
            dd.week = 1;
            dd.year++;
        }
        cc = Calendar.getInstance();

        c[1] = day_week_year_to_date(dd);
        cc.set(c[1][0], c[1][1], c[1][2]);
        String line2 = "on " + days[cc.get(Calendar.DAY_OF_WEEK) - 1] + " " + Integer.toString(c[1][2]) + " " + months[c[1][1]] + " " + Integer.toString(c[1][0]);
        return line2;

    }

    /**
     * Returns the weekday of a month's first day on Calendar's scale taken mod 7, so Sunday is 1,
     * Friday is 6 and Saturday is 0. It returns -1 for a year before 1582 or a month outside 0-11.
     * It adds each earlier month's length to 1 January's weekday: with Jan 1 a Monday (2),
     * February gives 2+31 = 33, and 33 % 7 = 5, a Thursday.
     */
    public static int CalcFirstOfMonth(int year, int month) {
        if (year < 1582 || month < 0 || month > 11) return (-1);
        // Creates the shared calendar on first use; day_week_year_to_date relies on this having
        // happened.
        if (cc == null) {
            cc = Calendar.getInstance();

        }
        int firstDay = 0;
        cc.set(year, 0, 1);
        firstDay = cc.get(Calendar.DAY_OF_WEEK);
        for (int m = 0; m < month; ++m) {

            cc.set(year, m, 1);

            firstDay += cc.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        firstDay %= 7;

        return firstDay;
    }

//---------------------------------------------------------------------------------------------

    public static t_day_week_year date_to_day_week_year(int datein[]) {
        // Converts a {year, 0-based month, day} array to the week form. Dates in January before
        // the first start day belong to the last week of the previous year, and for those
        // datein[0] is decremented in the caller's own array.
        t_day_week_year out = new t_day_week_year();
        int day, firstdayofweekyear, firstday;

        Calendar cc = Calendar.getInstance();
        cc.set(datein[0], datein[1], datein[2]);
        firstday = CalcFirstOfMonth(datein[0], 0);
        // Saturday comes back as 0, and turning it into 7 keeps the weekday on the same 1-7 scale
        // as the start day.
        if (firstday == 0) firstday = 7;
        // Gives the January date of the first start day: Jan 1 a Wednesday (4) with start day 2
        // gives 2-4+1 = -1, which wraps to 6, so 6 January.
        firstdayofweekyear = t_round.start_day - firstday + 1;
        if (firstdayofweekyear <= 0) firstdayofweekyear += 7;

        if (datein[1] == 0 && datein[2] < firstdayofweekyear)        //if  in jan and before first day of year LH wk then use previous dayofy and adjust day
        {
            datein[0] = (datein[0]) - 1;
            int year = datein[0];
            firstday = CalcFirstOfMonth(year, 0);
            if (firstday == 0) firstday = 7;
            firstdayofweekyear = app().Weekf[0].c_round.start_day - firstday + 1;
            if (firstdayofweekyear <= 0) firstdayofweekyear += 7;

            cc.set(year, datein[1], datein[2]);
            // Gives the zero-based offset from the previous year's first start day, counted as
            // that year's length minus its start date plus the January day. For example 365 - 5 +
            // 3 = 363 gives week 52, day 7.
            day = cc.getActualMaximum(Calendar.DAY_OF_YEAR) - firstdayofweekyear + datein[2];
        } else
            day = cc.get(Calendar.DAY_OF_YEAR) - firstdayofweekyear;

        // Offset 0 is week 1 day 1; offset 13 gives week 2, and (13+1)%7 = 0 is shown as day 7.
        out.week = (byte) (day / 7 + 1);
        out.day = (byte) ((day + 1) % 7);//jan 1 =0 want it to be day3 launch day2
        if (out.day == 0) out.day = 7;
        out.year = (byte) (datein[0] - 2000);
        return out;
    }
    //---------------------------------------------------------------------------------------------

    public static int[] day_week_year_to_date(t_day_week_year weekdatein)        //day is relative to start_day so day1 = first working day of year
    {
        // Reverses date_to_day_week_year and returns {year, 0-based month, day of month}. Day of
        // year is the January start date minus one, plus whole weeks, plus the day. With start
        // date 6, week 2 day 3 gives 5+7+3 = 15, which is 15 January.
        int dateout[] = new int[3];

        int year = weekdatein.year + 2000;
        int firstday, firstdayofweekyear, month, days;

        firstday = CalcFirstOfMonth(year, 0);
        if (firstday == 0) firstday = 7;
        firstdayofweekyear = app().Weekf[0].c_round.start_day - firstday + 1;
        if (firstdayofweekyear <= 0) firstdayofweekyear += 7;


        days = (firstdayofweekyear - 1) + (weekdatein.week - 1) * 7 + weekdatein.day;


        month = 0;
        // cc was already created by the CalcFirstOfMonth call above.
        cc.set(year, month, 1);
        // Takes off month lengths until the remainder fits within the month; reaching month 12
        // means the count ran past December.
        while ((month != 12) && (days > cc.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            days -= cc.getActualMaximum(Calendar.DAY_OF_MONTH);
            month++;
            cc.set(year, month, 1);
        }

        dateout[0] = year;
        dateout[1] = month;
        dateout[2] = days;
        // Past December the remainder is a day in January of the next year.
        if (month == 12) {
            dateout[1] = 0;
            dateout[0]++;
        }

        return dateout;

    }

    //-------------------------------------------------------------------------------------------
    public static long day_number_by_week(int day, int week, int year) {
        // Gives the absolute day number of a day in a round week. f_day is 1 January's weekday on
        // day_number's 1-7 scale, and the first start day falls on January start_day + 1 - f_day,
        // moved a week later if that would land before the 1st. With f_day 4 and start day 2 that
        // is 2+8-4 = 6 January, and day 1 of week 1 is the day after it.
        int f_day = day_number(1, 0, year)
                ;
        int soyear = 1;
        if (f_day > app().Weekf[0].c_round.start_day) soyear = 8;
        int soy_abs = abs_day_number(app().Weekf[0].c_round.start_day + soyear - f_day, 0, year);
        return day + soy_abs + (week - 1) * 7;

    }
    //-------------------------------------------------------------------------------------------

    public static int abs_day_number(int day, int month, int year)
    {
        // Year 0 returns 0 without touching a calendar.
        if (year == 0) {
            return (0);
        } else {


            // Both calendars keep the current time of day, since set() leaves it unchanged, so
            // only the date difference counts; month is 0-based.
            Calendar da1 = Calendar.getInstance();
            Calendar da2 = Calendar.getInstance();

            da1.set(1978, 0, 1);
            da2.set(year, month, day);

            long d1 = da1.getTime().getTime();
            long d2 = da2.getTime().getTime();


            // Rounded to whole days, so the hour a summer-time date is short still counts a day.
            long difMil = d2 - d1;
            long milPerDay = 1000 * 60 * 60 * 24;

            // days elapsed since 1/1/78
            return ((int) Math.round((double) difMil / milPerDay));

        }
    }

    /**
     * Chains both conversions to give the day number from 1 Jan 1978 of a week-form date.
     */
    public static int abs_day_number_fromDate(t_day_week_year date) {
        int[] d = day_week_year_to_date(date);
        return abs_day_number(d[2], d[1], d[0]);
    }

    /**
     * Gives a weekday from 1 to 7 counted from 1 Jan 1978, which gives 1, as does every date a
     * multiple of seven days later.
     */
    public static int day_number(int day, int month, int year)
    {
        if (year == 0) return 0;
        else {


            int days = abs_day_number(day, month, year);

            return (days % 7) + 1;
        }
    }

    //-------------------------------------------------------------------------------------------
    public static String Get_Date_From_day_number(int day)    //1/1/78 must be 0 for numbers to be eg 5*7 (week5)
    {


        // Day 0 gives "1 Jan 1978 ", with a trailing space.
        Calendar da1 = Calendar.getInstance();

        // At noon, so the summer-time hour never carries the date into the next or last day.
        da1.set(1978, 0, 1, 12, 0, 0);
        long milPerDay = 1000 * 60 * 60 * 24;
        da1.setTimeInMillis(da1.getTimeInMillis() + day * milPerDay);

        return (Integer.toString(da1.get(Calendar.DAY_OF_MONTH)) + " " + months[da1.get(Calendar.MONTH)] + " " + Integer.toString(da1.get(Calendar.YEAR)) + " ");
    }

    public static short Get_Todays_day_number() {

        Calendar da1 = Calendar.getInstance();
        Calendar da2 = Calendar.getInstance();
        // Sets one second past midnight, so that the division yields whole days elapsed up to
        // today.
        da1.set(1978, 0, 1, 0, 0, 1);
        long milPerDay = 1000 * 60 * 60 * 24;
        // A short holds at most 32767 days counted from 1978. The summer-time hour is added back.
        return (short) ((da2.getTimeInMillis() + da2.get(Calendar.DST_OFFSET) - da1.getTimeInMillis() - da1.get(Calendar.DST_OFFSET)) / milPerDay);

    }
}
