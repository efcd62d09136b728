/*
 * Asks for a single text value, saves it as "email" in the "message" preferences and closes; an
 * empty field instead gets a red hint. The action bar's Up button also closes the activity.
 */
package com.prinovik.pro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class InputActivity extends Activity {
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popupwindow);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("备份标志");
		actionBar.setIcon(R.drawable.icon);

		Button saveButton = (Button) findViewById(R.id.findpassword);
		final EditText editText = (EditText) findViewById(R.id.inputAccountEmail);

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only an exactly empty field is rejected, so a value made only of spaces is saved
				// as typed.
				if (editText.getText().toString() != null && !editText.getText().toString().equals("")) {
					SharedPreferences settings = getSharedPreferences(
							"message", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("email", editText.getText().toString());
					// commit finishes the write before finish closes the screen.
					editor.commit();

					finish();
				} else {
					// The hint is visible here because this branch runs only when the field is
					// empty.
					editText.setHint("请填写完整");
					editText.setHintTextColor(Color.RED);
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Up closes this activity rather than starting a parent; other items go to the default
		// handling.
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

}
