/*
 * Checks the Utils date helpers under Robolectric. dateText must give relative wording for today
 * and tomorrow and the full FORMAT_DATE_TIME text for any other day. The date overloads must
 * format and parse with each named pattern, and return null or an empty string on bad or null
 * input.
 */
package org.belvarex.app.notewidget;

import org.belvarex.app.notewidget.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import static org.belvarex.app.notewidget.Notes.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void dateTextNamesTodayAndTomorrowAndGivesOtherDaysInFull() {
        Calendar day = Calendar.getInstance();
        // Fixing the clock time at 12:05 makes the expected strings constant while the date stays
        // today.
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 5);
        assertEquals("Today, 12:05", Utils.dateText(app(), day.getTime()));
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals("Tomorrow, 12:05", Utils.dateText(app(), day.getTime()));
        // Tomorrow minus two days is yesterday, which gets no relative word and falls back to the
        // full date and time.
        day.add(Calendar.DAY_OF_YEAR, -2);
        assertEquals(Utils.date(day.getTime(), Utils.FORMAT_DATE_TIME), Utils.dateText(app(), day.getTime()));
        // Yesterday minus a year plus two days is tomorrow's date a year ago, so a matching day
        // and month alone must not yield "Tomorrow".
        day.add(Calendar.YEAR, -1);
        day.add(Calendar.DAY_OF_YEAR, 2);
        assertEquals(Utils.date(day.getTime(), Utils.FORMAT_DATE_TIME), Utils.dateText(app(), day.getTime()));
    }

    @Test
    public void datesFormatAndParseAndBadInputGivesEmptyOrNull() {
        // The time 04:05 survives only in FORMAT_DATE_TIME; the two date-only patterns drop it.
        Date date = Utils.date("2021-02-03 04:05", Utils.FORMAT_DATE_TIME_SQLITE);
        assertEquals("03 February 2021 04:05", Utils.date(date, Utils.FORMAT_DATE_TIME));
        assertEquals("03 February 2021", Utils.date(date, Utils.FORMAT_DATE));
        assertEquals("2021-02-03", Utils.date(date, Utils.FORMAT_DATE_SQLITE));
        // Text that does not fit the pattern gives null instead of throwing; the casts pick the
        // String or Date overload for the null cases.
        assertNull(Utils.date("3 Feb", Utils.FORMAT_DATE_SQLITE));
        assertNull(Utils.date((String) null, Utils.FORMAT_DATE_SQLITE));
        assertEquals("", Utils.date((Date) null, Utils.FORMAT_DATE));
    }
}
