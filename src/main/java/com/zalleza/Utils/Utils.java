package com.zalleza.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.zalleza.R;

public class Utils {

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Colour of the speed band, as the dashboard draws them: negative stopped, zero idle, 1 to
     * below, above below up to above, and over above.
     */
    public static int getSpeedColor(Context context, String speedText, int below, int above) {
        int speed = Integer.parseInt(speedText);
        int color;
        if (speed < 0)
            color = R.color.speed_stopped;
        else if (speed == 0)
            color = R.color.speed_idle;
        else if (speed <= below)
            color = R.color.speed_below;
        else if (speed <= above)
            color = R.color.speed_in;
        else
            color = R.color.speed_above;
        return ContextCompat.getColor(context, color);
    }

    /**
     * The car marker, tinted in the colour of its speed band.
     */
    public static Bitmap getMarker(Context context, int speed, int below, int above) {
        Bitmap bitmap = ImageUtils.getBitmap(context, R.drawable.ic_car);
        setMarkerColor(context, bitmap, speed, below, above);
        return bitmap;
    }

    /**
     * Paints the given mutable bitmap in the colour of the speed band, keeping its shape.
     */
    public static void setMarkerColor(Context context, Bitmap bitmap, int speed, int below, int above) {
        new Canvas(bitmap).drawColor(getSpeedColor(context, String.valueOf(speed), below, above), PorterDuff.Mode.SRC_IN);
    }
}
