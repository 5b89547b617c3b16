/*
 * TextView that loads a typeface chosen by a custom attribute and, while that typeface loaded and
 * the style isn't 1, truncates text by itself to maxLines with "...". onTextChanged saves the
 * untruncated text and marks truncation as needed. setMaxLines also marks it. onDraw does the
 * truncation just before drawing, when the view has its width. The truncated text is set under the
 * updatingText guard, so fullText keeps the original.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evernote.food.StyleAttrs;

public class EvernoteTextView extends TextView {
    
    /**
     * Null when font loading failed; that also turns off the custom truncation in onDraw.
     */
    private Typeface typeface;
    
    /**
     * Raw font attribute value; onDraw compares it with 1.
     */
    private int fontStyle;
    
    /**
     * Copy of the last value passed to setMaxLines, read by truncateToMaxLines.
     */
    private int maxLines;
    
    /**
     * Set whenever the text or the line limit changes, and cleared by truncateToMaxLines.
     */
    private boolean needsTruncation;
    
    /**
     * True only while truncateToMaxLines sets its own text, so onTextChanged doesn't replace
     * fullText with the shortened copy.
     */
    private boolean updatingText;
    
    /**
     * Untruncated text as last set from outside; every truncation starts from it.
     */
    private String fullText;
    
	public EvernoteTextView(Context context) {
		super(context);
        // Integer.MAX_VALUE means no limit, so nothing is truncated.
        setMaxLines(Integer.MAX_VALUE);
		applyFont(context, 0);
	}

	public EvernoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attribute index 0 is the font type; 0 when absent, which maps to FONT_DEFAULT.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.EvernoteTextView);

		int fontType = a.getInt(0, 0);
		
        // The platform maxLines is read separately and defaults to Integer.MAX_VALUE, which means
        // no truncation.
        TypedArray b = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
        setMaxLines(b.getInt(0, Integer.MAX_VALUE));

        applyFont(context, fontType);
	}
	
    public EvernoteTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.EvernoteTextView, defStyle, 0);

        int fontType = a.getInt(0, 0);
        
        TypedArray b = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
        setMaxLines(b.getInt(0, Integer.MAX_VALUE));

        applyFont(context, fontType);
    }
	
	/**
	 * Maps the font type to a FontType: 1 gives FONT_RHONDA, and 2 to 6 give the FONT_CAECILIA
	 * variants, but only on API 9 and above. Any other value, or 2 to 6 below API 9, keeps
	 * FONT_DEFAULT; for example, type 4 on API 8 gives FONT_DEFAULT.
	 */
	private void applyFont(Context context, int fontType) {
        fontStyle = fontType;
        
        // the Caecilia fonts are only used on API level 9 and above
        boolean isGingerbreadOrAbove = Build.VERSION.SDK_INT >= 9;
        
        FontType font = FontType.FONT_DEFAULT;
        
        switch (fontType) {
        case 1:
            font = FontType.FONT_RHONDA;
            break;
        case 2:
            if (isGingerbreadOrAbove) {
                font = FontType.FONT_CAECILIA;
            }
            break;
        case 3:
            if (isGingerbreadOrAbove) {
                font = FontType.FONT_CAECILIA_LIGHT;
            }
            break;
        case 4:
            if (isGingerbreadOrAbove) {
                font = FontType.FONT_CAECILIA_ITALIC;
            }
            break;
        case 5:
            if (isGingerbreadOrAbove) {
                font = FontType.FONT_CAECILIA_LIGHT_ITALIC;
            }
            break;
        case 6:
            if (isGingerbreadOrAbove) {
                font = FontType.FONT_CAECILIA_BOLD;
            }
            break;
        }
        
        // If loading throws, the view keeps its current typeface and typeface stays null.
        try {
            typeface = FontLoader.load(context, font);
            setTypeface(typeface);
        } catch (Exception e) {
            typeface = null;
        }		
	}
	
	@Override
	public void setTextAppearance(Context context, int resid) {
	    // A text appearance can reset the typeface, so the loaded one is applied again.
	    super.setTextAppearance(context, resid);
	    if (typeface != null) {
	        setTypeface(typeface);
	    }
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
	    super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Changes made by truncateToMaxLines itself must not overwrite the full text.
        if (updatingText) {
            return;
        }
        fullText = text.toString();
        needsTruncation = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Built-in ellipsizing is turned off so it doesn't cut text that truncateToMaxLines has
		// already shortened.
		if (typeface != null && fontStyle != 1) {
			if (needsTruncation) {
			    super.setEllipsize(null);
                truncateToMaxLines();
			}
		}
		
		super.onDraw(canvas);
	}
	
	@Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        needsTruncation = true;
    }

    /**
	   * Creates a StaticLayout and revises how much text is truncated.
	   */
	  private void truncateToMaxLines() {
	        // prevent infinity loop
	        needsTruncation = false;
	        
	        String text = fullText;
	        
	        if (TextUtils.isEmpty(text)) {
	            return;
	        }
	        
	        // -1 and Integer.MAX_VALUE both mean no limit, and the text is left whole.
	        if (maxLines != -1 && maxLines != Integer.MAX_VALUE) {    
	            Layout layout = createLayout(text);
	            if (layout.getLineCount() > maxLines) {
	                // Example: with maxLines 2 and a 4-line layout, the text is cut at the end of
	                // the second line. Words are then dropped from the end while the text plus
	                // "..." still needs more than 2 lines.
	                text = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
	                // stops once no space is left to cut at
	                while (createLayout(text + "...").getLineCount() > maxLines) {
	                    int lastSpace = text.lastIndexOf(' ');
	                    // A final run without spaces can't be shortened any more, so "..." is
	                    // added even if it still overflows.
	                    if (lastSpace == -1) {
	                        break;
	                    }
	                    // get rid of one word at a time
	                    text = text.substring(0, lastSpace);
	                }
	                text = text + "...";
	            }
	        }
	        
	        // don't trigger setText() if text not changed
	        if (!text.equals(getText())) {
	            // In the finally block both flags end up false even if setText throws. Because
	            // updatingText is true during setText, onTextChanged leaves fullText alone.
	            needsTruncation = true;
	            try {
	                updatingText = true;
	                setText(text);
	            } finally {
	                needsTruncation = false;
	                updatingText = false;
	            }
	        }
	    }

	    private Layout createLayout(String text) {
	        // Before layout getWidth() is 0, so the width is clamped to 0 and every word lands on
	        // its own line.
	        int width = getWidth() - getPaddingLeft() - getPaddingRight();
	        
	        if (width < 0) {
	            // the width may be smaller than the padding
                width = 0;
	        }
	        
	        // Uses the view's own paint and inner width, so line counts follow the same paint and
	        // width the view draws with.
	        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 0, 1, false);	        
	    }
	
}
