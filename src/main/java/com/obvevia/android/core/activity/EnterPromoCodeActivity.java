/*
 * Looks up a partner by a code, either typed or read by the zxing scanner, and makes it the
 * current partner. Go starts a GetPartnerTask only for a non-empty trimmed code while no task is
 * running. In the background the task asks RBAPIUtil for the partner, swaps the station's
 * streaming URL for the first PLS playlist entry and tries to load the logo. onPostExecute turns
 * the response code into a toast. On RESPONSE_OK with a named partner it stores the partner in the
 * app, records its station, opens CurrentPartnerActivity and finishes. A scan result is written
 * into the field and submitted by simulating a Go click.
 */
package com.obvevia.android.core.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvevia.android.core.R;
import com.obvevia.android.core.to.PartnerSingleResultTO;
import com.obvevia.android.core.to.PartnerTO;
import com.obvevia.android.core.to.PlsTO;
import com.obvevia.android.core.to.StationTO;
import com.obvevia.android.core.util.ImageUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obvevia.android.core.util.Logger;
import com.obvevia.android.core.util.RBAPIUtil;
import com.obvevia.android.core.util.StationUtil;

import java.util.ArrayList;

public class EnterPromoCodeActivity extends BaseActivity {

	private EditText enterCode;
	private Button buttonGo;
	private Button buttonScan;
	  
	/**
	 * Non-null while a lookup runs, which makes further Go clicks do nothing until onPostExecute
	 * resets it.
	 */
	protected GetPartnerTask getPartnerTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.enter_promo_code);

		TextView versionText = findViewById(R.id.header_version_type);
		versionText.setText(app.getVersionController().getCurrentVersion()
				.getVersionName());
 
		enterCode = findViewById(R.id.promo_code);
		buttonGo = findViewById(R.id.button_go);
		buttonScan = findViewById(R.id.button_scan);

		getPartnerTask = null;

		buttonGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// zjistim vyhledavaci retezec
				String code = enterCode.getText().toString().trim();

				if (code.length() == 0) { // not a valid code
					makeShortToast(getString(R.string.invalid_partner_data));
				} else if (getPartnerTask == null) {
					getPartnerTask = new GetPartnerTask();
					// The progress dialog is shown before execute, and onPostExecute dismisses it
					// in every outcome.
					showProgressDialog("", R.string.loading, getPartnerTask,false);
					// The array argument is empty; doInBackground ignores it and reads the code
					// from the field again.
					getPartnerTask.execute(new ArrayList[0]);
				}

			}
		});

		buttonScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Any Throwable from starting the scanner is logged and reported as scanning
					// not supported.
					new IntentIntegrator(EnterPromoCodeActivity.this).initiateScan();
				} catch (Throwable e) {					
					Logger.e(Log.getStackTraceString(e));
					makeLongToast(getString(R.string.scanning_not_supported_on_this_device));
				}

			}
		});
 
		hideMenu();
	}

	private class GetPartnerTask extends
			AsyncTask<ArrayList<String>, Integer, PartnerSingleResultTO> {

		/**
		 * error keeps the exception from the lookup step, and onPostExecute checks it before
		 * looking at the response code.
		 */
		PartnerSingleResultTO partnerResult;
		Throwable error;

		protected PartnerSingleResultTO doInBackground(
				ArrayList<String>... urls) {

			// Starts from an empty result each run, so the empty object is what gets returned if
			// getPartner throws.
			partnerResult = new PartnerSingleResultTO();
			error = null;

			try {

				// nacist hodnotu kodu
				String code = enterCode.getText().toString().trim();

				// 1. provest vyhledavaci DOTAZ
				partnerResult = RBAPIUtil.getPartner(code);

				// 2. nacist PLS playlist a z nej vytahnout
				// opravdovou URL serveru
				ArrayList<PlsTO> plsList = StationUtil
						.getPlsStations(partnerResult.getPartner().getStation());

				// MUSIM SI PRESTAVIT STREAMING_URL !
				if (plsList.size() > 0) {
					// Only the first playlist entry is used; with an empty playlist the streaming
					// URL from the API stays unchanged.
					partnerResult.getPartner().getStation()
							.setStreamingUrl(plsList.get(0).getUrl());
					Logger.d("partner url set to "
							+ partnerResult.getPartner().getStation()
									.getStreamingUrl());
				}

			} catch (Exception ex) {
				Logger.e(Log.getStackTraceString(ex));
				error = ex;
			}

			// nejak nastavit PartnerBitmap = logo...
			try {
				// This step runs even after a failed lookup. Its exceptions are only logged at
				// debug level and leave the image unset, so a missing logo is never reported as an
				// error.
				String url = partnerResult.getPartner().getLogoUrl();
				Logger.d("Trying "+url);
				partnerResult.getPartner().setPartnerImage(ImageUtil.getImageBitmap(url));
			
			} catch (Exception ex) {
				Logger.d(Log.getStackTraceString(ex));
			}
			
			
			return partnerResult;
		}

		protected void onPostExecute(PartnerSingleResultTO result) {
			dismissDialog();

			PartnerTO partner = result.getPartner();

			// An exception overrides the response code: the technical-exception handler runs and
			// no response message is shown.
			if (error == null) {

				int responseCode = result.getResponseCode();

				// Response codes other than these five produce no message, and the user stays on
				// this screen.
				switch (responseCode) {
				case RBAPIUtil.RESPONSE_OLD_API: // old API
					makeLongToast(getString(R.string.response_old_api));
					break;
				case RBAPIUtil.RESPONSE_KEY_ERROR: // key error
					makeLongToast(getString(R.string.response_key_error));
					break;
				case RBAPIUtil.RESPONSE_UNDER_MAINTENANCE: // maintenance
					makeLongToast(getString(R.string.response_maintenance));
					break;
				case RBAPIUtil.RESPONSE_MISSING_MANDATORY_PARAMETERS: // missing parameters
					makeLongToast(getString(R.string.response_missing_parameters));
					break;
				case RBAPIUtil.RESPONSE_OK: // OK

					// An OK response whose partner has an empty name is treated as invalid data.
					if (partner.getName().length() == 0) {
						// v odpovedi chybi kriticka data !
						makeLongToast(getString(R.string.invalid_partner_data));
					} else {
						
						// The number comes from the code in the field, which
						// CurrentPartnerActivity then displays.
						partner.setNumber(enterCode.getText().toString().trim());
						app.setPartner(partner);
						refreshFavorites(partner.getStation());
						
						Intent partnerIntent = new Intent(
								EnterPromoCodeActivity.this,
								CurrentPartnerActivity.class);
						startActivity(partnerIntent);
						finish();
					}

					break;
				}

			} else {
				// handle exception
				String errorMessage = getString(R.string.communication_err_cant_load_data)
						+ getString(R.string.please_try_again);
				handleTechnicalException(errorMessage, error);
			}

			// Reset in every outcome so that the next Go click can start a new lookup.
			getPartnerTask = null;
		}

	} // GetPartnerTask()

	/**
	 * Skips stations without a streaming URL; any exception from recording the station is shown as
	 * a toast instead of being thrown.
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

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// zxing returns null here for request codes that are not its own scan, and null contents
		// when the scan was cancelled; both cases lead to the not-found toast.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

		if (scanResult != null && scanResult.getContents() != null) {

			enterCode.setText(scanResult.getContents());
			// The click runs the same checks as a manual tap, so an empty code or a running task
			// is still handled there.
			buttonGo.performClick();

		} else { // not a valid qrcode
			makeShortToast(getString(R.string.partner_not_found));
		}

	}

}
