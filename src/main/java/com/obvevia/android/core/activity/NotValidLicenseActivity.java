/*
 * Shows only the not-valid-license layout; it extends Activity directly, so none of the
 * BaseActivity helpers apply here.
 */
package com.obvevia.android.core.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obvevia.android.core.R;

public class NotValidLicenseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_valid_license);
	}

}
