/*
 * Reads a score and a leaderboard id from the launching intent, signs the player in through
 * BaseGameHelper, then optionally submits the score, opens that leaderboard's screen and finishes.
 * onCreate fills score, leaderboardID and isSubmitScore before sign-in starts, and
 * onSignInSucceeded reads them afterwards. onStart, onStop and onActivityResult are passed on to
 * the helper so it can follow the connection and the sign-in results.
 */
package com.alrario;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.lannorio.paroleintrecciate.R;

public class GoogleLeaderBoardActivity extends FragmentActivity{

	private static final String TAG = "DREG";
	private static final boolean ENABLE_DEBUG = true;
	
	private BaseGameHelper baseHelper;
	
	private int score = 0;
	private String leaderboardID = "";
	/**
	 * Set only when the HIGH_SCORE extra exists, so a missing extra is told apart from a real
	 * score of 0 and nothing is submitted.
	 */
	boolean isSubmitScore = false;
    
    final int RC_RESOLVE = 5000;
    final int RC_UNUSED = 5001;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
	    
         super.onCreate(savedInstanceState);
         
         baseHelper = new BaseGameHelper(this);
         baseHelper.initHelper();
         baseHelper.enableDebugLog(ENABLE_DEBUG, TAG);
         
         Intent intent = getIntent();
         
         if(intent.hasExtra("HIGH_SCORE")){
        	 score = intent.getIntExtra("HIGH_SCORE", 0);
        	 isSubmitScore = true;
         }else{
        	 Log.i(TAG, "HIGH_SCORE is missing");
         }
         
         if(intent.hasExtra("LEADERBOARD_ID")){
        	 leaderboardID = intent.getStringExtra("LEADERBOARD_ID");
         }else{
        	 Log.d(TAG, "LEADERBOARD_ID is missing");
         }
         
		 // A player who is already signed in skips the sign-in flow; otherwise a user-initiated
		 // sign-in is started and its outcome arrives later through the helper.
		 if(baseHelper.isSignedIn()){
			 baseHelper.onSignInSucceeded();
		 }else{
			 baseHelper.beginUserInitiatedSignIn();
		 }
         
         
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		baseHelper.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		baseHelper.onStop();
	}
	
	@Override
	protected void onActivityResult(int request,int response,Intent data){
		// The helper sees every result first, including the RC_UNUSED results of the leaderboard
		// screens, before the base class handles it.
		baseHelper.onActivityResult(request, response, data);	    
		super.onActivityResult(request, response, data);
	}

    
    //CALLBACKS
    public void onSignInFailed() {
    	
    }

    public void onSignInSucceeded() {
    	Player player = baseHelper.getGamesClient().getCurrentPlayer();
        if (player == null) {
            Log.d(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
        } else {
            String displayName = player.getDisplayName();
        }
    	
    	// submit the score if one was passed, show the leaderboard, then close
    	try{
	        // Both branches show the leaderboard; the only difference is whether the score is
	        // submitted first.
	        if(isSubmitScore){
	        	submitScore();
	        	onShowLeaderboardsRequested();
	        }else{
	        	onShowLeaderboardsRequested();
	        }
    	}finally{
    		// Runs even if submitting or opening the leaderboard throws, so this activity closes
    		// right after it asks for the leaderboard screen.
    		finish();
    	}
    }

    /*
     * try to sign in the user
     */
    public void onSignInButtonClicked() {
         baseHelper.beginUserInitiatedSignIn();
    }

    public void onSignOutButtonClicked() {
         baseHelper.signOut();
    }

    /*
     * open the Google Games screen with all leaderboards
     */
    public void onShowLeaderboardsAll() {
        if(baseHelper.isSignedIn()){
            startActivityForResult(baseHelper.getGamesClient().getAllLeaderboardsIntent(), RC_UNUSED);
        }else{
        	baseHelper.showAlert(getString(R.string.leaderboards_not_available));
        }
    }
    
    public void onShowLeaderboardsRequested() {
        if(baseHelper.isSignedIn()){
            startActivityForResult(baseHelper.getGamesClient().getLeaderboardIntent(leaderboardID), RC_UNUSED);
        }else{
        	// The alert names the leaderboard id, which is empty when the intent had no
        	// LEADERBOARD_ID extra.
        	baseHelper.showAlert(leaderboardID + " " + getString(R.string.leaderboards_not_available));
        }
    }
    
    OnScoreSubmittedListener scoreSubmittedListener =
    		new OnScoreSubmittedListener() {
        @Override
        public void onScoreSubmitted(int statusCode, SubmitScoreResult result) {
        }
    };
    
    
    //game score
    public void submitScore(){
    	
    	// Submits to the leaderboard id taken from the intent without passing
    	// scoreSubmittedListener, so no result of the submission is reported here.
    	baseHelper.getGamesClient().submitScore(leaderboardID, score);
    }
}
