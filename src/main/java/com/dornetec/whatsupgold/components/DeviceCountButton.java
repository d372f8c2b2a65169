package com.dornetec.whatsupgold.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Create a clone C class of a button
 *
 * This custom button create a clone C class
 * of the simple button with preferences how
 * to create it. Color, text and background
 * icon.
 * <p>
 * The object of C class will create a new button
 * with required data.
 *
 *
 */
public class DeviceCountButton extends RelativeLayout
{
	private int textColor;

	/**
	 * Class constructor
	 *
	 * The method will create a new object
	 * with the required by us preferences.
	 * <p>
	 * The result is a clone C of the required simple button.
	 *
	 * @param context			The context of the activity
	 * @param countButton		The receptor to the simple button
	 * @param icon				The background icon for C button
	 * @param fontColor			The required text font color  @see R.color.
	 */
	public DeviceCountButton(Context context, int countButton, int icon, int fontColor)
	{
		// The view starts detached and empty; it only replaces the layout once every check below
		// passes.
		super(context);
		textColor = fontColor;

		// Returns early without error if the context is not an Activity or the id is not a
		// RelativeLayout. The view is then never added to any screen.
		if(!(context instanceof Activity)) return;

		View existingButtonView = ((Activity)context).findViewById(countButton);

		if(!(existingButtonView instanceof RelativeLayout)) return;

		RelativeLayout buttonView = (RelativeLayout) existingButtonView;

		setLayoutParams(buttonView.getLayoutParams());

		setBackgroundResource(icon);

		// Always takes index 0 because each removal shifts the remaining children down. A child
		// must leave its old parent before addView, or Android throws IllegalStateException.
		while(buttonView.getChildCount() > 0)
		{
			View view = buttonView.getChildAt(0);
			buttonView.removeViewAt(0);

			addView(view);

			if (view instanceof TextView)
			{
				((TextView)view).setTextColor(getResources().getColor(fontColor, null));
			}

			// Children stop taking touch and focus so that clicks reach this container as a whole.
			view.setClickable(false);
			view.setFocusable(false);
			view.setFocusableInTouchMode(false);
		}

		buttonView.removeAllViews();

		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(false);

		// The found layout must have a parent. Reusing its index keeps this view in the same place
		// among its siblings.
		ViewGroup parentView = (ViewGroup)buttonView.getParent();
		int index = parentView.indexOfChild(buttonView);
		parentView.removeView(buttonView);
		parentView.addView(this, index);
		// The id is set after the old layout is removed, so later lookups by this id find this
		// view.
		setId(countButton);
	}

	/**
	 * The method will set text with a font color
	 * for view with specific id.
	 *
	 * @param id		The receptor to the object.
	 * @param text		The text that we want as content.
	 */
	public void setText(int id, CharSequence text)
	{
		// Only descendants of this view are searched. A missing id or a view that is not a
		// TextView is ignored.
		View view = findViewById(id);

		if(view != null && view instanceof TextView)
		{
			TextView textView = (TextView)view;
			textView.setText(text);
			// textColor is a color resource id, resolved on each call.
			textView.setTextColor(getResources().getColor(this.textColor, null));
		}
	}

	/**
	 * Change the image for an ImageView by
	 * drawable reference
	 *
	 * @param id 		ID of the object
	 * @param drawable 	Drawable for ImageView
	 *
	 * @see Drawable
	 */
	public void setImageDrawable(int id, Drawable drawable)
	{
		View view = findViewById(id);

		if(view != null && view instanceof ImageView)
		{
			ImageView imageView = (ImageView)view;
			imageView.setImageDrawable(drawable);
		}
	}
	/**
	 * Change the image for an ImageView by
	 * the resource path of the image.
	 *
	 * @param id 			ID of the object
	 * @param resourceId 	Resource ID
	 *
	 * @see R
	 */
	public void setImageResource(int id, int resourceId)
	{
		View view = findViewById(id);

		if(view != null && view instanceof ImageView)
		{
			ImageView imageView = (ImageView)view;
			imageView.setImageResource(resourceId);
		}
	}
}
