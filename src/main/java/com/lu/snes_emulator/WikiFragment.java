/*
 * Shows a searchable list of games fetched as JSON from a remote URL, lets the user mark
 * favourites, download missing ROMs behind a progress dialog and launch a game, sometimes after an
 * interstitial ad. onCreateView wires the views, adapter and listeners, then checkNetwork probes
 * connectivity; on success it fetches the ROM list, whose listener feeds the JSON to the adapter,
 * and shows the banner ad in place of the offline button. View changes from callbacks are posted
 * through mHandler. The play listener stores the chosen game in mCurGame so the ad-closed listener
 * can start it later, and mShowAdFlag, shared by onPause, onResume and that listener, decides when
 * ads show and the game launches.
 */
package com.lu.snes_emulator;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mancj.materialsearchbar.MaterialSearchBar;

public class WikiFragment extends Fragment {
    private static final String TAG = "WikiFragment";
    private ListView mListView;
    private WikiAdapter mWikiAdapter;
    private ProgressDialog progressDialog;
    /**
     * Bound to the looper of the thread that constructs the fragment; view changes made from
     * download and network callbacks are posted here.
     */
    private Handler mHandler = new Handler();
    private ImageView refreshRomList;
    private ProgressBar mLoadRomListProgress;
    private AdView mAdView;
    private LinearLayout mLinearLayour;
    /**
     * Stays true until a non-empty ROM list JSON has been handed to the adapter; while true, each
     * successful network check fetches the list again, so later resumes stop refetching once a
     * list is loaded.
     */
    private boolean mCheckRomListFlag = true;
    private ImageView moreGame;
    private InterstitialAd mInterstitialAd;
    /**
     * Counter shared by onPause (+1), onResume (-1) and the ad-closed listener; an ad is shown on
     * resume, and a game is started after an ad, only when it equals 1.
     */
    private int mShowAdFlag=1;
    /**
     * Set in onAttach, which runs before onCreateView, so the adapter, dialog and ads built there
     * get a context.
     */
    private Context mContext;
    public static WikiFragment newInstance(){

        return new WikiFragment();

    }
    /**
     * Carries the picked game from the play click to the ad-closed callback, since showing the ad
     * defers the launch.
     */
    private class GameInfo{
        String type;
        String name;
    }
    private GameInfo mCurGame;
    /**
     * The row position comes from the view tag; the list is redrawn so the row shows the new
     * favourite state.
     */
    private View.OnClickListener onLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            WikiInfo wiki = mWikiAdapter.getWikiInfo(position);
            if (FavouriteGameManager.getInstance().contains(wiki)) {
                FavouriteGameManager.getInstance().removeFavourite(wiki);
            } else {
                FavouriteGameManager.getInstance().addFavourite(wiki);
            }
            mWikiAdapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cleared first so a click that only starts a download leaves no earlier game for a
            // later ad close to launch.
            mCurGame.type = "";
            mCurGame.name = "";
            int position = (int) view.getTag();
            WikiInfo wiki = mWikiAdapter.getWikiInfo(position);
            // Downloads only when Utils.checkRomExist reports the ROM missing and the game is not
            // of the default type; default-type games and present ROMs go straight to launch.
            if (!Utils.checkRomExist(wiki.getGameName())
                    && !wiki.getGameType().equals(mContext.getResources().getString(R.string.default_game_type))) {
                progressDialog.show();
                // The dialog is reused across downloads, so its bar is reset from the previous
                // run's value.
                progressDialog.setProgress(0);
                downloadRom(wiki.getGameUrl(), wiki.getGameName());
            } else {
                mCurGame.type = wiki.getGameType();
                mCurGame.name = wiki.getGameName();

                // If an interstitial is ready, the launch happens later in its onAdClosed listener
                // using mCurGame; otherwise the game starts at once.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }else {
                    Utils.startGame(mContext, mCurGame.type, mCurGame.name);
                }
            }
        }
    };
    private DownloadUtil.OnDownloadListener mRomListDownloadListener = new DownloadUtil.OnDownloadListener() {
        @Override
        public void onDownloadSuccess(final String json) {
            setLoadRomListVisible(false);
            setRefreshButtonVisible(false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty string still goes to the adapter but leaves the flag set, so the
                    // next network check retries the fetch.
                    mWikiAdapter.addRoms(json);
                    if (!json.equals("")) {
                        mCheckRomListFlag = false;
                    }
                }
            });
        }

        @Override
        public void onDownloading(int progress) {

        }

        @Override
        public void onDownloadFailed() {
            // Hides the spinner and shows the refresh button so the user can retry by hand.
            setLoadRomListVisible(false);
            setRefreshButtonVisible(true);
        }
    };
    private MaterialSearchBar searchBar ;




    public WikiFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wiki, container, false);
        mLinearLayour = view.findViewById(R.id.wiki_linear_layout);
        refreshRomList = view.findViewById(R.id.refresh);
        mListView = view.findViewById(R.id.wiki_list);
        mWikiAdapter = new WikiAdapter(mContext, onPlayClickListener, onLikeClickListener);
        mListView.setAdapter(mWikiAdapter);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and outside touches cannot close it; during a download the Cancel button, which
        // asks DownloadUtil to stop, is the way out.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Downloading");
        // Values from onDownloading are set directly, so they are expected on a 0 to 100 scale.
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DownloadUtil.get().cancelDownload();
            }
        });
        refreshRomList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLoadRomListVisible(true);
                // Hidden directly rather than through setRefreshButtonVisible, since click
                // listeners already run on the UI thread.
                refreshRomList.setVisibility(View.GONE);
                DownloadUtil.get().getJsonList(getResources().getString(R.string.roms_url), mRomListDownloadListener);
            }
        });
        mLoadRomListProgress = view.findViewById(R.id.loading_romlist);
        Circle circle = new Circle();
        mLoadRomListProgress.setIndeterminateDrawable(circle);
        mAdView = view.findViewById(R.id.adViewBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Loaded at once so it may be ready by the first play click or resume.
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ins_ad));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // A shown interstitial is used up, so a new one is requested right away for the
                // next play or resume.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                // Example: a close with the flag at 1 starts mCurGame and raises it to 2; a close
                // at any other value only resets it to 1 without launching.
                if(mShowAdFlag == 1) {
                    Log.d("GBA-EMU","startGame from Wiki Activity");
                    Utils.startGame(mContext, mCurGame.type, mCurGame.name);
                    mShowAdFlag++;
                }
                else {
                    mShowAdFlag = 1;
                }

            }
        });


        moreGame = view.findViewById(R.id.image_more_game);
        moreGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is visible only after a failed network check, so the toast reports
                // that state before the check is retried.
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
                checkNetwork();
            }
        });
        // Reset before checkNetwork may start filling the adapter from a fresh fetch.
        mWikiAdapter.resetList();
        checkNetwork();
        // Created here, after the listeners that read it are built but before any click can reach
        // them.
        mCurGame = new GameInfo();
        searchBar = view.findViewById(R.id.searchBar);
        searchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {

            }

            @Override
            public void onSearchConfirmed(CharSequence text) {
                // Text changes already filter on each keystroke below; confirming filters again
                // and hides the keyboard.
                mWikiAdapter.searchRom(text.toString());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            }

            @Override
            public void onButtonClicked(int buttonCode) {

            }
        });
        searchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mWikiAdapter.searchRom(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the decrement in onResume, so a pause followed by a resume leaves the count
        // unchanged.
        mShowAdFlag++;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkNetwork();
        // An ad shows here only when the count was 2 on entry; from the initial 1, a first resume
        // with no pause before it gives 0 and shows nothing.
        mShowAdFlag--;
        if(mShowAdFlag == 1&&(mInterstitialAd.isLoaded())) {
            mInterstitialAd.show();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void downloadRom(final String url, final String game_name) {
        // Both paths and the game name go to DownloadUtil; success or failure closes the dialog,
        // and success also rebuilds the list rows.
        DownloadUtil.get().download(url, "/SNES_DEMO/downloads", "/SNES_DEMO/ROMS" , game_name, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String digest) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWikiAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                // Called with each progress report while the dialog is open.
                progressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void checkNetwork() {
        // The result arrives as the argument of a Comparable used as a one-argument callback; only
        // that argument carries the outcome.
        Utils.isNetWorkAvailableOfGet(mContext, getResources().getString(R.string.check_network_url), new Comparable<Boolean>() {
            @Override
            public int compareTo(@NonNull Boolean result) {
                if (result) {
                    // The list is fetched only while no non-empty list has been loaded, but the
                    // ad-versus-button swap below runs on every successful check.
                    if (mCheckRomListFlag) {
                        setLoadRomListVisible(true);
                        DownloadUtil.get().getJsonList(mContext.getResources().getString(R.string.roms_url), mRomListDownloadListener);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            moreGame.setVisibility(View.GONE);
                            mAdView.setVisibility(View.VISIBLE);
                            // Relayout so the container resizes after one child is hidden and the
                            // other shown.
                            mLinearLayour.requestLayout();

                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdView.setVisibility(View.GONE);
                            moreGame.setVisibility(View.VISIBLE);
                            mLinearLayour.requestLayout();
                        }
                    });
                }
                return 0;
            }
        });
    }

    /**
     * Posts the change so callers on any thread can use it.
     */
    private void setLoadRomListVisible(final boolean isVisible) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    mLoadRomListProgress.setVisibility(View.VISIBLE);
                } else {
                    mLoadRomListProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posted for the same reason as setLoadRomListVisible; download callbacks call it.
     */
    private void setRefreshButtonVisible(final boolean isVisible) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    refreshRomList.setVisibility(View.VISIBLE);
                } else {
                    refreshRomList.setVisibility(View.GONE);
                }
            }
        });
    }

}
