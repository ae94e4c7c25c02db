/*
 * Holds one voice load request: its uri, session and message ids, the listener, and a lock passed
 * in by the caller.
 */
package com.cc.cache.core;

import android.net.Uri;

import com.cc.asyncTask.AsyncTaskListener;

import java.util.concurrent.locks.ReentrantLock;

public final class VoiceLoadingInfo {
	public final String uri;
	public final long sessionId;
	public final long msgId;
	public final AsyncTaskListener<String> listener;
	public final ReentrantLock loadFromUriLock;
	
    public VoiceLoadingInfo(String uri, long sessionId, long msgId, AsyncTaskListener<String> listener,
            ReentrantLock loadFromUriLock) {
    	// Uri.encode percent-encodes every character outside the allowed set given here, so
    	// existing % escapes and characters such as / and : are kept as they are.
    	this.uri = Uri.encode(uri, "@#&=*+-_.,:!?()/~'%");
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.listener = listener;
        this.loadFromUriLock = loadFromUriLock;
    }
    
}
