/*
 * The player is created in the constructor only when the download URL is non-null. The recorder is
 * created in Start only when the upload URL is non-null, and Start brings up the recorder before
 * starting the player. Mute, Unmute and IsMuted act only once a recorder exists; before that,
 * IsMuted reports false. Stop halts whichever of the two exists.
 */
package main;

import snd.LHTTPPannedSoundSource;
import snd.LHTTPSoundSink;
import snd.LPannedSoundPlayer;
import snd.LSoundPlayerNotify;
import snd.LSoundRecorder;
import snd.LSoundRecorderNotify;

// Sound engine: plays audio downloaded from one URL and records
//  microphone audio uploaded to another URL.

class MainEngine {
	//--------------------------------------------------------------------------------
	// Member Variables
	private LPannedSoundPlayer sp = null;
	private LSoundRecorder sr = null;
	private String downloadURL;
	private String uploadURL;
	LSoundPlayerNotify spNotify;
	LSoundRecorderNotify srNotify;
	
  //--------------------------------------------------------------------------------
	// Constructor
	public MainEngine(LSoundPlayerNotify spNotify, LSoundRecorderNotify srNotify,
	    String downloadURL, String uploadURL, boolean skipLag) {
	  this.spNotify = spNotify;
	  this.srNotify = srNotify;
	  
	  // Player
		if (downloadURL!=null) {
			this.sp = new LPannedSoundPlayer(skipLag);
			this.sp.SetNotify(spNotify);
			this.downloadURL = downloadURL;
		}
		
		// Upload URL
		this.uploadURL = uploadURL;
	}

	//--------------------------------------------------------------------------------
	// Start playing
	public void Start() {
	  
	  // Mic to notify
		if (uploadURL!=null) {
      // A new recorder is built on each Start call and sends its audio to an HTTP sink at the
      // upload URL.
      this.sr = new LSoundRecorder(true);
      this.sr.SetNotify(srNotify);
      this.sr.Start(new LHTTPSoundSink(uploadURL));
		}
		
		// downloadURL is set only together with sp, so sp is non-null whenever this branch runs.
		if (downloadURL!=null) {
		  this.sp.Start(new LHTTPPannedSoundSource(downloadURL));
    }
	}

	//--------------------------------------------------------------------------------
	// Stop
	public void Stop() {
		if (sr!=null) {
			sr.Stop();
		}
		if (sp!=null) {
			sp.Stop();
		}
	}
	
	//--------------------------------------------------------------------------------
	// Mute/Unmute
	public void Mute() {
		if (sr!=null)
			sr.Mute();
	}
	public void Unmute() {
		if (sr!=null)
			sr.Unmute();
	}
	public boolean IsMuted() {
		if (sr!=null)
			return sr.IsMuted();
		else
		  return false;
	}
}
