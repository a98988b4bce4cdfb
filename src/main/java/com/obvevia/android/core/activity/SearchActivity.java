/*
 * Lists the search options and opens the activity that matches the tapped label. onResume rebuilds
 * the list each time the screen is shown, so it reflects whether the app already has a partner and
 * whether the current version may select one. onCreate only wires the list and its click handler.
 * The handler maps a label back to its target by comparing it case-insensitively with the same
 * string resources used to build the list.
 */
package com.obvevia.android.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obvevia.android.core.R;
import com.obvevia.android.core.adapter.SearchAdapter;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

	private ListView searchList;
	private SearchAdapter searchAdapter;

	private ArrayList<String> searchNamesList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		TextView versionText = findViewById(R.id.header_version_type);
		versionText.setText(app.getVersionController().getCurrentVersion()
				.getVersionName());

		// List showing all searches
		searchList = findViewById(R.id.search_list);

		// Item Click listener
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes searchNamesList, which onResume builds before the list can be
				// clicked.
				String name = searchNamesList.get(position);

				// dependending on the item, we will access different
				// activity
				Intent l_intent = null;

				// Matching goes by displayed text, so a label that equals none of the four strings
				// starts nothing.
				if (name.equalsIgnoreCase(getString(R.string.main_search_shoutcast))) {
					l_intent = new Intent(SearchActivity.this,
							SearchShoutcastActivity.class);
				} else if (name.equalsIgnoreCase(getString(R.string.main_search_others))) {
					l_intent = new Intent(SearchActivity.this,
							SearchPartnersActivity.class);
				} else if (name.equalsIgnoreCase(getString(R.string.enter_promo_code))) {
					l_intent = new Intent(SearchActivity.this,
							EnterPromoCodeActivity.class);
				} else if (name.equalsIgnoreCase(getString(R.string.current_partner))) {
					l_intent = new Intent(SearchActivity.this,
							CurrentPartnerActivity.class);
				}

				if (l_intent != null)
					startActivity(l_intent);

			}
		});

		hideMenu();
	}

	@Override
	public void onResume() {

		// moznosti jsou :
		// 1. shoutcast + current_partner + others
		// 2. shoutcast + enter_code
		// 3. shoutcast + others

		searchNamesList = new ArrayList<String>();

		// A non-empty partner name marks a chosen partner, which gives three entries: shoutcast,
		// current partner and the partner search.
		if (app.getPartner().getName().length() > 0) // uz je zvoleny partner
		{
			searchNamesList.add(getString(R.string.main_search_shoutcast));
			searchNamesList.add(getString(R.string.current_partner));
			searchNamesList.add(getString(R.string.main_search_others));
		} else { // neni zvoleny partner
			searchNamesList.add(getString(R.string.main_search_shoutcast));

			// Without a partner there are always two entries: shoutcast plus either promo code
			// entry when the version allows choosing a partner, or the partner search otherwise.
			if (app.getVersionController().getCurrentVersion()
					.canSelectPartner()) {
				searchNamesList.add(getString(R.string.enter_promo_code));
			} else {
				searchNamesList.add(getString(R.string.main_search_others));
			}
		}

		// Creating an Adapter
		searchAdapter = new SearchAdapter(this, searchNamesList);

		// Adding data into listview
		searchList.setAdapter(searchAdapter);
		searchAdapter.notifyDataSetChanged();
		
		// The list and adapter are replaced before super.onResume, so the screen resumes with the
		// new options.
		super.onResume();
	}

}
