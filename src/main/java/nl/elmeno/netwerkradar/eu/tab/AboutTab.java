/*
 * Shows the about screen: the layout's title and body, replaced by the model's about title and
 * text when those are non-empty, plus the installed version name. Tapping the title, body or logo
 * opens the model's Oberon URL through an ACTION_VIEW intent; every other registered click,
 * including the five tab buttons, goes to the base activity.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;

public class AboutTab extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_info);

        // One listener covers both the tab bar and the three link views, so the switch in onClick
        // decides which is which.
        ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.aboutTitle, R.id.aboutBody, R.id.oberonlogo });

        findViewById(R.id.tab5).setSelected(true);

        // A null or empty model value leaves the text from the layout in place.
        if (getModel().getAboutTitle() != null && getModel().getAboutTitle().length() > 0) {
            setText(R.id.aboutTitle, getModel().getAboutTitle());
        }

        if (getModel().getAboutText() != null && getModel().getAboutText().length() > 0) {
            setText(R.id.aboutBody, getModel().getAboutText());
        }

        try {
            PackageInfo pinfo;
            // Flags 0 asks for no extra package data; versionName is all that is needed. If the
            // lookup fails, the version view keeps its layout text.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView version = (TextView) findViewById(R.id.version);
            version.setText(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutTitle:
            case R.id.aboutBody:
            case R.id.oberonlogo:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getModel().getOberonURL()));
                startActivity(browserIntent);
                break;

            default:
                super.onClick(v);
                break;
        }
    }
}
