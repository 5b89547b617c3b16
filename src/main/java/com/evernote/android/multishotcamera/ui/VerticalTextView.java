/*
 * Draws its text rotated 90 degrees counter-clockwise, so it reads from bottom to top. onMeasure
 * wraps the text into lines whose rendered length fits the available height, and draw stacks those
 * lines as columns. With a single line, the view is sized to the text length and one string is
 * drawn. The background color is read once in the constructor and painted after the rotation.
 */
package com.evernote.android.multishotcamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evernote.android.multishotcamera.ColorIds;

import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class VerticalTextView extends TextView {
	private int backgroundColor = -1;
	private int textSize;
	private List lines; 

	public VerticalTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Drawable background = getBackground();
		if (background != null) {
			if (background instanceof ColorDrawable) {
				ColorDrawable cd = (ColorDrawable) background;
				// ColorDrawable.getColor exists from API 11; older platforms fall back to a fixed
				// color constant.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					this.backgroundColor = cd.getColor();
				else
					this.backgroundColor = 0xdc000000;
			}
		}

	    this.getPaint().setColor(getResources().getColor(ColorIds.secondId));
        this.textSize = (int)this.getPaint().getTextSize();
        lines = new ArrayList();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Both spec sizes are used as limits whatever the mode: the width caps the view, and the
		// height limits the length of each line.
		int minWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		wrapLines(maxHeight);
		int mywidth, myheight;
		if (this.lines.size() > 1) {
			// Each line takes a column of textSize + 7 px, with room for one extra column.
			// Example: textSize 20 and 3 lines give 27 * 4 = 108, capped by the width spec.
			mywidth = Math.min((textSize + 7) * (1 + this.lines.size()), minWidth);
			myheight = maxHeight;
		} else {
			// The text runs vertically, so the text length plus horizontal padding becomes the
			// height, and 1.5 times the text size plus vertical padding becomes the width.
			myheight = (int)this.getPaint().measureText(getText().toString()) + getPaddingLeft() + getPaddingRight();
			mywidth = (int)(1.5D * this.getPaint().getTextSize()) + getPaddingBottom() + getPaddingTop();
		}
		setMeasuredDimension(mywidth, myheight);
	}

	/**
	 * Takes fitted lines off the front of the text; trim drops the space left at each cut.
	 */
	private void wrapLines(int maxHeight) {
		this.lines.clear();
		String string = getText().toString();
		while (string.length() > 0) {
			String line = fitLine(string, maxHeight);
			lines.add(line);
			string = string.substring(line.length()).trim();
		}
	}

	/**
	 * Drops trailing words at the last space until the rendered width fits. A single word that is
	 * longer than maxHeight is returned whole.
	 */
	private String fitLine(String string, int maxHeight) {
		int size = (int) this.getPaint().measureText(string);
		int lastspace;
		while (size > maxHeight && (lastspace = string.lastIndexOf(" ")) >= 0) {
			string = string.substring(0, lastspace);
			size = (int) this.getPaint().measureText(string);
		}
		return string;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Translating by the height and rotating by -90 puts the origin at the bottom-left, so x
		// runs up the view and y runs across it.
		canvas.translate(0.0F, this.getHeight());
		canvas.rotate(-90);
		if (this.backgroundColor != -1)
		{
			canvas.drawColor(this.backgroundColor);
		}
		if (this.lines.size() > 1) {
			int i = 0;
			for (String line : (List<String>) this.lines) {
				// x centers each line along the view's measured height; y moves each next line one
				// textSize + 7 column further across.
				int x = (int) ((getMeasuredHeight() - this.getPaint().measureText(line)) / 2.0F);
				int y = this.textSize + (7 + this.textSize) * (i++);
				canvas.drawText(line, x, y, this.getPaint());
			}
		} else {
		int x = this.getPaddingLeft();
		// The single-line baseline sits at 70% of the padded width, measured from the left
		// padding.
		int y = (int) (0.7D * (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) + this.getPaddingLeft());
		canvas.drawText(getText().toString(), x, y, this.getPaint());
		}

	}
}
