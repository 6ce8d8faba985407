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
			startTime = System.currentTimeMillis() - owner.pausedTotal;
		} else {
			startTime = 0;
		}
		endTime = 0;
	}
	
	public final void finish() 
	{
		if (startTime != 0) {
			// Both ends have pausedTotal taken off, so only pauses inside the event count.
			endTime = System.currentTimeMillis() - owner.pausedTotal;			
		}
	}
	
	public final boolean isFinished() {
		return (startTime == 0 || endTime != 0);
	}
}
