/*
 * Turns ride times and area-code strings into display text and map positions. split breaks a code
 * string into trimmed, non-blank codes. find looks each one up by idx_code, first in the start
 * catalogue and then in the destination catalogue, both held by the CarPoolDataManager singleton.
 * strTime parses a time, clears the clock fields of it and of now, and uses the whole-day
 * difference to pick a label from DAYS. Any other difference falls back to a month-day form.
 */
package com.priterel.carpoolp.UserUtil;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.priterel.carpoolp.R;
import com.priterel.carpoolp.items.DriverAreaitem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display helpers for ride times and area codes (the idx_code values of the area catalogue).
 */
public class UtilCarPool {

    /**
     * Indexed by the day offset from today. Its length decides which offsets get a label; every
     * other offset shows "MM-dd".
     */
    private static final int[] DAYS = {R.string.day1, R.string.day2, R.string.day3};

    /**
     * "yyyy-MM-dd HH:mm:ss" or bare "HH:mm" (taken as today) -> "LL HH:mm", LL the today /
     * tomorrow / day-after label. Other days show as "MM-dd HH:mm"; unreadable input comes back
     * unchanged.
     */
    public static String strTime(Context context, String dateTime) {
        if (dateTime == null) return "";
        try {
            // Any five-character string takes this branch without parsing, so it always gets the
            // today label.
            if (dateTime.length() == 5) {
                return context.getString(DAYS[0]) + " " + dateTime;
            }
            // The pattern has no seconds. parse(String) stops once the pattern is matched, so a
            // trailing ":ss" is left unread instead of failing.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime);
            Calendar day = Calendar.getInstance();
            day.setTime(date);
            String hm = String.format(Locale.US, "%02d:%02d", day.get(Calendar.HOUR_OF_DAY), day.get(Calendar.MINUTE));
            // Zeroing the time on both calendars makes their difference a whole number of days.
            clearTime(day);
            Calendar today = Calendar.getInstance();
            clearTime(today);
            // Rounding absorbs a daylight-saving hour. For example, 23 hours between the two
            // midnights gives 0.958, which rounds to 1 (tomorrow).
            int offset = (int) Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
            if (offset >= 0 && offset < DAYS.length) {
                return context.getString(DAYS[offset]) + " " + hm;
            }
            // Past days and days three or more ahead land here. For example, offset 5 gives "MM-dd
            // HH:mm" built from the parsed month and day.
            return String.format(Locale.US, "%02d-%02d ", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)) + hm;
        } catch (Exception e) {
            // Also catches exceptions from getString, not only from parsing.
            return dateTime;
        }
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * context is not used; the result is the same as strAreaName.
     */
    public static String strArea(Context context, String codes) {
        return strAreaName(codes);
    }

    /**
     * Codes joined by "," or ", " -> their titles joined by ", "; unknown codes are left out.
     */
    public static String strAreaName(String codes) {
        StringBuilder sb = new StringBuilder();
        for (DriverAreaitem item : findAreas(codes)) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(item.getTitle());
        }
        return sb.toString();
    }

    /**
     * True when every code is in the start catalogue.
     */
    public static boolean isArea(String codes) {
        ArrayList<String> list = split(codes);
        if (list.isEmpty()) return false;
        for (String code : list) {
            // Checks only the start catalogue, while strAreaName also accepts destination codes. A
            // null or blank string gives false, because the empty list fails the check above.
            if (find(CarPoolDataManager.getIntance().getStartItems(), code) == null) return false;
        }
        return true;
    }

    /**
     * Position of the first code found in the catalogue; (0, 0) when none is.
     */
    public static LatLng getAreaPosition(String codes) {
        for (DriverAreaitem item : findAreas(codes)) {
            try {
                // The first code whose entry has two parseable coordinates wins. A null or
                // non-numeric value throws, and the loop moves on to the next code.
                return new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
            } catch (Exception e) {
                // no usable position: try the next code
            }
        }
        return new LatLng(0, 0);
    }

    private static ArrayList<DriverAreaitem> findAreas(String codes) {
        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        ArrayList<DriverAreaitem> found = new ArrayList<>();
        for (String code : split(codes)) {
            DriverAreaitem item = find(manager.getStartItems(), code);
            // A code present in both catalogues always resolves to the start entry.
            if (item == null) item = find(manager.getDesitems(), code);
            if (item != null) found.add(item);
        }
        return found;
    }

    private static DriverAreaitem find(ArrayList<DriverAreaitem> items, String code) {
        // A null catalogue counts as empty, so every lookup in it misses.
        if (items == null) return null;
        for (DriverAreaitem item : items) {
            if (code.equals(item.getIdx_code())) return item;
        }
        return null;
    }

    private static ArrayList<String> split(String codes) {
        ArrayList<String> list = new ArrayList<>();
        if (codes == null) return list;
        // For example, "12, ,34" gives ["12", "34"]. Order and duplicates are kept, so "12,12"
        // resolves the same area twice.
        for (String code : codes.split(",")) {
            if (!code.trim().isEmpty()) list.add(code.trim());
        }
        return list;
    }
}
