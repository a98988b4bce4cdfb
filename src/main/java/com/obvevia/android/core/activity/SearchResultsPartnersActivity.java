/*
 * Searches partners for the text passed in the launching intent, pages through the results and
 * tunes the player to a chosen partner's station. A search runs in DoSearchTask, whose result
 * replaces the partners list and rebuilds the adapter. Tapping a row runs GetPartnerDataTask,
 * whose successful result feeds GetStreamingUrlTask, which picks a stream directly or through a
 * dialog and restarts the player. Each task field is non-null only while that task is in flight,
 * so a second request of the same kind is dropped until its onPostExecute clears the field. Player
 * states then arrive through onPlayerStateChanged and become toasts via playerStatusHandler.
 */
package com.obvevia.android.core.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevia.android.core.R;
import com.obvevia.android.core.adapter.RBPartnersAdapter;
import com.obvevia.android.core.inf.Constants;
import com.obvevia.android.core.inf.RbConstants;
import com.obvevia.android.core.inf.ShoutcastCallback;
import com.obvevia.android.core.to.PartnerSingleResultTO;
import com.obvevia.android.core.to.PartnerTO;
import com.obvevia.android.core.to.PartnersListResultTO;
import com.obvevia.android.core.to.PlsTO;
import com.obvevia.android.core.to.StationTO;
import com.obvevia.android.core.util.Logger;
import com.obvevia.android.core.util.RBAPIUtil;
import com.obvevia.android.core.util.StationUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchResultsPartnersActivity extends BaseActivity implements ShoutcastCallback
{
    /**
     * Set to false by startStation and to true by the first PLAYER_STOPPED after it; only a later
     * PLAYER_STOPPED is reported as a failure.
     */
    private boolean dismiss;
    
    /**
     * Each of these three fields is set when its task starts and reset to null at the end of its
     * onPostExecute; the matching execute method returns early while the field is non-null.
     */
    private GetPartnerDataTask getPartnerDataTask;
    private GetStreamingUrlTask getStreamingUrlTask;
    private DoSearchTask doSearchTask;
    
    private ListView stationsList;
    private RBPartnersAdapter partnersAdapter;
    /**
     * The page currently shown. Each successful search replaces the whole list, and its size
     * decides whether Forward is shown.
     */
    private ArrayList<PartnerTO> partners;
    private String searchString;
    private TextView noResults;
    private ImageView searchRefresh;
    private ImageView searchBack;
    private ImageView searchForward;
    /**
     * Page index sent to RBAPIUtil.getPartners; the Back button never takes it below 0.
     */
    private int currentPage = 0;
    /**
     * Page size sent with every search.
     */
    private int limit = 20;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results_partners);
        
        final TextView version = findViewById(R.id.header_version_type);
        version.setText(app.getVersionController().getCurrentVersion().getVersionName());
        
        searchString = getIntent().getStringExtra(Constants.SCSEARCH_STRING);
        try
        {
            // The term is URL-encoded once here, so every page request sends the encoded form; if
            // encoding fails, the raw text is kept.
            searchString = URLEncoder.encode(searchString, "UTF-8");
        }
        catch (UnsupportedEncodingException t)
        {
            Logger.e(Log.getStackTraceString(t));
        }
        partners = new ArrayList<PartnerTO>();
        stationsList = findViewById(R.id.stations_list);
        
        searchRefresh = findViewById(R.id.search_refresh);
        searchBack = findViewById(R.id.search_back);
        searchForward = findViewById(R.id.search_forward);
        noResults = findViewById(R.id.no_results);
        
        searchRefresh.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                executeTask();
            }
        });
        
        searchBack.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // On page 0 this does nothing, which matches refreshStationView hiding the button
                // there.
                if (currentPage > 0)
                {
                    currentPage--;
                    executeTask();
                }
            }
        });
        
        searchForward.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // Paging forward is allowed only while the shown page has results. Example: if
                // page 3 returns 0 partners, Forward is hidden and a tap here would not advance.
                if (partners.size() > 0)
                {
                    currentPage++;
                    executeTask();
                }
            }
        });
        
        stationsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Logger.d("station selected : " + position);
                partnersAdapter.notifyDataSetChanged();
                // position indexes partners, the same list the current adapter was built from.
                final PartnerTO selectedPartner = partners.get(position);
                
                executeGetPartnerDataTask(selectedPartner);
            }
        });
        // The first page is requested as soon as the screen is built, with currentPage still 0.
        executeTask();
        hideMenu();
    }
    
    private void executeTask()
    {
        // Drops the request while a search is still running, so refresh, Back and Forward taps
        // cannot start overlapping searches.
        if (doSearchTask != null)
            return;
        doSearchTask = new DoSearchTask();
        showProgressDialog("", R.string.loading, doSearchTask, false);
        // The task ignores its parameters; it reads limit, currentPage and searchString from the
        // activity when it runs.
        doSearchTask.execute(new ArrayList[] {});
        
    }
    
    private void executeGetStreamingUrlTask(StationTO selectedStation)
    {
        // A tap that arrives while a streaming lookup is running is dropped.
        if (getStreamingUrlTask != null)
            return;
        getStreamingUrlTask = new GetStreamingUrlTask();
        showProgressDialog("", R.string.tuning, getStreamingUrlTask, true);
        getStreamingUrlTask.execute(new StationTO[] { selectedStation });
    }
    
    private void executeGetPartnerDataTask(final PartnerTO selectedPartner)
    {
        // A second row tap is ignored until the current partner lookup finishes.
        if (getPartnerDataTask != null)
            return;
        getPartnerDataTask = new GetPartnerDataTask();
        showProgressDialog("", R.string.loading, getPartnerDataTask, true);
        getPartnerDataTask.execute(new PartnerTO[] { selectedPartner });
    }
    
    private void refreshStationView()
    {
        try
        {
            // A new adapter is built for each result because DoSearchTask replaces the partners
            // reference rather than filling the old list.
            partnersAdapter = new RBPartnersAdapter(this, partners);
            stationsList.setAdapter(partnersAdapter);
            partnersAdapter.notifyDataSetChanged();
        }
        catch (Throwable t)
        {
            // Adapter errors are only logged, so the paging buttons and the empty-state text below
            // are still updated.
            Logger.e(Log.getStackTraceString(t));
        }
        
        if (currentPage == 0)
            searchBack.setVisibility(View.INVISIBLE);
        else
            searchBack.setVisibility(View.VISIBLE);
        
        // Example: page 2 with no partners shows Back, hides Forward and shows the no-results
        // text.
        if (partners.size() == 0)
        {
            searchForward.setVisibility(View.INVISIBLE);
            noResults.setVisibility(View.VISIBLE);
        }
        else
        {
            searchForward.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
        }
    }
    
    private class GetPartnerDataTask extends AsyncTask<PartnerTO, Integer, PartnerSingleResultTO>
    {
        /**
         * result and error are written on the background thread and read in onPostExecute, which
         * runs on the UI thread after doInBackground returns.
         */
        PartnerSingleResultTO result;
        Throwable error;
        
        @Override
        protected PartnerSingleResultTO doInBackground(PartnerTO... params)
        {
            // Reset at the start of each run; this empty result is what gets returned if the call
            // throws.
            result = new PartnerSingleResultTO();
            error = null;
            try
            {
                result = RBAPIUtil.getPartner(params[0].getNumber());
            }
            catch (Throwable t)
            {
                Logger.e(Log.getStackTraceString(t));
                // The failure is only recorded here and is reported from onPostExecute on the UI
                // thread.
                error = t;
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(PartnerSingleResultTO result)
        {
            // Closes the dialog opened by executeGetPartnerDataTask, whatever the outcome.
            dismissDialog();
            if (error != null)
            {
                String message = getString(R.string.communication_err_cant_load_data)
                			+ getString(R.string.please_try_again);
                handleTechnicalException(message, error);
            }
            else
            {
                // response code 0 means success, the others are API errors
                switch (result.getResponseCode())
                {
                    case RBAPIUtil.RESPONSE_OK:
                    {
                        final PartnerTO partner = result.getPartner();
                        // Only a successful lookup moves on to tuning, and it hands the partner's
                        // station to the streaming-URL step.
                        executeGetStreamingUrlTask(partner.getStation());                       
                        break;
                    }
                    case RBAPIUtil.RESPONSE_KEY_ERROR:
                    {
                        makeLongToast(getString(R.string.response_key_error));
                        break;
                    }
                    case RBAPIUtil.RESPONSE_UNDER_MAINTENANCE:
                    {
                        makeLongToast(getString(R.string.response_maintenance));
                        break;
                    }
                    case RBAPIUtil.RESPONSE_MISSING_MANDATORY_PARAMETERS:
                    {
                        makeLongToast(getString(R.string.response_missing_parameters));
                        break;
                    }
                    case RBAPIUtil.RESPONSE_OLD_API:
                    {
                        makeLongToast(getString(R.string.response_old_api));
                        break;
                    }
                    // Unlisted response codes end the task without any message.
                    default:
                    {
                        break;
                    }
                }
            }
            // Cleared last so that the next row tap is accepted; the streaming task started above
            // has its own guard.
            getPartnerDataTask = null;
        }
    }
    
    private class GetStreamingUrlTask extends AsyncTask<StationTO, Integer, ArrayList<PlsTO>>
    {
        /**
         * Starts as an empty list, so a failed fetch still yields a non-null list of size 0.
         */
        ArrayList<PlsTO> result = new ArrayList<PlsTO>();
        Throwable error = null;
        /**
         * Kept in a field so that onPostExecute and the stream-choice dialog can set the URL on
         * the same station object.
         */
        protected StationTO selectedStation;
        
        @Override
        protected ArrayList<PlsTO> doInBackground(StationTO... params)
        {
            try
            {
                selectedStation = params[0];
                Logger.d("try to get streaming url for station : " + selectedStation.toString());
                result = StationUtil.getPlsStations(selectedStation);
            }
            catch (Throwable t)
            {
                Logger.e(Log.getStackTraceString(t));
                error = t;
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(final ArrayList<PlsTO> result)
        {
            dismissDialog();
            if (error != null)
            {
                String message = getString(R.string.communication_err_cant_load_data)
                			+ getString(R.string.please_try_again);
                handleTechnicalException(message, error);
            }
            else
            {
                // More than one stream opens a chooser and exactly one is used directly; an empty
                // list ends here with no tuning and no message.
                if (result.size() > 1)
                {
                    String[] streamNames = new String[result.size()];
                    for (int i = 0; i < result.size(); i++)
                    {
                        // streamNames is built in result order, so the dialog's which index
                        // selects the matching PlsTO.
                        streamNames[i] = result.get(i).toString();
                    }
                    showDialogWithItems(getString(R.string.select_a_stream), streamNames, new DialogInterface.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            selectedStation.setStreamingUrl(result.get(which).getUrl());
                            startStation(selectedStation);
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
                    if (result.size() == 1)
                    {
                        selectedStation.setStreamingUrl(result.get(0).getUrl());
                        startStation(selectedStation);
                    }
                }
            }
            // Cleared after the dialog is shown, so another station can be looked up while the
            // chooser is still open.
            getStreamingUrlTask = null;
        }
        
        private void startStation(StationTO station)
        {
            // Passes null instead of a task. This dialog is closed by onPlayerStateChanged once
            // the player reports playing or a second stop.
            showProgressDialog("", R.string.tuning, null, true);
            
            app.setLastStation(selectedStation);
            app.killPlayer();
            dismiss = false;
            // The new player's states reach onPlayerStateChanged once, through BaseActivity's
            // player receiver. dismiss is reset first so that startup is judged from a clean state.
            // give the old player time to shut down before starting the new one
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        // The 3000 ms wait runs on this background thread, not on the UI thread;
                        // an interrupt just starts the player early.
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException e)
                    {}
                    // Uses the selectedStation field, which holds the same station that both
                    // callers pass to startStation.
                    app.startPlayer(selectedStation);
                };
            }.start();
        }
    }
    
    private class DoSearchTask extends AsyncTask<ArrayList<String>, Integer, PartnersListResultTO>
    {
        PartnersListResultTO result;
        Throwable error;
        
        @Override
        protected PartnersListResultTO doInBackground(ArrayList<String>... params)
        {
            result = new PartnersListResultTO();
            error = null;
            try
            {
                // currentPage is read when the task runs, so a page changed by a Back or Forward
                // tap just before executeTask is the page fetched.
                result = RBAPIUtil.getPartners(limit, currentPage, searchString);
            }
            catch (Throwable t)
            {
                Logger.e(Log.getStackTraceString(t));
                error = t;
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(PartnersListResultTO result)
        {
            dismissDialog();
            if (error != null)
            {
                String message = getString(R.string.communication_err_cant_load_data)
                			+ getString(R.string.please_try_again);
                handleTechnicalException(message, error);
            }
            else
            {
                switch (result.getResponseCode())
                {
                    case RBAPIUtil.RESPONSE_OK:
                    {
                        // Only a successful response replaces the list and redraws; on API error
                        // codes the previous page stays on screen.
                        partners = result.getPartners();
                        refreshStationView();
                        break;
                    }
                    case RBAPIUtil.RESPONSE_KEY_ERROR:
                    {
                        makeLongToast(getString(R.string.response_key_error));
                        break;
                    }
                    case RBAPIUtil.RESPONSE_UNDER_MAINTENANCE:
                    {
                        makeLongToast(getString(R.string.response_maintenance));
                        break;
                    }
                    case RBAPIUtil.RESPONSE_MISSING_MANDATORY_PARAMETERS:
                    {
                        makeLongToast(getString(R.string.response_missing_parameters));
                        break;
                    }
                    case RBAPIUtil.RESPONSE_OLD_API:
                    {
                        makeLongToast(getString(R.string.response_old_api));
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
            // Cleared last so that the next refresh or paging tap can start a new search.
            doSearchTask = null;
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen closes any progress dialog and clears the app's callback, so player
        // states stop reaching onPlayerStateChanged while paused.
        dismissDialog();
        app.setCallBack(null);
    }
    
    /**
     * Ignored on this screen, as are onMetadata and onPlayerError below.
     */
    @Override
    public void onTestPlayTimeout(String localizedMessage)
	{}
    
    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper and shows its toasts there, whichever thread sends the message.
     */
    Handler playerStatusHandler = new Handler()
                                {
                                    @Override
                                    public void handleMessage(Message msg)
                                    {
                                        Logger.d("player handler : message is coming = " + msg.arg1);
                                        
                                        // Only PLAYER_STOPPED and PLAYER_PLAYING are handled;
                                        // other arg1 values are ignored.
                                        switch (msg.arg1)
                                        {
                                            case RbConstants.PLAYER_STOPPED:
                                            {
                                                makeShortToast(getString(R.string.please_try_again));
                                                break;
                                            }
                                            case RbConstants.PLAYER_PLAYING:
                                            {
                                                makeShortToast(getString(R.string.playing));
                                                break;
                                            }
                                        }
                                    }
                                };
    
    @Override
    public void onMetadata(String metadata)
    {}
    
    @Override
    public void onPlayerError(int error)
    {
    }
    
    @Override
    public void onPlayerStateChanged(int state)
    {
        Logger.d("player state : " + state);
        // The state travels to playerStatusHandler in arg1.
        Message msg = new Message();
        msg.arg1 = state;
        
        switch (state)
        {
            // Playing ends the tuning wait at once: the callback is cleared, the dialog is closed
            // and the playing toast is queued.
            case RbConstants.PLAYER_PLAYING:
            {
                // Later states still arrive through BaseActivity's receiver while the screen is
                // started.
                app.setCallBack(null);
                dismissDialog();
                playerStatusHandler.sendMessage(msg);
                break;
            }
            case RbConstants.PLAYER_STOPPED:
            {
            	// the first state 7 after starting a station is ignored
            	if (!dismiss)
            	{
            		dismiss = true;
            	}
            	else
            	{
            		app.setCallBack(null);
            		dismissDialog();
            		playerStatusHandler.sendMessage(msg);
            	}
            	break;
            }
        }
        
    }
    
}
