/*
 * Draws a saber screen and drives it from touch and motion. The left half picks one of five
 * handles, the right half one of five blades, and the centre shows the handle and blade in use. A
 * chain of one-shot timers moves animationCount one step at a time toward maxAnimationCount.
 * onDraw works out the handle slide and the blade length from that count, so touch handlers only
 * move the target and the timer commits a choice when the count lands. The host must call
 * customResume and customPause with its own lifecycle, and customDestroy at the end.
 */
package com.norrelio.lightsaber;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.norrelio.model.Constants;

/**
 * Registers itself as its own touch listener in the constructor. It becomes the accelerometer
 * listener only in resumePlayers, so motion events arrive only between a resume that gets past the
 * ringer check and the next customPause.
 */
public class CustomDrawableView extends View implements View.OnTouchListener,SensorEventListener  {
	
	/**
	 * Picker images for the left half, one per handle choice (h1 to h5); bitmap4b is the fifth.
	 */
	private Drawable bitmap1;
	private Drawable bitmap2;
	private Drawable bitmap3;
    private Drawable bitmap4;
    private Drawable bitmap4b;
    /**
     * Picker images for the right half, one per blade choice (s1 to s5); bitmap8b is the fifth.
     */
    private Drawable bitmap5;
    private Drawable bitmap6;
    private Drawable bitmap7;
    private Drawable bitmap8;
    private Drawable bitmap8b;
    /**
     * Handle images drawn in the centre, chosen by currentSelectedHandle; bitmap12b is the fifth.
     */
    private Drawable bitmap9;
    private Drawable bitmap10;
    private Drawable bitmap11;
    private Drawable bitmap12;
    private Drawable bitmap12b;
    /**
     * Blade images drawn above the handle, chosen by currentSelectedLight; bitmap16b is the fifth.
     */
    private Drawable bitmap13;
    private Drawable bitmap14;
    private Drawable bitmap15;
    private Drawable bitmap16;
    private Drawable bitmap16b;
    /**
     * Full-view popup images: the plain one, and the one shown while a finger is on its button.
     */
    private Drawable popupBitmap;
    private Drawable popupPressedBitmap;
    
	private Context _context;
	/**
	 * The view size in pixels as passed to the constructor, not measured from layout; rX, rY and
	 * the touch mapping all scale against it.
	 */
	private int		_width,_height;
	
	boolean PlayerIsWorking;
	/**
	 * Set when a lit blade is put out only to switch a choice; the timer reads it to light the
	 * blade again, with the new choice, once the count has come back down.
	 */
	boolean reEmitLight;	
	
	/**
	 * True from customResume to customPause; ACTION_DOWN, ACTION_UP and ACTION_MOVE are all
	 * ignored while it is false.
	 */
	boolean profileChecked;
	
	private Activity _activity;
	
	Vibrator vibrator;
	//sensor events since the last sound of each type
	long intervalSinceLastPlayType1;
	long intervalSinceLastPlayType2;
	long intervalSinceLastPlayType3;
	
	
	/**
	 * Largest motion ratio getAccelerometer has seen; nothing in this class resets it.
	 */
	float maxValue;
	
	/**
	 * showPopupVar covers the view with the silent-ringer popup. silencePopupEntertained records
	 * that the popup button was confirmed once, so later resumes skip the ringer check.
	 * popupSelection means a finger is on the button.
	 */
	boolean showPopupVar;
	boolean silencePopupEntertained;
	boolean popupSelection;
	
	
	
	AudioManager audioManager;
	
	/**
	 * Sound effects share a pool of six streams, while the looping hum has a pool of its own.
	 * autoPause and autoResume act on every stream in one pool, so this split lets the hum be
	 * paused without touching an effect that is still playing.
	 */
	private SoundPool soundPool1;
	private SoundPool soundPool1Idle;
	
	
	
	private int idleSoundID;
	private int jabSoundID;
	private int longSwingSoundID;
	private int offSoundID;
	private int onSoundID;
	private int strikeSoundID;
	
	/**
	 * selectedHandle and selectedLight are what the pickers highlight. currentSelectedHandle and
	 * currentSelectedLight are what the centre saber shows. The animation timer copies the first
	 * pair into the second only when the count reaches a landing point.
	 */
	private Constants.SELECTED_HANDLE_TYPE selectedHandle;
	private Constants.SELECTED_LIGHT_TYPE selectedLight;
	private Constants.SELECTED_HANDLE_TYPE currentSelectedHandle;
	private Constants.SELECTED_LIGHT_TYPE currentSelectedLight;
	
	/**
	 * The count settles on one of three targets: 0 (handle moved off the bottom), 59 (handle in
	 * place, blade off) or 71 (blade fully lit).
	 */
	int animationCount;
	int maxAnimationCount;
	boolean animationDirectionIsUpward;
	
	int cat1Busy;
	int cat2Busy;
	int cat3Busy;
	int openCounter;
	
	CustomCounterAnimation customCounterAnimation;
	CustomCounterEndOfSound customCounterEndOfSound;
	
	SensorManager mSensorManager;
	Sensor mAccelerometer;
	
	private final static String TAG = "CustomDrawableView";
	

    public CustomDrawableView(Context context, Activity activity,int x,int y,int width,int height,int rotationIndex) {
    	super(context);
    	_width=width;
    	_height=height;
    	_context=context;
    	_activity = activity;
    	
    	
    	vibrator=(Vibrator)_context.getSystemService(Context.VIBRATOR_SERVICE);
    	
    	audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    
  
        // SoundPool.load returns an ID at once and decodes in the background, so these IDs are
        // ready before the first touch can play them.
        soundPool1 = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        
        jabSoundID = soundPool1.load(context, R.raw.jab0, 1);
        longSwingSoundID = soundPool1.load(context, R.raw.long_swing1, 1);
        offSoundID = soundPool1.load(context, R.raw.off, 1);
        onSoundID = soundPool1.load(context, R.raw.on, 1);
        strikeSoundID = soundPool1.load(context, R.raw.strike2, 1);
        
        soundPool1Idle = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        
        idleSoundID = soundPool1Idle.load(context, R.raw.idle, 1);
   
    	decodeAllBitmaps();
    	
    	// Starts animationCount at its default 0 with target 59, so the first running timer chain
    	// slides the handle up from below the screen with no blade.
    	initializeVariables();
    	
    	mSensorManager = (SensorManager) _context.getSystemService(Context.SENSOR_SERVICE);
    	mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	
    	this.setOnTouchListener(this);
    	
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	    	
        // The left half shows the picker image for the selected handle, and the right half shows
        // the one for the selected blade.
        if (selectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_ONE)
        {
        	
        	bitmap1.setBounds(0, 0, _width / 2, _height);
        	bitmap1.draw(canvas);
        }
        else if (selectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_TWO)
		{
			bitmap2.setBounds(0, 0, _width / 2, _height);
	            bitmap2.draw(canvas);
		}
		else if (selectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_THREE)	
		{
        
    		bitmap3.setBounds(0, 0, _width / 2, _height);
            bitmap3.draw(canvas);
		}
		else if (selectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FOUR)	
		{
        
        	bitmap4.setBounds(0, 0, _width / 2, _height);
            bitmap4.draw(canvas);
		}
		else if (selectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FIVE)	
		{
        
        	bitmap4b.setBounds(0, 0, _width / 2, _height);
            bitmap4b.draw(canvas);
		}
        if (selectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_ONE)
        {
        	bitmap5.setBounds(_width/2, 0, _width, _height);
            bitmap5.draw(canvas);
        }
        else if (selectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_TWO)
		{
			bitmap6.setBounds(_width/2, 0, _width, _height);
	            bitmap6.draw(canvas);
		}
		else if (selectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_THREE)	
		{
        
    		bitmap7.setBounds(_width/2, 0, _width, _height);
            bitmap7.draw(canvas);
		}
		else if (selectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FOUR)	
		{
        
        	bitmap8.setBounds(_width/2, 0, _width, _height);
            bitmap8.draw(canvas);
		}
		else if (selectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FIVE)	
		{
        
        	bitmap8b.setBounds(_width/2, 0, _width, _height);
            bitmap8b.draw(canvas);
		}
        
        // Counts 60 to 70 grow the blade upward from design y 600 by 58 per step. The bottom works
        // out to rY(600) at every step.
        if (animationCount>59 && animationCount<71)
        {
			if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_ONE)
			{
				// Example: count 65 puts the top at 600-5*58=310. Count 60 gives a zero-height box
				// at 600, and count 70 reaches 20, the top used for the full blade.
				bitmap13.setBounds(rX(196), rY(600-(animationCount-60)*58), rX(284), rY(600-(animationCount-60)*58+(animationCount-60)*58));
		        bitmap13.draw(canvas);
			}
			else if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_TWO)
			{
		        bitmap14.setBounds(rX(196), rY(600-(animationCount-60)*58), rX(284), rY(600-(animationCount-60)*58+(animationCount-60)*58));
		        bitmap14.draw(canvas);
			}
			else if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_THREE)	
			{
		        bitmap15.setBounds(rX(196), rY(600-(animationCount-60)*58), rX(284), rY(600-(animationCount-60)*58+(animationCount-60)*58));
		        bitmap15.draw(canvas);
			}
			else if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FOUR)	
			{
	            bitmap16.setBounds(rX(196), rY(600-(animationCount-60)*58), rX(284), rY(600-(animationCount-60)*58+(animationCount-60)*58));
		        bitmap16.draw(canvas);
			}
			else if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FIVE)	
			{
	            bitmap16b.setBounds(rX(196), rY(600-(animationCount-60)*58), rX(284), rY(600-(animationCount-60)*58+(animationCount-60)*58));
		        bitmap16b.draw(canvas);
			}
        }
        else if (animationCount>70)
        {
			// Above 70 the blade is drawn at its full design extent, 20 to 600.
			if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_ONE)
			{
				bitmap13.setBounds(rX(196), rY(20), rX(284), rY(600));
		        bitmap13.draw(canvas);
			}
			else if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_TWO)
			{
				bitmap14.setBounds(rX(196), rY(20), rX(284), rY(600));
		        bitmap14.draw(canvas);
			}
			else if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_THREE)	
			{
				bitmap15.setBounds(rX(196), rY(20), rX(284), rY(600));
		        bitmap15.draw(canvas);
			}
			else if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FOUR)	
			{
	    		bitmap16.setBounds(rX(196), rY(20), rX(284), rY(600));
	            bitmap16.draw(canvas);
			}
			else if (currentSelectedLight==Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FIVE)	
			{
	    		bitmap16b.setBounds(rX(196), rY(20), rX(284), rY(600));
	            bitmap16b.draw(canvas);
			}
        }
        
        // The handle is drawn after the blade, so its box (570 to 782) covers the blade's base (up
        // to 600).
        if (animationCount>58)
        {
        	if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_ONE)
        	{
        		
        		bitmap9.setBounds(rX(216), rY(570), rX(262), rY(782));
                bitmap9.draw(canvas);
        	}
        	else if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_TWO)
            {
    			
    			bitmap10.setBounds(rX(216), rY(570), rX(262), rY(782));
    	        bitmap10.draw(canvas);
    			
            }
            else if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_THREE)	
            {
            	bitmap11.setBounds(rX(216), rY(570), rX(262), rY(782));
                bitmap11.draw(canvas);
                
            }
            else if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FOUR)	
            {
    	    	bitmap12.setBounds(rX(216), rY(570), rX(262), rY(782));
                bitmap12.draw(canvas);
            }
            else if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FIVE)	
            {
    	    	bitmap12b.setBounds(rX(216), rY(570), rX(262), rY(782));
                bitmap12b.draw(canvas);
            }
        }
        else
        {
        	if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_ONE)
        	{
	        	
	        	// Below 59 the 212-tall handle slides up 4 design pixels per step. At count 0 its
	        	// top is 798, off the 800-high screen; at 57 it is 798-228=570, its resting top.
	        	bitmap9.setBounds(rX(216), rY(798-animationCount*4), rX(262), rY(798-animationCount*4+212));
	            bitmap9.draw(canvas);
        	}
        	else if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_TWO)
            {
    			
    			bitmap10.setBounds(rX(216), rY(798-animationCount*4), rX(262), rY(798-animationCount*4+212));
    	        bitmap10.draw(canvas);
    			
            }
            else if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_THREE)	
            {
            	bitmap11.setBounds(rX(216), rY(798-animationCount*4), rX(262), rY(798-animationCount*4+212));
                bitmap11.draw(canvas);
                
            }
            else if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FOUR)	
            {
    	    	bitmap12.setBounds(rX(216), rY(798-animationCount*4), rX(262), rY(798-animationCount*4+212));
                bitmap12.draw(canvas);
            }
            else if (currentSelectedHandle==Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FIVE)	
            {
    	    	bitmap12b.setBounds(rX(216), rY(798-animationCount*4), rX(262), rY(798-animationCount*4+212));
                bitmap12b.draw(canvas);
            }
        }
        
        // The popup is drawn last so it covers everything.
        if (showPopupVar)
        {
        	// The pressed image replaces the plain one while popupSelection is set by a touch
        	// inside the button.
        	if (popupSelection)
        	{
            	popupPressedBitmap.setBounds(0, 0, _width, _height);
                popupPressedBitmap.draw(canvas);
        	}
        	else
        	{
            	popupBitmap.setBounds(0, 0, _width, _height);
                popupBitmap.draw(canvas);
        	}
        	
        }
    }
    
    private void decodeAllBitmaps()
    {
    	bitmap1=getResources().getDrawable(R.drawable.h1);
    	bitmap2=getResources().getDrawable(R.drawable.h2);
    	bitmap3=getResources().getDrawable(R.drawable.h3);
    	bitmap4=getResources().getDrawable(R.drawable.h4);
    	bitmap4b=getResources().getDrawable(R.drawable.h5);
    	
    	bitmap5=getResources().getDrawable(R.drawable.s1);
    	bitmap6=getResources().getDrawable(R.drawable.s2);
    	bitmap7=getResources().getDrawable(R.drawable.s3);
    	bitmap8=getResources().getDrawable(R.drawable.s4);
    	bitmap8b=getResources().getDrawable(R.drawable.s5);
    	
    	
        bitmap9=getResources().getDrawable(R.drawable.bh1);
        bitmap10=getResources().getDrawable(R.drawable.bh2);
        bitmap11=getResources().getDrawable(R.drawable.bh3);
        bitmap12=getResources().getDrawable(R.drawable.bh4);
        bitmap12b=getResources().getDrawable(R.drawable.bh5);
        
     
        bitmap13=getResources().getDrawable(R.drawable.bs1);
        bitmap14=getResources().getDrawable(R.drawable.bs2);
        bitmap15=getResources().getDrawable(R.drawable.bs3);
        bitmap16=getResources().getDrawable(R.drawable.bs4);
        bitmap16b=getResources().getDrawable(R.drawable.bs5);
       
        popupBitmap=getResources().getDrawable(R.drawable.pop1);
        popupPressedBitmap=getResources().getDrawable(R.drawable.pop2);
    }
    

	/**
	 * Frees both sound pools; after this they can no longer play or resume, so the call belongs at
	 * the end of the view's life, after customPause.
	 */
	public void customDestroy() {
		soundPool1.release();
		soundPool1Idle.release();
	}
	
	
	
	/**
	 * Until the popup has been confirmed once, a resume in silent or vibrate mode shows the popup
	 * instead of calling resumePlayers. Sound, sensor and timer then stay stopped until the popup
	 * button is released inside its box.
	 */
	private void checkChangeInProfile()
	{
		if (!silencePopupEntertained)
		{
			int ringerMode=audioManager.getRingerMode();
			boolean silent=false;
			if (ringerMode==AudioManager.RINGER_MODE_SILENT
			 || ringerMode==AudioManager.RINGER_MODE_VIBRATE)
				silent=true;
			
			if (silent)
			{
				//it is silent
				showPopup();
			}
			else
			{
				//it is not silent anymore
				
				resumePlayers();
				
			}
		}
		else
		{
			resumePlayers();
		}
	}

	/**
	 * The only place in this class that registers the accelerometer listener and starts a new
	 * timer chain; customPause undoes both.
	 */
	private void resumePlayers() {

		// The hum comes back only with a lit blade; one paused by putting the blade out stays
		// paused.
		if (animationCount>59 && maxAnimationCount==71)
			soundPool1Idle.autoResume();
		
		// Brings back effects that customPause had paused in the effects pool.
		soundPool1.autoResume();
		
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		
		// Both arguments are the same interval, so the timer finishes after one interval, and its
		// onFinish takes one step and starts the next timer.
		customCounterAnimation = new CustomCounterAnimation(Constants.Animation_Interval, Constants.Animation_Interval);

		customCounterAnimation.start();
	}
	
	/**
	 * profileChecked is set after the check, so touches are accepted even while the popup is up;
	 * the popup needs them to be dismissed.
	 */
	public void customResume() {
		
	        checkChangeInProfile();
	        
	        profileChecked=true;
	}
	

	/**
	 * Hides the popup, so the next resume runs the ringer check again unless the popup was already
	 * confirmed. The null checks cover a pause that comes before any resume has created a timer.
	 */
	public void customPause() {
	        
		profileChecked=false;		
		
		showPopupVar=false;
		if (customCounterAnimation!=null)
			customCounterAnimation.cancel();

		if (mSensorManager!=null)
			mSensorManager.unregisterListener(this);
		
		if (soundPool1Idle!=null)
			soundPool1Idle.autoPause();
		
		if (soundPool1!=null)
			soundPool1.autoPause();
	}



	/**
	 * Scales a design x on a 480-wide layout to pixels. Example: width 1080, x 196 gives
	 * 480000/196=2448, then 1080000/2448=441. The argument must be nonzero, or the inner division
	 * throws ArithmeticException.
	 */
	public int rX(int x) {
		
		return _width *1000/(480000/x);
	}



	/**
	 * Same scaling for y on an 800-high layout. Example: height 1920, y 600 gives 800000/600=1333,
	 * then 1920000/1333=1440. The argument must be nonzero.
	 */
	public int rY(int y) {
		
		return _height *1000/(800000/y);
	}



	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Maps the touch back into 480x800 design coordinates, so hit boxes below use the same
		// numbers as drawing. Example: width 1080 and a touch at x 540 give 240.
		int _x=(int) event.getX();
		int x=(int) (_x*480.0/_width);
		
		int _y=(int) event.getY();
		int y=(int) (_y*800.0/_height);
        
        float actualVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
	    float maxVolume = audioManager
	                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Stream volume as a 0 to 1 ratio, used as both channel gains. Example: 7 of 15 gives
	    // about 0.47.
	    float volume = actualVolume / maxVolume;

		// Masking drops the pointer index bits, so multi-touch variants of these actions still
		// match.
		switch(event.getAction()&MotionEvent.ACTION_MASK) {
		
		
        
        case MotionEvent.ACTION_DOWN:
        	
        	if (!profileChecked)
        		break;
        	
        	// Taps on the saber are ignored while an animation is still running, so a change can
        	// only start from a settled state.
        	if (animationCount!=maxAnimationCount && !showPopupVar)
        	{
        		break;
        	}
        	// While the popup is up, only its button box (146..348 by 506..572) reacts. A press
        	// there only marks the button; the popup is confirmed on ACTION_UP.
        	if (showPopupVar)
        	{
        		if (!popupSelection)
        		{
        			
        			if (146<x && x<348 && 506<y && y<572)
        			{
	        			popupSelection=true;
	        			invalidate();
        			}
        			
        		}
        			
        		break;
        	}
			// Left column bands by design y, from the top: under 148 is the fifth handle, then
			// 280, 408, 540 and 680 down to the first. A tap below 680 does nothing.
			if (x<100)
			{
				if (y<148)
				{
					if (selectedHandle!=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FIVE)
					{
						selectedHandle=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FIVE;
						// Only a settled saber, off (59) or lit (71), starts a handle change. If
						// it is lit, the off sound plays, the hum pauses and reEmitLight asks for
						// the blade to be lit again afterwards.
						if (maxAnimationCount==71||maxAnimationCount==59)
						{
							if (maxAnimationCount==71)
							{
								reEmitLight=true;
								soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
								//and cut idle sound
				                soundPool1Idle.autoPause();
							}
							// Example when lit: the count falls from 71 to 0, shrinking the blade
							// and then sliding the handle out. At 0 the timer commits both choices
							// and sets the target to 71, so the new saber rises and lights.
							maxAnimationCount=0;
						}
						invalidate();
					}
				}
				else if (y<280)
				{
					if (selectedHandle!=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FOUR)
					{
						selectedHandle=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_FOUR;
						if (maxAnimationCount==71||maxAnimationCount==59)
						{
							if (maxAnimationCount==71)
							{
								reEmitLight=true;
								soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
								//and cut idle sound
				                soundPool1Idle.autoPause();
							}
							maxAnimationCount=0;
						}
						invalidate();
					}
				}
				else if (y<408)
				{
					if (selectedHandle!=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_THREE)
					{
						selectedHandle=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_THREE;
						if (maxAnimationCount==71||maxAnimationCount==59)
						{
							if (maxAnimationCount==71)
							{
								reEmitLight=true;
								soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
								//and cut idle sound
				                soundPool1Idle.autoPause();
							}
							maxAnimationCount=0;
						}
						invalidate();
					}
				}
				else if (y<540)
				{
					if (selectedHandle!=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_TWO)
					{
						selectedHandle=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_TWO;
						if (maxAnimationCount==71||maxAnimationCount==59)
						{
							if (maxAnimationCount==71)
							{
								reEmitLight=true;
								soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
								//and cut idle sound
				                soundPool1Idle.autoPause();
							}
							maxAnimationCount=0;
						}
						invalidate();
					}
				}
				else if (y<680)
				{
					if (selectedHandle!=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_ONE)
					{
						selectedHandle=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_ONE;
						if (maxAnimationCount==71||maxAnimationCount==59)
						{
							if (maxAnimationCount==71)
							{
								reEmitLight=true;
								soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
								//and cut idle sound
				                soundPool1Idle.autoPause();
							}
							maxAnimationCount=0;
						}
						invalidate();
					}
				}
			}
			else if (x>372)
			{
				// Right column bands match the left ones. A lit blade shrinks to 59 and is lit
				// again with the new choice. With the blade off, nothing is drawn, so the new
				// blade is made current at once.
				if (y<148)
				{
					if (selectedLight!=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FIVE)
					{
						selectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FIVE;
						if (maxAnimationCount==71)
						{
							maxAnimationCount=59;
							soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
							//and cut idle sound
			                soundPool1Idle.autoPause();
			                
							reEmitLight=true;
						}
						else if (maxAnimationCount==59)
						{
							currentSelectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FIVE;				
						}
						invalidate();
					}
				}
				else if (y<280)
				{
					if (selectedLight!=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FOUR)
					{
						selectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FOUR;
						if (maxAnimationCount==71)
						{
							maxAnimationCount=59;
							soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
							//and cut idle sound
			                soundPool1Idle.autoPause();
			                
							reEmitLight=true;
						}
						else if (maxAnimationCount==59)
						{
							currentSelectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_FOUR;				
						}
						invalidate();
					}
				}
				else if (y<408)
				{
					if (selectedLight!=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_THREE)
					{
						selectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_THREE;
						if (maxAnimationCount==71)
						{
							maxAnimationCount=59;
							soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
							//and cut idle sound
			                soundPool1Idle.autoPause();
			                
							reEmitLight=true;
						}
						else if (maxAnimationCount==59)
						{
							currentSelectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_THREE;				
						}
						invalidate();
					}
				}
				else if (y<540)
				{
					if (selectedLight!=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_TWO)
					{
						selectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_TWO;
						if (maxAnimationCount==71)
						{
							maxAnimationCount=59;
							soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
							//and cut idle sound
			                soundPool1Idle.autoPause();
			                
							reEmitLight=true;
						}
						else if (maxAnimationCount==59)
						{
							currentSelectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_TWO;				
						}
						invalidate();
					}
				}
				else if (y<680)
				{
					if (selectedLight!=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_ONE)
					{
						selectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_ONE;
						if (maxAnimationCount==71)
						{
							maxAnimationCount=59;
							soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
							//and cut idle sound
			                soundPool1Idle.autoPause();
			                
							reEmitLight=true;
						}
						else if (maxAnimationCount==59)
						{
							currentSelectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_ONE;				
						}
						invalidate();
					}
				}
				
			}
			else if (animationCount>=58)//changing state
			{
				// With the count at 58 or more, a tap on the handle box toggles the blade. Targets
				// other than 59 and 71 are left alone.
				if (216<x && x<262 && 570<y && y<782)
				{
					if (maxAnimationCount==59)//OFF
					{
						maxAnimationCount=71;
						
						soundPool1.play(onSoundID, volume, volume, 1, 0, 1f);
		                
						// A loop count of -1 repeats the hum until it is paused.
						soundPool1Idle.play(idleSoundID, volume, volume, 1, -1, 1f); //repeating
					}
					else if (maxAnimationCount==71)//ON
					{
						maxAnimationCount=59;
						soundPool1.play(offSoundID, volume, volume, 1, 0, 1f);
					
						//and cut idle sound
		                soundPool1Idle.autoPause();
					}
				}
			}
        	break;
  case MotionEvent.ACTION_UP:
        	
        	// Releasing inside the button confirms the popup and resumes players. Releasing
        	// outside only clears the pressed look and leaves the popup up.
        	if (!profileChecked || !showPopupVar)
        		break;
        	
        	if (146<x && x<348 && 506<y && y<572)
        	{
    			silencePopupEntertained=true;
    			
    			resumePlayers();
    			
    			popupSelection=false;
    			showPopupVar=false;
				invalidate();
        	}
        	else
        	{
    			popupSelection=false;
    			
				invalidate();
        	}
        	break;
    case MotionEvent.ACTION_MOVE: 
		if (!profileChecked || !showPopupVar)
    		break;
				// Dragging off the button clears the pressed look, so a later release outside the
				// box will not confirm the popup.
				if (!(146<x && x<348 && 506<y && y<572))
				{
					popupSelection=false;						
					invalidate();
				}
		
       	break;
    }
                        
    // Returns true for every event, so this view keeps getting the ACTION_MOVE and ACTION_UP
    // events of a gesture it started.
    return true;
    }
    
    /**
     * Does nothing when the system returned no vibrator service.
     */
    private void vibrateWithDuration(long millisec)
    {
        if (vibrator!=null)
        	vibrator.vibrate(millisec);	
    }



	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
        
        // check sensor type
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
        
        getAccelerometer(event);
        
         }
		
		
	}

	 
    /**
     * Reacts only while the target is 71 (lit or lighting). Each sound type has its own cooldown,
     * counted in sensor events rather than time, so different strengths can play back to back.
     */
    private void getAccelerometer(SensorEvent event) {

    	if (maxAnimationCount!=71)
    		return;
    	
        float actualVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
	    float maxVolume = audioManager
	                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    float volume = actualVolume / maxVolume;
        
        // Every event counts toward all three cooldowns, including events whose strength plays
        // nothing.
        intervalSinceLastPlayType1+=1;
        intervalSinceLastPlayType2+=1;
        intervalSinceLastPlayType3+=1;
        
        final float g = SensorManager.GRAVITY_EARTH;
        
        
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        
        // Example: a reading of (0, 14.7, 0) gives about (14.7/9.81)^2 = 2.25, in the jab band.
        // The ratio compares squared magnitudes, so 1.2 is about 1.1 g.
        float value=((x*x+y*y+z*z)/(g*g)) ; // if at rest, value =1
        
        if (value>maxValue)
        {
        	maxValue=value;
		}
		
        // Bands: 1.2 to 2.4 jab, above 2.4 to 6 long swing, above 6 strike. Readings under 1.2
        // play nothing.
        if (value>=1.2 && value<=2.4)
        {
			if (intervalSinceLastPlayType1>Constants.MinimumIntervalBetweenTwoSounds)
			{
				intervalSinceLastPlayType1=0;
				//play this sound
		        soundPool1.play(jabSoundID, volume, volume, 1, 0, 1f);
				
		        vibrateWithDuration(800);
			}
		}
        else if (value>2.4 && value<=6)
        {
			if (intervalSinceLastPlayType2>Constants.MinimumIntervalBetweenTwoSounds)
			{
				intervalSinceLastPlayType2=0;
				//play this sound
		        soundPool1.play(longSwingSoundID, volume, volume, 1, 0, 1f);
		        vibrateWithDuration(800);
			}
        }
        else if (value>6)
        {
			if (intervalSinceLastPlayType3>Constants.MinimumIntervalBetweenTwoSounds)
			{
				intervalSinceLastPlayType3=0;
				//play this sound
		        soundPool1.play(strikeSoundID, volume, volume, 1, 0, 1f);		
		        vibrateWithDuration(1600);
			}
        }
        
    }

    
    /**
     * Defaults to the first handle and the first blade, both highlighted and current, with the
     * blade off (target 59).
     */
    private void initializeVariables()
    {
    	PlayerIsWorking=true;
    	
    	selectedHandle=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_ONE;
    	selectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_ONE;
    	
    	maxAnimationCount=59;
    	animationDirectionIsUpward=true;
    	currentSelectedHandle=Constants.SELECTED_HANDLE_TYPE.E_SELECTED_HANDLE_ONE;
    	currentSelectedLight=Constants.SELECTED_LIGHT_TYPE.E_SELECTED_LIGHT_ONE;
    }

	private void OnPlayerEndOfClip() {		
		
        float actualVolume = audioManager
        .getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager
        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;
        
	}
	
	/**
	 * Only shows the popup; players are held back because checkChangeInProfile skips resumePlayers
	 * on this path.
	 */
	private void showPopup()
	{
    	showPopupVar=true;
    	
    	invalidate();
	}
	
	/**
	 * A one-shot timer whose tick does nothing. On finish it moves the count one step toward its
	 * target and then schedules the next timer.
	 */
	class CustomCounterAnimation extends CountDownTimer {
	    public CustomCounterAnimation(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	    
	    @Override
	    public void onTick(long millisUntilFinished) {
	        
	        
	    }
	
	    @Override
	    public void onFinish() {
	    	
        float actualVolume = audioManager
        .getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager
        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;
	    	
	    	// Rising: the step to 60 plays the on sound and starts the looping hum, whichever
	    	// touch raised the target. Falling past 60 plays nothing.
	    	if (animationCount<maxAnimationCount)
	    	{
	    		animationCount++;
	    		
	    		invalidate();
	    		if (animationCount==60)
	    		{
	    			//sound and lightening up
	    			soundPool1.play(onSoundID, volume, volume, 1, 0, 1f);
	                
	    			soundPool1Idle.play(idleSoundID, volume, volume, 1, -1, 1.0f);
	                
	    			
	    		}
	    	}
	    	else if (animationCount>maxAnimationCount)
	    	{
	    		animationCount--;
	    		
	    		// Landing at 59 after a blade change commits the new blade and raises the target
	    		// to 71, so the same chain lights it again.
	    		if (reEmitLight && animationCount==maxAnimationCount && animationCount==59)
	    		{
	    			//change currentlight to selected light
		    		currentSelectedLight=selectedLight;
	    			
	    			reEmitLight=false;
	    			
	    			//restart light by increasing max circles
		    		maxAnimationCount=71;
	    		}
	    		else if (animationCount==maxAnimationCount && animationCount==0)
	    		{
	    			//new handle and light selected.
	    			//reflect on current handle
	    			currentSelectedLight=selectedLight;
	    			// Landing at 0 means a handle change, so both choices are committed. The
	    			// target then goes to 71 if the blade was lit before, or to 59 otherwise.
	    			currentSelectedHandle=selectedHandle;
	    			
	    			//depending on whether to restart light or not, remove and put ON
	    			
	    			if (reEmitLight)
	    				maxAnimationCount=71;
	    			else
	    				maxAnimationCount=59;
	    			reEmitLight=false;
	    		}
	    		
	    		invalidate();
	    		
	    	}
	    	
	        // Runs on every finish, even when the count is already at its target, so the chain
	        // keeps polling until customPause cancels it.
	        restartTimer(Constants.Animation_Interval);
	        
	    }
	
	    /**
	     * Replaces the outer field, so customPause always cancels the newest timer in the chain.
	     */
	    private void restartTimer(long mils) {
	    	customCounterAnimation = new CustomCounterAnimation(mils, mils);
	    	customCounterAnimation.start();
	    	
	    }
	}
	
	/**
	 * A one-shot timer whose finish calls OnPlayerEndOfClip; its tick does nothing.
	 */
	class CustomCounterEndOfSound extends CountDownTimer {
	    public CustomCounterEndOfSound(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	    
	    @Override
	    public void onTick(long millisUntilFinished) {
	        
	        
	    }
	
	    @Override
	    public void onFinish() {
	    	
	    	OnPlayerEndOfClip();
	        
	    }
	
	    
	}



}
