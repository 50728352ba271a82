/*
 * Shows a route's description fragment, built from the launching intent's extras. When the start
 * button is pressed it opens NewRouteDetailsActivity with the same extras, so the route id carries
 * over, and finishes, so Back does not return here.
 */
package com.elrinor.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elrinor.fragments.RouteDescriptionFragment;
import com.elrinor.interfaces.OnButtonClickListener;

public class RouteDescriptionActivity extends SherlockFragmentActivity implements OnButtonClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_description);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, RouteDescriptionFragment.newInstance(getIntent().getExtras()),
                        "fragment_description").commit();
    }

    @Override
    public void onButtonClick(int buttonId) {
        // Any other button id is ignored.
        if (buttonId == R.id.buttonStart) {
            startActivity(new Intent(this, NewRouteDetailsActivity.class)
                    .putExtras(getIntent().getExtras()));
            finish();
        }
    }
}
