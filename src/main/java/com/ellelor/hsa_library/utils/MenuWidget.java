/*
 * Draws and hit-tests a radial menu around the view's centre. Both onDraw and onTouchEvent take
 * their radii from maxIconSize: the centre circle has radius maxIconSize dp and each ring is twice
 * that wide. Both count angles from the top, clockwise. Tapping an item with children toggles
 * openItem and openChildren and redraws. Items without children get onSelected.
 */
package com.ellelor.hsa_library.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Radial menu: a centre item in a circle, the menu items in a ring of wedges around it, and the
 * children of a tapped item in an outer ring. Tapping an item without children selects it.
 */
public class MenuWidget extends View {

    /** One entry of the menu. */
    public interface Item {
        String getTitle();

        String getName();

        int getIcon();

        List<Item> getChildren();

        void onSelected();
    }

    private final List<Item> items = new ArrayList<>();
    private Item centerItem;
    private Item openItem;
    private List<Item> openChildren;
    private long animationSpeed;
    private int sourceX, sourceY;
    /**
     * Sizes in dp, multiplied by density: minIconSize sizes the icons, while maxIconSize sets
     * every radius.
     */
    private int minIconSize = 24, maxIconSize = 45;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuWidget(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(12);
    }

    public void setAnimationSpeed(long speed) {
        animationSpeed = speed;
    }

    /** The point the menu opens from. */
    public void setSize(int x, int y) {
        sourceX = x;
        sourceY = y;
    }

    /** The smallest and largest icon sizes in dp. */
    public void setItemSize(int min, int max) {
        minIconSize = min;
        maxIconSize = max;
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size * density);
    }

    public void setCenterItem(Item item) {
        centerItem = item;
    }

    public void addMenuItem(Item item) {
        items.add(item);
    }

    private float centerRadius() {
        // With the default 45 dp at density 2, the centre circle has radius 90 px.
        return maxIconSize * density;
    }

    private float ringWidth() {
        // With 45 dp at density 2 the menu ring spans 90 to 270 px from the centre and the
        // children ring spans 270 to 450 px.
        return maxIconSize * density * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float inner = centerRadius(), ring = ringWidth();
        // Drawn first: each ring's wedges reach the centre and are covered again by the dark inner
        // disc, the menu ring and the centre circle drawn after them.
        if (openChildren != null)
            drawRing(canvas, cx, cy, inner + ring, inner + 2 * ring, openChildren, Color.rgb(40, 110, 60), Color.rgb(60, 140, 80));
        drawRing(canvas, cx, cy, inner, inner + ring, items, Color.rgb(30, 60, 120), Color.rgb(50, 90, 160));
        paint.setColor(Color.rgb(120, 30, 30));
        canvas.drawCircle(cx, cy, inner, paint);
        if (centerItem != null)
            drawEntry(canvas, centerItem, cx, cy);
    }

    private void drawRing(Canvas canvas, float cx, float cy, float r0, float r1, List<Item> ring, int c0, int c1) {
        if (ring.isEmpty())
            return;
        // Wedges split 360 degrees evenly, starting at the top (-90 in canvas angles) and going
        // clockwise; with 4 items wedge i spans i*90-90 to i*90.
        float sweep = 360f / ring.size();
        RectF outer = new RectF(cx - r1, cy - r1, cx + r1, cy + r1);
        for (int i = 0; i < ring.size(); i++) {
            // The open item is highlighted; the others alternate two colours by index, so an odd
            // count puts two c0 wedges side by side (first and last).
            paint.setColor(ring.get(i) == openItem ? Color.rgb(200, 120, 0) : (i % 2 == 0 ? c0 : c1));
            canvas.drawArc(outer, i * sweep - 90, sweep, true, paint);
            double mid = Math.toRadians(i * sweep - 90 + sweep / 2);
            // Each entry is placed at the ring's middle radius on its wedge's bisector.
            float r = (r0 + r1) / 2;
            drawEntry(canvas, ring.get(i), cx + (float) (r * Math.cos(mid)), cy + (float) (r * Math.sin(mid)));
        }
        // The inner part of the wedges is covered again by what lies inside this ring.
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, r0, paint);
    }

    private void drawEntry(Canvas canvas, Item item, float x, float y) {
        int size = (int) (minIconSize * density);
        // An icon id of 0 means no icon.
        Drawable icon = item.getIcon() != 0 ? getContext().getResources().getDrawable(item.getIcon(), null) : null;
        if (icon != null) {
            // The icon is centred on x with its bottom edge on y, so it sits above the point and
            // the text below it.
            icon.setBounds((int) x - size / 2, (int) y - size, (int) x + size / 2, (int) y);
            icon.draw(canvas);
        }
        String title = item.getTitle();
        if (title == null)
            return;
        float line = textPaint.getTextSize();
        String[] lines = title.split("\n");
        // Each line of the title split on newlines goes one text size lower, centred on x by the
        // paint's alignment.
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], x, y + line * (i + 1), textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so that the view keeps receiving the gesture; only ACTION_UP
        // acts.
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // atan2 gives 0 at the right and grows clockwise because y grows downward. Adding 90 moves
        // 0 to the top, and +360 then %360 keeps the angle in [0, 360), matching drawRing. A tap
        // straight below the centre gives (90+90+360)%360 = 180.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float inner = centerRadius(), ring = ringWidth();
        if (distance < inner) {
            if (centerItem != null)
                select(centerItem);
        } else if (distance < inner + ring) {
            // The index is the angle over the wedge size: with 4 items, 180 gives 180/90 = 2, the
            // third wedge; an angle below 360 always gives an index below the count.
            if (!items.isEmpty())
                select(items.get((int) (angle / (360.0 / items.size()))));
        } else if (distance < inner + 2 * ring && openChildren != null && !openChildren.isEmpty()) {
            // The children ring responds only while it is open; taps beyond it are ignored.
            select(openChildren.get((int) (angle / (360.0 / openChildren.size()))));
        }
        return true;
    }

    /** An item with children opens (or closes) the outer ring; any other item is selected. */
    private void select(Item item) {
        List<Item> children = item.getChildren();
        if (children != null && !children.isEmpty()) {
            // Tapping the open item again closes the outer ring; tapping another item with
            // children replaces it.
            boolean close = item == openItem;
            openItem = close ? null : item;
            openChildren = close ? null : children;
            invalidate();
        } else {
            // Leaf items change no menu state and request no redraw.
            item.onSelected();
        }
    }
}
