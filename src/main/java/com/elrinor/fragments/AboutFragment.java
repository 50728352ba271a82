/*
 * Shows a static about page: the view is inflated, its web view gets a transparent background so
 * the layout's own background shows through, and the fixed about URL is loaded into it.
 */
package com.elrinor.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockFragment;
import com.elrinor.Constants;

public class AboutFragment extends SherlockFragment {

  private WebView webView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.fragment_about, null);
    
    webView = (WebView) root.findViewById(R.id.webview);
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.loadUrl(Constants.ABOUT_URL);
    
    return root;
  }
  
}
