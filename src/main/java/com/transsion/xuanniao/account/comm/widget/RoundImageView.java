/*
 * ImageView that clips its drawing to a circle and then outlines that circle with a thin ring in
 * the xn_circle_bg colour.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.transsion.xuanniao.account.R;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {


    public RoundImageView(Context context) {
        this(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Centred at half width and half height with radius h/2, so on a view 120 wide and 80 tall
        // a circle of radius 40 cuts off the sides; integer division rounds odd sizes down.
        path.addCircle(w/2,h/2, h/2, Path.Direction.CW);
        canvas.clipPath(path);

        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        paint.setStrokeWidth(1f);
        paint.setColor(getContext().getColor(R.color.xn_circle_bg));

        // Drawn after super.onDraw so the 1px ring sits over the image, still inside the circular
        // clip.
        canvas.drawPath(path,paint);

    }
}
