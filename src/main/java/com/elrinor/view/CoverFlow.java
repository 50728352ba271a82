package com.elrinor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of a place's media groups in fragment_details.
 */
public class CoverFlow extends Gallery {

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
