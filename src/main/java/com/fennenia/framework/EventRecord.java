package com.fennenia.framework;

/**
 * Untimed records have startTime 0 and count as finished at once. Only timed ones get an endTime.
 */
final class EventRecord
{
	final EventManager owner;
	public String eventName; //name
	long startTime;
	long endTime;
	
	public EventRecord(EventManager owner, String eventName, boolean timed) //sets event name, gets the current time in ms. 
	{
		this.owner = owner;
		this.eventName = eventName;
		
		if (timed) {
			startTime = System.currentTimeMillis();
		} else {
			startTime = 0;
		}
		endTime = 0;
	}
	
	public final void finish() 
	{
		if (startTime != 0) {
			// Subtracts pausedTotal as it stands now, so pauses before the event started are
			// subtracted too.
			endTime = System.currentTimeMillis() - owner.pausedTotal;			
		}
	}
	
	public final boolean isFinished() {
		return (startTime == 0 || endTime != 0);
	}
}
