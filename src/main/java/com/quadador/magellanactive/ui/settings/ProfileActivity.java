/*
 * Shows the profile guide screen, whose start button opens the gender selector with is_profile set
 * to true, beginning the setup flow.
 */
package com.quadador.magellanactive.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.ui.CustomActivity;

public class ProfileActivity extends CustomActivity {

    private Button btnStart = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_profileguider);

        btnStart = (Button) findViewById(R.id.profile_start);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), GenderSelectorActivity.class);
                // This flag tells the selector it is running in the setup flow, unlike the list
                // editor, which passes false.
                i.putExtra("is_profile", true);
                startActivity(i);
            }
        });


    }
}
