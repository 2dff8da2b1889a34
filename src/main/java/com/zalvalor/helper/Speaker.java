/*
 * Wraps an Android TextToSpeech engine so callers can ask for speech before the engine has
 * finished starting. The constructor starts the engine with this object as its init listener.
 * onInit then picks a locale, marks the engine ready and replays text that was buffered while it
 * was not ready. Nothing is spoken or buffered until allow(true) is called, and destroy stops the
 * engine and shuts it down.
 */
package com.zalvalor.helper;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Speaker implements TextToSpeech.OnInitListener {
	
	TextToSpeech tts;
	boolean ready = false;
	boolean allowed = false;
	Context context;
	/**
	 * Texts requested before initialisation succeeds, in call order; onInit replays them and then
	 * clears the list.
	 */
	ArrayList<String> pending = new ArrayList<String>();

	
	public Speaker(Context context){
		this.context = context;
		tts = new TextToSpeech(this.context, this); 
	}
	
	public void allow(boolean allowed){
		this.allowed = allowed;
	}
	
	public boolean isSpeaking(){
		return tts.isSpeaking();
	}
	
	@Override
	public void onInit(int status) {
	        
		if (status == TextToSpeech.SUCCESS) {
			
			// Prefer Australian English, fall back to US English if it is not available.
			
			Locale loc = new Locale("en", "AU");
    		// Only a language-plus-country match selects en-AU; a result that covers the language
    		// alone still falls back to US English.
    		if(tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE)
    			tts.setLanguage(loc);
    		else
    			tts.setLanguage(Locale.US);
	            
	        ready = true;
	        // Ready is set first so each replayed text reaches the engine instead of being added
	        // back to pending; replay still checks allowed, so a later allow(false) drops the
	        // buffered text.
	        for (String t : pending) speak(t);
	        pending.clear();
		
		} else {
			
			// Initialization failed.
			ready = false;
			
		}
    }
	
	public void speak(String text){ 
		if (!allowed) return;
		if (!ready) { pending.add(text); return; }
		
		HashMap<String, String> map = new HashMap<String, String>();
		  
		// Routes the audio to the notification stream rather than the engine's default stream.
		map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
		  
		// Rate and pitch are engine-wide settings, so they are reapplied before each utterance.
		tts.setSpeechRate(.80f);
		tts.setPitch(1.3f);
		tts.speak(text, TextToSpeech.QUEUE_ADD,map);
	}
	
	public void speak(String text, String next_text) {
		if (!allowed) return;
		// Both texts are buffered as separate entries, so on replay they go through the
		// one-argument speak and are spoken without the pause.
		if (!ready) { pending.add(text); pending.add(next_text); return; }
		
		HashMap<String, String> map = new HashMap<String, String>();

		map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));

		tts.setSpeechRate(.80f);
		tts.setPitch(1.3f);
		tts.speak(text, TextToSpeech.QUEUE_ADD, map);
		// Adds a 300 ms gap between the two queued texts.
		tts.playSilence(300, TextToSpeech.QUEUE_ADD, null);
		tts.speak(next_text, TextToSpeech.QUEUE_ADD, map);
	}
	
	public void onUtteranceCompleted(String utteranceId) {
    	Toast.makeText(context , "onUtteranceCompleted" ,Toast.LENGTH_SHORT).show();
	}
	
	public void destroy(){
		if(tts != null){
			tts.stop();
            tts.shutdown();
		}
	}

}
