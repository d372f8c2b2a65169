package com.dornetec.whatsupgold.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Create a border element per object
 *
 */
public class DeviceListDivider extends RecyclerView.ItemDecoration
{
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    /**
     * Class constructor method.
     *
     * @param context	The device context.
     */
    public DeviceListDivider(Context context)
    {
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    /**
     * Class constructor method
     *
     * The object will create a border
     * for every list items
     *
     * @param context		The device context.
     * @param resId			The drawable resource id.
     */
    public DeviceListDivider(Context context, int resId)
    {
        divider = ContextCompat.getDrawable(context, resId);
    }

    /**
     * The method will create the an divider border
     * for every item from the list.
     *
     * @param canvas 		The canvas to draw on
     * @param parent 		The parent of the listed items
     * @param state 		The state of the item
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

    }
}
