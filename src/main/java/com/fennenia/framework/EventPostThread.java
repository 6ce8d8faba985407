package com.fennenia.framework;

final class EventPostThread extends Thread { //just posts all remaining events if there was no internet at time of exiting the app
 	
	final EventManager owner;
	
	EventPostThread(EventManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		String descriptions = owner.readSavedEvents();
		// An empty or missing file marks the session posted, so postSavedEvents stops starting
		// threads.
		if (descriptions == null || descriptions.length() <= 0) {
			
			owner.sessionPosted = true;
			return;
		}
		
		// On failure the file and the flag stay as they are, so a later call retries.
		if (!EventManager.postSession(descriptions)) {
			return;
		}

		owner.clearSavedEvents();
		owner.sessionPosted = true;
 	}
}
