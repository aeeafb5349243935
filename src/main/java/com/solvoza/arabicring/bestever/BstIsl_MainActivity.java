package com.solvoza.arabicring.bestever;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talnetia.BstIsl_MyConstants;

/**
 * Hosts BstIsl_FragmentTab and answers its codes: 0 opens the publisher's apps in the store,
 * 1 shows the loading view over the list while an ad is tried, 2 hides it.
 */
public class BstIsl_MainActivity extends FragmentActivity implements BstIsl_FragmentTab.OnFACallLisner {
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsti_main);
        loading = findViewById(R.id.betisl_main_loading);
        // Only on a fresh start. After recreation the fragment manager restores the tab itself,
        // and adding it again would put a second tab in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.betisl_main_container, new BstIsl_FragmentTab()).commit();
        }
    }

    @Override
    public void mesg(int mes) {
        // Codes other than 0, 1 and 2 are ignored.
        if (mes == 0) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + BstIsl_MyConstants.PUB)));
        } else if (mes == 1) {
            loading.setVisibility(View.VISIBLE);
        } else if (mes == 2) {
            loading.setVisibility(View.GONE);
        }
    }
}
