/*
 * Shows the partner stored in the app object and that partner's station. onCreate binds the views.
 * It fills them only when the station has a non-empty name, and setTextView hides each view whose
 * value is null or empty. The logo is shown when a bitmap exists and removed from the layout
 * otherwise. Finally refreshFavorites stores a station that has a streaming URL as the last
 * station and adds it to favorites. Any failure in that step becomes a long toast.
 */
package com.obvevia.android.core.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevia.android.core.R;
import com.obvevia.android.core.to.PartnerTO;
import com.obvevia.android.core.to.StationTO;

public class CurrentPartnerActivity extends BaseActivity {

	TextView partnerName;
	TextView partnerNumber;
	TextView stationName;

	TextView stationWebUrl;
	TextView stationStreamingUrl;
	TextView stationPhone;
	TextView stationFacebook;
	TextView stationTwitter;
	TextView stationSkype;
	TextView stationNote;
	TextView stationEmail;
	ImageView logo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.current_partner);

		partnerName = findViewById(R.id.current_partner);
		partnerNumber = findViewById(R.id.current_code);
		stationName = findViewById(R.id.current_station_name);
		stationWebUrl = findViewById(R.id.current_station_web);
		stationStreamingUrl = findViewById(R.id.current_station_streaming_url);
		stationPhone = findViewById(R.id.current_station_phone);
		stationFacebook = findViewById(R.id.current_station_facebook);
		stationTwitter = findViewById(R.id.current_station_twitter);
		stationSkype = findViewById(R.id.current_station_skype);
		stationNote = findViewById(R.id.current_station_note);
		stationEmail = findViewById(R.id.current_station_email);

		logo = findViewById(R.id.logo);

		PartnerTO partner = app.getPartner();
		StationTO station = partner.getStation();

		// With an empty station name nothing is filled, so the layout's own default texts and logo
		// stay on screen; only hideMenu still runs.
		if (station.getName().length() > 0) {
			partnerName.setText(partner.getName());
			partnerNumber.setText(partner.getNumber());
			setTextView(stationName,station.getName());
			setTextView(stationWebUrl,station.getWebUrl());
			setTextView(stationStreamingUrl,station.getStreamingUrl());
			setTextView(stationPhone,station.getPhone());
			setTextView(stationFacebook,station.getFacebookUrl());
			setTextView(stationTwitter,station.getTwitterUrl());
			setTextView(stationNote,station.getNotes());
			setTextView(stationEmail,station.getEmail());

			// The prefix is added only to a non-empty id, so an empty id still reaches setTextView
			// as empty and hides the view; for example "abc" becomes "Skype : abc".
			String skypeId = station.getSkypeUrl();
			if(skypeId.length()>0) skypeId = "Skype : "+skypeId;
			
			setTextView(stationSkype,skypeId);
			
			if (partner.getPartnerImage() != null) {
				logo.setImageBitmap(partner.getPartnerImage());
			} else { // hide !
				logo.setVisibility(View.GONE);
			}

			refreshFavorites(station);

		} // has station name

		hideMenu();  
	}

	/**
	 * GONE, not INVISIBLE, so a hidden field takes no space in the layout.
	 */
	private void setTextView(TextView textView, String text) {
		if (text!=null && text.length()>0) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else { // hide !
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Stations without a streaming URL are skipped. Any exception from the check or from the app
	 * calls, such as a null URL, is caught and shown as a toast, so onCreate still completes.
	 */
	private void refreshFavorites(StationTO station) {
		try {
			if (station.getStreamingUrl().length() > 0) {
				app.setLastStation(station);
				app.addStationToFavorites(station);
			}
		} catch (Exception e) {
			makeLongToast(getString(R.string.can_not_add_partner_station));
		}
	}
}
