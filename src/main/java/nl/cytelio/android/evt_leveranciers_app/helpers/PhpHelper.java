/*
 * Converts between Date objects and two kinds of text: a timestamp with a numeric zone offset,
 * used in both directions, and day-first local strings that are only produced, for display.
 */
package nl.cytelio.android.evt_leveranciers_app.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhpHelper {
    /**
     * Expects yyyy-MM-dd, a literal T, HH:mm:ss and then a zone offset such as +0100, and throws
     * ParseException when the start of the text does not match; each call makes its own formatter,
     * so no instance is shared between threads.
     */
    public static Date convertPhpDateToJavaDate(String phpDate) throws ParseException {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US);
        return dateFormatter.parse(phpDate);
    }

    public static String convertJavaDateToPhpDate(Date javaDate) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US);
        return dateFormatter.format(javaDate);
    }

    /**
     * A null date makes format throw NullPointerException, which is caught, so the result is then
     * the empty string.
     */
    public static String convertJavaDateToSimpleDateTime(Date javaDate) {
        String dateToReturn = "";

        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            dateToReturn = dateFormatter.format(javaDate);
        }
        catch (NullPointerException e) { }
        return dateToReturn;
    }

    /**
     * Same null handling as convertJavaDateToSimpleDateTime, without the time part.
     */
    public static String convertJavaDateToSimpleDate(Date javaDate) {
        String dateToReturn = "";

        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            dateToReturn = dateFormatter.format(javaDate);
        }
        catch (NullPointerException e) { }
        return dateToReturn;
    }
}
