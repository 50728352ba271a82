/*
 * Inflates a layout with a text view and a progress bar into itself; the text and the bar's
 * indeterminate drawable are set by resource id.
 */
package com.elrinor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;

public class ProgressView extends RelativeLayout {

	private TextView mTextView;
	private ProgressBar mProgressBar;
		
	public ProgressView(Context context) {
		super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.layout_progress, this);
        mTextView = (TextView) root.findViewById(R.id.text);
    	mProgressBar = (ProgressBar) root.findViewById(R.id.progress);        
	}

	public ProgressView(Context context, int textRes, int progressRes) {
		this(context);
		mTextView.setText(textRes);
		// The id must name a drawable resource, or getDrawable throws.
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(progressRes));
	}

	public void setText(int textRes) {
		mTextView.setText(textRes);
	}	
	
	/**
	 * Only the indeterminate animation's drawable is swapped; no progress amount is set.
	 */
	public void setProgress(int progressRes) {
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(progressRes));
	}
}
