/*
 * Yes finishes this activity and the ones below it in the task that share its affinity; no returns
 * to Splash and closes this screen.
 */
package jsn.photoinstamag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Asks whether to leave: yes closes the app, no goes back to Splash.
 */
public class Exit_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_activity);

		findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAffinity();
			}
		});
		findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Exit_Activity.this, Splash.class);
				// Brings back a Splash already in the task and closes what sits above it, instead
				// of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
