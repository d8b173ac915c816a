/*
 * Settings screen for clap detection, built on one shared-preferences file. onCreate assigns prefs
 * first, then finds the widgets and restores each saved value before attaching that widget's
 * listener, so the restore does not write back. From then on every listener commits its change at
 * once. The on/off toggle flips the stored "running" flag and sends DetectingService a start or
 * stop action, and onResume redraws the toggle from that flag. An interstitial ad starts loading
 * during onCreate, shows itself when loaded and is destroyed in onDestroy.
 */
package com.ralvivan.media.claptofindphone.llc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

public class Starter extends Activity{

		public static final String POLICY="http://text-share.com/view/75271f71";
		public static final String STARTAPP="YOUR_STARTAPP_APP_ID";
		private InterstitialAd interstitialAd;
		private Context activityContext=this;
		
		private ImageView ivback;
		
		
		 /**
		  * Tells DetectingService to start by putting "start" in its "action" extra; the toggle's
		  * off branch sends the same extra with "stop".
		  */
		 private void openService() {
	        	Intent intent= new Intent(getApplicationContext(),DetectingService.class);
	        	intent.putExtra("action", "start");
	        	startService(intent);
	        }
	        
	        private boolean fiveSecLeft=false;
	        private boolean shouldShowStartappSplash=true;
	        private boolean showingHouseAds=false;
	        
			/**
			 * Reports RESULT_OK to the caller before closing; the back image routes its clicks
			 * here too.
			 */
			public void onBackPressed() {
				
				setResult(RESULT_OK);
				finish();
				
			}
			
	         /**
	          * setBackground needs API 16, hence the annotation. The flag defaults to false, so a
	          * first run shows Off. This must not run before open and onOffText are assigned.
	          */
	         @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			 private void refreshInfoOnOff(){
	                if(prefs.getBoolean("running", false)){
	                	open.setBackground(getResources().getDrawable(R.drawable.toggle_button_on));
	                	onOffText.setText("On");
	                }else{
	                	open.setBackground(getResources().getDrawable(R.drawable.toggle_button_off));
	                	onOffText.setText("Off");
	                }
	            }

	/**
	 * Shared by every listener below, so it must be assigned before any listener can fire or
	 * refreshInfoOnOff can run.
	 */
	private SharedPreferences prefs;

	TextView onOffText;
	Bundle savedInstanceState;
	
	@SuppressLint("WrongConstant") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState=savedInstanceState;
		
		
		
		 // MODE_PRIVATE keeps this preference file private to the app. The file is named after the
		 // package.
		 prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		
		
		// The fullscreen flag is set before setContentView so the layout is inflated into the
		// fullscreen window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
setContentView(R.layout.ll_starter);
		
		// Only starts an asynchronous load; the ad appears later from onAdLoaded, possibly after
		// the rest of onCreate has run.
		showFbFullAd();

		ivback = findViewById(R.id.ivback);
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		t1=findViewById(R.id.ntd);
		t2=findViewById(R.id.bvrs);
		clapsinfo=findViewById(R.id.clapsinfo);
		ringtone=findViewById(R.id.esf);
		claps=findViewById(R.id.claps);
	
		volume=findViewById(R.id.ujy);
		
		list1=findViewById(R.id.list1);
	list1below=findViewById(R.id.list1below);
	
	list2below=findViewById(R.id.list2below);
		
		list1.setOnClickListener(new List1ClickListener());
		list2=findViewById(R.id.list2);
		list2.setOnClickListener(new List2ClickListener());
		
		open=findViewById(R.id.open);
		
		onOffText=findViewById(R.id.tvonoff);
		soundCheck=findViewById(R.id.radioButton1);
		vibrateCheck=findViewById(R.id.radioButton2);
		flashlightCheck=findViewById(R.id.radioButton3);
		open.setOnClickListener(new ToggleClickListener());
		// Runs before soundCheck gets its listener, so restoring the saved state does not write it
		// straight back.
		updateSoundInfo();
		soundCheck.setOnCheckedChangeListener(new SoundCheckListener());
		
		// Restored before the listener is attached, so this setChecked does not re-save the value.
		if(prefs.getBoolean(StatisPreferences.VIBRATE, StatisPreferences.VIBRATE_DEF))
			vibrateCheck.setChecked(true);
		else
			vibrateCheck.setChecked(false);
		
		vibrateCheck.setOnCheckedChangeListener(new VibrateCheckListener());
		 // Without a camera flash the box is hidden but keeps its layout space, and it gets no
		 // listener, so the stored flashlight value cannot change from this screen.
		 if(this.getPackageManager().hasSystemFeature(
	                PackageManager.FEATURE_CAMERA_FLASH)) {
			 if(prefs.getBoolean(StatisPreferences.FLASHLIGHT, StatisPreferences.FLASHLIGHT_DEF))
					flashlightCheck.setChecked(true);
				else
					flashlightCheck.setChecked(false);
			flashlightCheck.setOnCheckedChangeListener(new FlashlightCheckListener());
		}else{
			flashlightCheck.setVisibility(View.INVISIBLE);
		}
		 // The slider spans the music stream's range. With no saved volume it starts at the
		 // maximum; for example, a maximum of 15 gives progress 15 on first run.
		 AudioManager audio = (AudioManager)Starter.this.getSystemService(Context.AUDIO_SERVICE);
		 int streamMaxVolume = audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
		 volume.setMax(streamMaxVolume);
		 volume.setProgress(prefs.getInt(StatisPreferences.VOLUME, volume.getMax()));
		 volume.setOnSeekBarChangeListener(new VolumeChangeListener());
		 
		 
		 // Fills the name and URI lists in step, so spinner position i matches
		 // ringtonesUri.get(i); only the position is saved.
		 getRingtones();
		 ringtone.setAdapter(new ArrayAdapter(Starter.this, R.layout.txtview, ringtonesNames));
		ringtone.setSelection(prefs.getInt(StatisPreferences.RINGTONE, StatisPreferences.RINGTONE_DEF));
		ringtone.setOnItemSelectedListener(new RingtoneSelectListener());
		
		
		// The stored value runs from 1 to 3 while the slider is zero-based. For example, a saved 2
		// sets progress 1 and the text "Medium sensitive". Any other value leaves clapsinfo
		// unchanged.
		int savedClaps=prefs.getInt("claps", 1);
		claps.setProgress(savedClaps-1);
	if(savedClaps==1)	clapsinfo.setText("Very sensitive");
	else	if(savedClaps==2)	clapsinfo.setText("Medium sensitive");
	else	if(savedClaps==3)	clapsinfo.setText("Not sensitive");
	claps.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {
			
			
		}
		
		@Override
		public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String thumbPosOnTickText,
				boolean fromUserTouch) {
		
			
			
		}
		
		@Override
		public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
		// Stores progress plus one, so progress 0 saves 1 ("Very sensitive") and progress 2 saves
		// 3 ("Not sensitive").
		prefs.edit().putInt("claps", progress+1).commit();
				if(progress+1==1)	clapsinfo.setText("Very sensitive");
		else	if(progress+1==2)	clapsinfo.setText("Medium sensitive");
		else	if(progress+1==3)	clapsinfo.setText("Not sensitive");		
			
			
		}
	});
	
	}

	@Override
	protected void onResume() {
	            // Any exception from the refresh is swallowed so the resume still reaches
	            // super.onResume.
	            try{
	            refreshInfoOnOff();
	            }catch(Exception ex){}
	            super.onResume();
	}

	TextView t1,t2,clapsinfo;
	LinearLayout list1,list1below,list2,list2below;
	boolean list1showed=false,list2showed=false;
	Spinner ringtone;
	IndicatorSeekBar claps;
	SeekBar volume;
	ImageView open;
	CheckBox soundCheck,vibrateCheck,flashlightCheck;
	
	/**
	 * Index-aligned with ringtonesUri; both lists are appended to only by getRingtones.
	 */
	private List<String> ringtonesNames=new ArrayList<String>();
	private List<Uri> ringtonesUri=new ArrayList<Uri>();
	class List1ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}

	}

	class List2ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}
		
	}

	class ToggleClickListener implements View.OnClickListener{

		@SuppressLint("WrongConstant") 
		@Override
		public void onClick(View v) {
			// The flag is committed synchronously before it is read back, so the branch below sees
			// the new value. Starting from false, a first tap stores true and starts the service.
			prefs.edit().putBoolean("running",!prefs.getBoolean("running", false)).commit();
	                    Log.v("AAA","ssA"+prefs.getBoolean("running",false));
	                    if(prefs.getBoolean("running",false)){
	                    	openService();
	                    }else{
	                    	// The stop path sends the "stop" action, then stops the service and
	                    	// cancels the notification with id 5, ignoring any failure from the
	                    	// cancel.
	                    	Intent intent= new Intent(getApplicationContext(),DetectingService.class);
	                    	intent.putExtra("action", "stop");
	                    	startService(intent);
	                    	Starter.this.stopService(intent);
	                    	try{
	                    		((NotificationManager)Starter.this.getSystemService(NOTIFICATION_SERVICE)).cancel(5);
	                    	}catch(Exception x){}
	                   	
	                    }
	                    // Runs after both branches so the toggle image and label match the stored
	                    // flag.
	                    refreshInfoOnOff();	
		}
		
	}

	/**
	 * Saves the choice and shows or hides the sound-only widgets. Hiding here uses INVISIBLE,
	 * which keeps their space, while updateSoundInfo uses GONE at startup.
	 */
	class SoundCheckListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton c, boolean isChecked) {
			prefs.edit().putBoolean(StatisPreferences.SOUND, isChecked).commit();
			if(isChecked){
				t1.setVisibility(View.VISIBLE);
	                    t2.setVisibility(View.VISIBLE);
	                    ringtone.setVisibility(View.VISIBLE);
	                    volume.setVisibility(View.VISIBLE);
			}else{
				t1.setVisibility(View.INVISIBLE);
	                    t2.setVisibility(View.INVISIBLE);
	                    ringtone.setVisibility(View.INVISIBLE);
	                    volume.setVisibility(View.INVISIBLE);
			}
		}
		
	}
        /**
         * Sound defaults to on when nothing is saved. It is called before soundCheck has a
         * listener, so setChecked here saves nothing.
         */
        private void updateSoundInfo(){
        
                    if(prefs.getBoolean(StatisPreferences.SOUND, StatisPreferences.SOUND_DEF)){
                        soundCheck.setChecked(true);
                    	t1.setVisibility(View.VISIBLE);
                    	t2.setVisibility(View.VISIBLE);
                    	ringtone.setVisibility(View.VISIBLE);
                    	volume.setVisibility(View.VISIBLE);
                    }else{
                        soundCheck.setChecked(false);
                    	t1.setVisibility(View.GONE);
                    	t2.setVisibility(View.GONE);
                    	ringtone.setVisibility(View.GONE);
                    	volume.setVisibility(View.GONE);
                    }
        
        }


class VibrateCheckListener implements CompoundButton.OnCheckedChangeListener{

	@Override
	public void onCheckedChanged(CompoundButton c, boolean isChecked) {

		prefs.edit().putBoolean(StatisPreferences.VIBRATE, isChecked).commit();
	}
	
}

class FlashlightCheckListener implements CompoundButton.OnCheckedChangeListener{
	
	

	@Override
	public void onCheckedChanged(CompoundButton c, boolean isChecked) {
		prefs.edit().putBoolean(StatisPreferences.FLASHLIGHT, isChecked).commit();
	}
	
}

class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener{

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires for every progress change, including changes from setProgress after the listener
		// is attached, and commits each one.
		prefs.edit().putInt(StatisPreferences.VOLUME, progress).commit();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}

class RingtoneSelectListener implements AdapterView.OnItemSelectedListener{

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Saves the spinner position, not the URI, so the stored index only refers to the same
		// tone while the ringtone list keeps its order.
		prefs.edit().putInt(StatisPreferences.RINGTONE, position).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// With nothing selected, both the spinner and the stored value fall back to the first
		// ringtone.
		ringtone.setSelection(0);
		prefs.edit().putInt(StatisPreferences.RINGTONE, 0).commit();
	}

    
    
}
/**
 * Builds each URI by joining the cursor's base URI, a slash and the row id, and reads the name
 * from the title column. It appends without clearing, so each call adds the whole list again.
 */
public void getRingtones() {
    RingtoneManager manager = new RingtoneManager(this);
    manager.setType(RingtoneManager.TYPE_RINGTONE);
    Cursor cursor = manager.getCursor();
    while (cursor.moveToNext()) {
        ringtonesUri.add(Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX)));
        ringtonesNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
    }
   
}


private LinearLayout adView;
private LinearLayout nativeAdContainer;




private void showFbFullAd(){
	 // The placement id comes from the fb_interstitial string resource.
	 interstitialAd = new InterstitialAd(this,getString(R.string.fb_interstitial) );
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
	                // onDestroy sets the field to null, and an ad that is not fully loaded is
	                // skipped, so show is only called on a live, loaded ad.
	                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
	                    return;
	                }
	                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading is asynchronous, and the result arrives through the listener above.
        interstitialAd.loadAd();
}

@Override
protected void onDestroy() {
	// A late load finds no ad to show, and the ad lets go of its listener and this activity.
	interstitialAd.destroy();
	interstitialAd = null;
	super.onDestroy();
}

}
