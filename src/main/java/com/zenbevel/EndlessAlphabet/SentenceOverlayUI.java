/*
 * Builds one sentence as tappable views on a RelativeLayout from a JSON description: each "word"
 * element becomes an ImageView with a looping frame animation and a sound, each "label" element a
 * TextView whose font is sized to a given width. The constructor turns sentence-level video
 * coordinates into a screen origin, and each Word and Label centres its view on its own point
 * relative to that origin. Tapping a word stops every word of the sentence, then runs its
 * animation and sound until a timer stops them. dismiss removes all views and unloads the sounds,
 * and the constructor ends by calling the native onSentenceShown.
 */
package com.zenbevel.EndlessAlphabet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentenceOverlayUI {
	
	/**
	 * Set by the constructor before any Word or Label is built, since both inner classes read
	 * them.
	 */
	private Context _context = null;
	private RelativeLayout _relativeLayout = null;
	private List<Word> _words = new ArrayList<Word>();
	private List<Label> _labels = new ArrayList<Label>();

	/**
	 * One tappable word: rests on its first texture, and while active cycles through all its
	 * textures and plays its sound from the start.
	 */
	private class Word {	

		/**
		 * new Handler() binds to the Looper of the thread building the Word, so words must be
		 * built on a thread that has one; the timer callback runs there.
		 */
		private Handler _timer = new Handler();
		private Runnable _timerCallback = null;
		private AnimationDrawable _animation = new AnimationDrawable();
		Drawable _firstFrame = null;
	    ImageView _img = null;
	    /**
	     * Milliseconds from startAnimation until the timer calls stopAnimation.
	     */
	    private int _wordAudioLength = 2000;
	    private String _soundPath;
	    private float _sentenceScale;
	    private int _sentencePosX;
	    private int _sentencePosY;
	    
		Word(List<String> textures, String wiggleSound, float scale, float x, float y, float wordAudioLength, int sentencePosX, int sentencePosY, float sentenceScale) throws JSONException {	
		     // Save the sentence scale
		    _sentenceScale = sentenceScale;
		    
		    // Save the position of the sentence in screen coordinates
		    _sentencePosX = sentencePosX;
		    _sentencePosY = sentencePosY;
		    
		    // Setup the sound playback and the sound clip
			Log.d("sentence", "wordAudioLength: " + wordAudioLength);
			_soundPath = wiggleSound;
			// Only this unload has an effect here: it drops any entry left for the same path, so
			// the first playback loads the clip afresh.
			EndlessSpanishSoundPlayer.getInstance().unload(_soundPath);
			EndlessSpanishSoundPlayer.getInstance().load(_soundPath);
			
		    _img = new ImageView(_context);
		    
	    	try {
				// Not one-shot, so the frames repeat until stopAnimation.
				_animation.setOneShot(false);
				
				for (int i = 0; i < textures.size(); i++) {
					// Create a drawable
					String texture = textures.get(i);
					Drawable d = null;
					// Load the bitmap of the drawable
                	if (texture.startsWith("/")) {
                		// This is loaded from a downloaded file.
                		d = Drawable.createFromPath(texture);
                		// An IOException ends the loop, keeping the frames added so far; a null
                		// from createFromPath is turned into one here.
                		if (d == null) throw new IOException("Can't load " + texture);
                	} else {
                		// This is loaded from the local APK.
                		InputStream is = _context.getAssets().open(texture);
                		d = Drawable.createFromStream(is, null);
                		is.close();
                	}
                	// The first frame is the resting image and sets the size. A word whose first
                	// texture does not load is skipped below.
                	if (i == 0) _firstFrame = d;
					// Every frame shows for 83 ms (63 + 20), so a word with six textures loops
					// every 498 ms.
					_animation.addFrame(d, 63 + 20);
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	// Thrown as JSONException so the constructor's per-element catch skips just this word;
	    	// the ImageView has not been added to the layout yet.
	    	if (_firstFrame == null) {
	    		throw new JSONException("First texture not loaded: " + textures);
	    	}
	    	
	    	_img.setImageDrawable(_firstFrame);
	    	_img.setAdjustViewBounds(true);
			_img.setPadding(0,0,0,0);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			float deviceDynamicScaleMeasured = ScreenUtils.deviceDynamicScaleMeasured;
			DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
			
			// Position the control in screen coordinates
			float posX = (int) (x * deviceDynamicScaleMeasured * _sentenceScale);
			// y is scaled like x and then negated, so a larger y moves the view up. Example: y 40,
			// device scale 1.5 and sentence scale 0.5 give 30, then -30.
			float posY = -(int) (y * deviceDynamicScaleMeasured * _sentenceScale);
			
			int width = (int)(_firstFrame.getIntrinsicWidth() * _sentenceScale * scale * deviceDynamicScaleMeasured);
			int height = (int)(_firstFrame.getIntrinsicHeight() * _sentenceScale * scale * deviceDynamicScaleMeasured);
            // On API 28 only, the size stays in scaled intrinsic units; on every other version it
            // is also multiplied by the display density. Example: intrinsic width 100, sentence
            // scale 0.5, word scale 2 and device scale 1.5 give 150, or 300 at density 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				// Android P
            } else {
				width = (int)(_firstFrame.getIntrinsicWidth() * _sentenceScale * scale * deviceDynamicScaleMeasured * dm.density);
				height = (int)(_firstFrame.getIntrinsicHeight() * _sentenceScale * scale * deviceDynamicScaleMeasured * dm.density);
			}
			
			// Subtracting half the size centres the view on its point; width / 2 is integer
			// division. Example: posX 200 and width 300 give a left margin of sentencePosX + 50.
			posX = posX - width / 2;
			posY = posY - height / 2;
			lp.leftMargin = (int)(_sentencePosX + posX);
			lp.topMargin = (int)(_sentencePosY + posY);
			
			lp.width = width;
			lp.height = height;
			_img.setLayoutParams(lp);

			_relativeLayout.addView(_img);	
			
			// Disable default sounds
			_img.setSoundEffectsEnabled(false);

			// The tap is posted so startAnimation runs after the current click event, on the
			// view's UI thread.
			_img.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	v.post(new Runnable() {
		        	    @Override
		        	    public void run() {
		        	    	startAnimation();
		        	    }
		        	});
		        	Log.d("sentence", "click on word!");
		        }
		    });
		}
		
		/**
		 * Removes a pending stop so that an earlier timer cannot end a restarted animation early.
		 */
		private void _cancelAnimationTimer() {
			if (_timerCallback != null) {
				_timer.removeCallbacks(_timerCallback);
				_timerCallback = null;
			}
		}
		
		/**
		 * At most one stop is pending per word, since the old callback is cancelled before a new
		 * one is posted.
		 */
		private void _setAnimationTimer() {
			_cancelAnimationTimer();
			
			_timerCallback = new Runnable() {
		         public void run() {
		        	 stopAnimation();
		         } 
		    };

		    _timer.postDelayed(_timerCallback, _wordAudioLength);
		}
		
		private void _startAudio() {
			// Volume 1 and no loop, so the sound player unloads the clip when it finishes.
			EndlessSpanishSoundPlayer.getInstance().playFromBeginning(_soundPath, 1.0f, false);
		}
		
		private void _stopAudio() {
			// stop also unloads the clip, so the next _startAudio loads it again.
			EndlessSpanishSoundPlayer.getInstance().stop(_soundPath);
		}
		
		/**
		 * stopAllAnimations includes this word, resetting its timer and audio before they restart
		 * below.
		 */
		public void startAnimation() {
			// Stop all the other word animations
			stopAllAnimations();

			// Frame 0 is selected before the drawable is shown so every tap starts at the first
			// texture.
			_animation.selectDrawable(0);
			_img.setImageDrawable(_animation);
			_animation.start();
			
			_startAudio();
			
			_setAnimationTimer();
		}
		
		public void stopAnimation() {
			_cancelAnimationTimer();
			
			if (_animation.isRunning()) {
				_animation.stop();
				_animation.selectDrawable(0);
	        }
			// The resting image is restored even when the animation had already stopped.
			_img.setImageDrawable(_firstFrame);
			
			_stopAudio();
		}
		
		/**
		 * Afterwards _img and _animation are null, so no other method of this word may be called.
		 */
		public void dismiss() {
			stopAnimation();
			
			_relativeLayout.removeView(_img);
			_img = null;
			_animation = null;
			
			EndlessSpanishSoundPlayer.getInstance().unload(_soundPath);
		}
		
		public void bringToFront() {			
			_img.bringToFront();
		}
	}
	
	/**
	 * A text label whose font size is chosen so its measured width matches the width given in the
	 * JSON.
	 */
	private class Label {
	    private TextView _textView = null;
	    private float _sentenceScale;
	    private int _sentencePosX;
	    private int _sentencePosY;
	    
	    Label(String label, float x, float y, int sentencePosX, int sentencePosY, float sentenceScale, String fontName, float fontSize, String color, int labelWidth) {	    	
	    	// Save the sentence scale
		    _sentenceScale = sentenceScale;
	    	
		    // Save the position of the sentence in screen coordinates
		    _sentencePosX = sentencePosX;
		    _sentencePosY = sentencePosY;
		    
		    // Get the scale of the device
			float deviceDynamicScaleMeasured = ScreenUtils.deviceDynamicScaleMeasured;
			DisplayMetrics dm = ScreenUtils.getDisplayMetrics();

	    	// Create the TextView
	    	_textView = new TextView(_context);
	    	
	    	// Set the size of the label + the scale of the video segment
			float realLabelFontScale = fontSize / dm.density * sentenceScale * deviceDynamicScaleMeasured * 0.5f;
			
			// Measure the label so that we can rescale and adapt the text size to resemble the real device
			Typeface typeFace = Typeface.createFromAsset(_context.getAssets(), "assets/fonts/" + fontName + ".ttf");
			// First size in points. Example: font size 40, density 2, sentence scale 0.5 and
			// device scale 1.5 give 40 / 2 × 0.5 × 1.5 × 0.5 = 7.5 pt.
			_textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, realLabelFontScale);
			_textView.setTypeface(typeFace);
		    _textView.setTextColor(Color.parseColor(color));
		    _textView.setText(label);
		    _textView.setPadding(0, 0, 0, 0);
		    
		    _textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		    // Text width grows about in proportion to font size, so the first size is multiplied
		    // by target width over measured width. Example: 7.5 pt measuring 200 px, with
		    // labelWidth 100 at scales 1.5 and 0.5, gives a 75 px target and 7.5 × 75 / 200 =
		    // 2.8125 pt.
		    float realLabelWidth = realLabelFontScale * (labelWidth * deviceDynamicScaleMeasured * _sentenceScale / _textView.getMeasuredWidth());

		    // Adjust the size to set the width on a per-string basis
		    _textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, realLabelWidth);		   
		    // Measured again at the final size; these numbers fix the layout size and the centring
		    // below.
		    _textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		    // Measure the positions and size
		    int lbWidth = _textView.getMeasuredWidth();
		    int lbHeight = _textView.getMeasuredHeight();

		    // Create layout parameters with the label's dimensions
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        
	        // Position the control in screen coordinates
			float posX = (int) (x * deviceDynamicScaleMeasured * _sentenceScale);
			// Placed as in Word: y negated, then centred on its point using the measured size.
			float posY = -(int) (y * deviceDynamicScaleMeasured * _sentenceScale);
			
			posX = posX - lbWidth / 2;
			posY = posY - lbHeight / 2;
			lp.leftMargin = (int)(_sentencePosX + posX);
			lp.topMargin = (int)(_sentencePosY + posY);
	        
	        lp.width = lbWidth;
	        lp.height = lbHeight;
	        _textView.setLayoutParams(lp);
	        
	        // Add the label
		    _relativeLayout.addView(_textView);
	    }
	    
		public void dismiss() {
			_relativeLayout.removeView(_textView);
			_textView = null;
		}
		
		public void bringToFront() {			
			_textView.bringToFront();
		}
	}
	
	/**
	 * A JSONException in one element skips only that element; one in the sentence-level fields
	 * stops all later elements, and onSentenceShown is called either way.
	 */
	public SentenceOverlayUI(Context context, String sentenceData, RelativeLayout relativeLayout) {
		_context = context;
		_relativeLayout = relativeLayout;
		
		try {
			JSONObject obj = new JSONObject(sentenceData);
			
			float sentenceScale = (float) obj.getDouble("sentenceScaleInVideo");
			
			// Get the color of labels
			int sentenceColorR = obj.getInt("sentenceColorR");
			int sentenceColorG = obj.getInt("sentenceColorG");
			int sentenceColorB = obj.getInt("sentenceColorB");
			
			String sentenceFontName = obj.getString("sentenceFontName");
			float sentenceFontSize = (float) obj.getDouble("sentenceFontSize");
			int sentenceFontOffsetX = obj.getInt("sentenceFontOffsetX");
			int sentenceFontOffsetY = obj.getInt("sentenceFontOffsetY");
			
			float sentenceStartXInVideo = (float) obj.getDouble("positionInVideoX");
			// The video y is subtracted from 768 before its offset from screenStartY is scaled.
			// Example: positionInVideoY 168, screenStartY 100 and scale 1.5 give sentencePosY (600
			// − 100) × 1.5 = 750.
			float sentenceStartYInVideo = 768.0f - (float) obj.getDouble("positionInVideoY");
			
			float scale = ScreenUtils.deviceDynamicScaleMeasured;
			
			float screenStartX = (float) obj.getDouble("screenStartX");
			float screenStartY = (float) obj.getDouble("screenStartY");
			int sentencePosX = (int)((sentenceStartXInVideo - screenStartX) * scale);
			int sentencePosY = (int)((sentenceStartYInVideo - screenStartY) * scale);
			
			float maxY = (float) obj.getDouble("maxY");
			
			JSONArray jArray = obj.getJSONArray("words");
			for (int i=0; i < jArray.length(); i++)
			{
			    try {
			        JSONObject oneObject = jArray.getJSONObject(i);
			        
			        // Pass the object to wrapper
			        if (oneObject != null) {
			        	String type = oneObject.getString("type");
			        	// The font offsets shift words and labels alike: x adds the X offset,
			        	// while y adds maxY and subtracts the Y offset.
			        	int x = oneObject.getInt("positionX") + sentenceFontOffsetX;
			        	int y = (int)(oneObject.getInt("positionY") + maxY - sentenceFontOffsetY);
			        	// Elements of any other type have their positions read and are then
			        	// ignored.
			        	if (type.equals("word")) {
			        		// Retrieve the array of textures
			        		List<String> listTextures = new ArrayList<String>(); 
			        		JSONArray jTextures = oneObject.getJSONArray("textures");					
			        		for (int j=0; j < jTextures.length(); j++)
			    			{
			        			try {
			        				String texture = jTextures.getString(j);
			        				if (texture != null) {
			        					listTextures.add(texture);
			        				}
			        			} catch (JSONException e) {
			        				// Textures that can't be read are skipped.
			        			}
			    			}
			        		
			        		// Retrieve the wiggle sound
			        		String wiggleSound = oneObject.getString("wiggleSound");
			        		
			        		float wordScale = (float) oneObject.getDouble("scale");
			        		float wordAudioLength = (float) oneObject.getDouble("wordAudioLength");
			        		            		
			        		Word word = new Word(listTextures, wiggleSound, wordScale, x, y, wordAudioLength, sentencePosX, sentencePosY, sentenceScale);
			        		_words.add(word);
			        	} else if (type.equals("label")) {
			        		String labelText = oneObject.getString("value");
			        		// Example: components 255, 128 and 0 give "#ff8000" for
			        		// Color.parseColor.
			        		String labelColor = String.format("#%02x%02x%02x", sentenceColorR, sentenceColorG, sentenceColorB);
			        		int labelWidth = oneObject.getInt("contentWidth");
			        		
			        		Label label = new Label(labelText, x, y, sentencePosX, sentencePosY, sentenceScale, sentenceFontName, sentenceFontSize, labelColor, labelWidth);
			        		_labels.add(label);
			        	}
			        }
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even when parsing failed or produced no views.
		onSentenceShown();
	}
	
	public void stopAllAnimations() {
		for (Word w : _words) {
			w.stopAnimation();
		}
	}

	/**
	 * Labels go first and words last, so every word ends above every label.
	 */
	public void bringToFront() {
		for (Label l : _labels) {
			l.bringToFront();
		}
		for (Word w : _words) {
			w.bringToFront();
		}
	}
	
	/**
	 * Removes every view and unloads each word's sound; both lists then become null, so no method
	 * of this object may be called afterwards, dismiss included.
	 */
	public void dismiss() {
		stopAllAnimations();
		
		for (Word w : _words) {
			w.dismiss();
		}
		_words = null;
		for (Label l : _labels) {
			l.dismiss();
		}
		_labels = null;
	}
	
	private native void onSentenceShown();
}
