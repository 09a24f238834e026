/*
 * Converts dp to pixels by the screen density. For example, 10 dp at density 2.0 gives 20 px.
 */
package com.priterel.carpoolp.UserUtil;

import android.content.Context;

public class Util_Ui {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
