/*
 * Collects a search text and hands it to SearchResultsPartnersActivity without searching itself.
 * The text travels as an intent extra under Constants.SCSEARCH_STRING.
 */
package com.obvevia.android.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvevia.android.core.R;
import com.obvevia.android.core.inf.Constants;

public class SearchPartnersActivity extends BaseActivity {

	private EditText stationSearch;
	private Button buttonSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_partners);

	    TextView versionText = findViewById(R.id.header_version_type);
		versionText.setText(app.getVersionController().getCurrentVersion().getVersionName());

		buttonSearch = findViewById(R.id.search_button);
		stationSearch = findViewById(R.id.search_text);

		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// zjistim vyhledavaci retezec
				String searchString = stationSearch.getText().toString();
		    	// The text is passed as typed: it is not trimmed and not checked, so an empty
		    	// string also opens the results screen.
		    	Intent l_intent = new Intent(SearchPartnersActivity.this,SearchResultsPartnersActivity.class);
		    	l_intent.putExtra(Constants.SCSEARCH_STRING, searchString);
		    	SearchPartnersActivity.this.startActivity(l_intent);
			
			}
		});
		
		hideMenu();  
	}

}
