package brimedex.tech.thryll_organiser.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/** Drawn over the camera preview: a dot on each point the QR reader found. */
public class PointsOverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF[] points;

    public PointsOverlayView(Context context) {
        this(context, null);
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Points are in this view's coordinates; null clears them. */
    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null)
            return;
        float radius = 5 * getResources().getDisplayMetrics().density;
        for (PointF point : points)
            canvas.drawCircle(point.x, point.y, radius, paint);
    }
}
