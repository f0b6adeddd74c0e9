/*
 * Draws a donut chart on a custom View: each value in data becomes a wedge whose angle is its
 * share of the sum, filled with the colour at the same index. A white circle then covers the
 * middle, and the vehicle count is written inside it on two lines. Each setter stores its value
 * and calls invalidate, so onDraw repaints with the latest data, colors and count. Nothing but a
 * transparent background is drawn until setData is called, and colors needs an entry for every
 * data index.
 */
package com.zalleza.Ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalleza.R;

public class PieChart extends View {

    /**
     * Slice values; only their proportions matter, since scale divides each by the sum.
     */
    int[] data;
    /**
     * Angle in degrees where the next wedge starts; drawArc measures 0 at three o'clock and turns
     * clockwise.
     */
    float start = 0;
    private int[] colors;
    /**
     * Centre of the chart, set to half the view width when drawing.
     */
    int cx, cy;

    private float labelTextSize;
    /**
     * Number shown above the word "Vehicles" in the centre label.
     */
    private int vehicleCount;

    public PieChart(Context context) {
        super(context);

        init(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Reads the labelTextSize attribute, in pixels. Without attrs the size stays 0.
     */
    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PieChart, 0, 0);
            try {
                labelTextSize = a.getDimensionPixelSize(R.styleable.PieChart_labelTextSize, 0);
            } finally {
                a.recycle();
            }
        }


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clear to a transparent background
        canvas.drawColor(Color.TRANSPARENT);
        if (data != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);

            float[] value_degree = scale();
            // The oval is width by width, so the chart stays circular and takes its size only from
            // the width.
            RectF rect_f = new RectF(0, 0, getWidth(), getWidth());

            paint.setColor(Color.TRANSPARENT);

            for (int i = 0; i < data.length; i++) {
                paint.setColor(colors[i]);
                paint.setStyle(Paint.Style.FILL);
                // useCenter true closes each arc back to the centre, which draws a filled wedge
                // instead of a bare arc.
                canvas.drawArc(rect_f, start, value_degree[i], true, paint);
                start += value_degree[i];
            }

            int radius = getMeasuredWidth() / 2;
            // The centre hole is two thirds of the outer radius: for a 300 px wide view, 150 - 50
            // = 100, which leaves a ring 50 px thick.
            radius = radius - radius / 3;
            Paint centerCircle = new Paint();
            centerCircle.setStyle(Paint.Style.FILL);
            centerCircle.setColor(Color.WHITE);
            cx = cy = getWidth() / 2;
            canvas.drawCircle(cx, cy, radius, centerCircle);


            String labelText = vehicleCount + "\nVehicles";

            Rect bounds = new Rect();
            Paint textPaint = new Paint();
            textPaint.setTextSize(labelTextSize);
            textPaint.setColor(Color.BLACK);

            // drawText keeps to one line, so each line is drawn on its own, one text size apart.
            // Offsetting by half the measured text bounds centres a line on cx, and the lines
            // together on cy.
            String[] lines = labelText.split("\n");
            for (int i = 0; i < lines.length; i++) {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
                int x = bounds.width() / 2;
                int y = bounds.height() / 2;
                // For two lines the offsets are -labelTextSize/2 and +labelTextSize/2, which
                // places the pair evenly about the centre.
                float line = (i - (lines.length - 1) / 2f) * labelTextSize;

                canvas.drawText(lines[i], cx - x, cy + y + line, textPaint);
            }
        }
    }

    private float[] scale() {
        float[] value_degree = new float[data.length];
        float total = getTotal();
        for (int i = 0; i < data.length; i++) {
            // Example: data {1, 3} sums to 4, giving wedges of 90 and 270 degrees, which together
            // fill 360.
            value_degree[i] = data[i] / total * 360;
        }
        return value_degree;
    }

    private float getTotal() {
        float total = 0;
        for (float aData : data) {
            total = total + aData;
        }
        return total;
    }

    public void setColors(int[] colors) {
        this.colors = colors;

        // invalidate schedules a new onDraw with the updated colours.
        invalidate();
    }

    public int[] getColors() {
        return colors;
    }

    public void setData(int[] data) {
        this.data = data;

        // Setting data is what enables drawing, because onDraw skips everything while data is
        // null.
        invalidate();
    }

    public int[] getData() {
        return data;
    }

    public void setVehicleCount(int vehicleCount) {
        this.vehicleCount = vehicleCount;

        // The count is only shown in the label; it plays no part in the wedge angles.
        invalidate();
    }

    public int getVehicleCount() {
        return vehicleCount;
    }
}
