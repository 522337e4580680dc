/*
 * Runs the reader settings screen, whose seek bar sets the alpha of a black overlay, so progress
 * 128 gives colour 0x80000000, black at half opacity. Because the value is shifted left by 24
 * bits, only progress values from 0 to 255 map directly to the alpha. onCreate restores the level
 * from the "Ixdarix_reader" preferences under "darkMode", defaulting to 0. backAction writes the
 * level back and returns it to the caller as the "darkMode" extra.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixdarix.ixdarix.R;

public class BookSettingActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private SeekBar settingSeekBar;
	private ImageView brightnessLayer;
	private ViewGroup aboutUsLayout;
	private SharedPreferences settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reader_setting_layout);
		
		settingSeekBar = (SeekBar) findViewById(R.id.settingSeekBar);
		brightnessLayer = (ImageView) findViewById(R.id.brightnessLayer);
		aboutUsLayout = (ViewGroup) findViewById(R.id.aboutUsLayout);
		
		// The listener is registered before setProgress so that a stored non-zero level repaints
		// the overlay at once.
		settingSeekBar.setOnSeekBarChangeListener(this);
		
		settings = getSharedPreferences("Ixdarix_reader", Context.MODE_PRIVATE);
		int dm = settings.getInt("darkMode", 0);
		settingSeekBar.setProgress(dm);
		
	}

	public void backAction()
	{
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("darkMode",settingSeekBar.getProgress());
		// commit writes synchronously, so the level is stored before the activity finishes;
		// setResult must also come before finish for the caller to receive the extra.
		editor.commit();

		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("darkMode",settingSeekBar.getProgress());
		returnIntent.putExtras(bundle);
		setResult(RESULT_OK,returnIntent);
			
		finish();
	}
	
	@Override
	public void onBackPressed() {
		
		backAction();
		super.onBackPressed();
	}
	
	//*** Button Listener *** //
	public void backBtnPress(View view)
	{
		backAction();
	}
	
	// *** Seekbar Listener *** //

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Progress becomes the alpha of a black overlay
		brightnessLayer.setBackgroundColor(progress<<24);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}
