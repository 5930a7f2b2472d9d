/*
 * Routes ad lifecycle events between objects that share an event id. Each instance made with the
 * no-argument constructor takes the next id from a static counter. addPropertyChangeListener
 * stores a PropertyChangeSupport for that id in a static map. An instance built from an existing
 * id fires into the same support, which is how an activity reaches the listener registered by the
 * ad that launched it.
 */
package com.torvito;

import android.util.SparseArray;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

class InterstitialAdStatus {
    private static final String TAG = "[AdSdk]InterstitialAdStatus";
    private static SparseArray<PropertyChangeSupport> mPropertyChangeSupportMap = new SparseArray<PropertyChangeSupport>();
    /**
     * Hands out 1, 2, 3 and so on to successive instances made with the no-argument constructor.
     */
    private static int mEventIdCounter = 1;
    private int mEventId;

    public InterstitialAdStatus() {
    	this.mEventId = InterstitialAdStatus.mEventIdCounter++;
    }

    private void fireEvent(String eventName, boolean status) {
    	PropertyChangeSupport p = mPropertyChangeSupportMap.get(this.mEventId);
    	if (p != null) {
    		// The old value is always false and the new value true, so PropertyChangeSupport
    		// delivers every event. The status argument is not used.
    		p.firePropertyChange(eventName, false, true);
    	}
    }

    public void addPropertyChangeListener(PropertyChangeListener p) {
    	// Each call replaces the support for this id, so only the latest listener stays
    	// registered. The shown code never removes entries from the static map.
    	PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this);
    	mPropertyChangeSupport.addPropertyChangeListener(p);
    	mPropertyChangeSupportMap.put(this.mEventId, mPropertyChangeSupport);
    }

    public InterstitialAdStatus(int eventId){
    	this.mEventId = eventId;
    }

    public int getEventId(){
    	return this.mEventId;
    }

    public void reset() {

    }

    public void setClicked(boolean clicked) {
    	// A false value fires nothing, and the same holds for the other two setters.
    	if (clicked) {
    		fireEvent("clicked", clicked);
    	}
    }

    public void setClosed(boolean closed) {
    	if (closed) {
    		fireEvent("closed", closed);
    	}
    }

    public void setShowed(boolean showed) {
    	if (showed) {
    		fireEvent("showed", showed);
    	}
    }
}
