/*
 * Sends analytics events to the Amaroid singleton through three static entry points. trackEvent
 * and trackViewSubject log submission failures under the "Amaroid" tag. trackFatalException lets
 * any exception from submitEventException reach the caller. trackViewSubject first builds a page
 * name from an Activity, a framework Fragment or a support Fragment, and only then submits it.
 * That name uses a TrackName annotation value when there is one, and otherwise the simple class
 * name.
 */
package net.melsafen.amaroidsdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;

public class TrackHelper {
	
	/**
	 * Any exception from getInstance or submitEvent is logged and swallowed, so the caller never
	 * sees a failed submission.
	 */
	public static void trackEvent(Context context, Long pushId, String pushAction, String pushTarget, String userAction) {
		try{

		Amaroid.getInstance().submitEvent(context, pushId, pushAction, pushTarget, userAction);

		} catch(Exception ex) {
			Log.e("Amaroid", "Unable to Track Event", ex);
		}
	}
		
	
	/**
	 * There is no try/catch here, so exceptions raised while submitting propagate to the caller.
	 */
	public static void trackFatalException(Context context, Throwable throwable) {

		Amaroid.getInstance().submitEventException(context, throwable);

	}
	
	
	public static void trackViewSubject(Context context, Object trackSubject) {

		String className = null;
		// A null trackSubject matches none of the branches and reaches the final else, where
		// getClass throws NullPointerException.
		if(trackSubject instanceof Activity) {
			// Activity
			
			
			if(trackSubject.getClass() != null && trackSubject.getClass().getAnnotation(TrackName.class) != null) {
				className = trackSubject.getClass().getAnnotation(TrackName.class).value();
			} else {
				className = trackSubject.getClass().getSimpleName();
			}
			

		} else if(trackSubject instanceof Fragment) {
			// Fragment
			
			String activityClassName = null;
			
			if(((Fragment) trackSubject).getActivity() != null && ((Fragment) trackSubject).getActivity().getClass() != null) {
			
			
				if(((Fragment) trackSubject).getActivity().getClass() != null && ((Fragment) trackSubject).getActivity().getClass().getAnnotation(TrackName.class) != null) {
					activityClassName = ((Fragment) trackSubject).getActivity().getClass().getAnnotation(TrackName.class).value();
				} else  {
					activityClassName = ((Fragment) trackSubject).getActivity().getClass().getSimpleName();
				}
			}
			
			// Fragment names are prefixed with the host activity's name: a fragment DetailFragment
			// annotated TrackName("details") inside MainActivity yields "MainActivity#details".
			if(activityClassName != null) {
				
				if(trackSubject.getClass() != null && trackSubject.getClass().getAnnotation(TrackName.class) != null) {
					className = activityClassName + "#" + trackSubject.getClass().getAnnotation(TrackName.class).value();
				} else {
					className = activityClassName + "#" + trackSubject.getClass().getSimpleName();
				}
				
			} else {
				// A fragment that is not attached to an activity cannot be tracked
				throw new IllegalArgumentException("Invalid trackSubject type: " + trackSubject.getClass().getName());
			}
			
			
		}else if(trackSubject instanceof android.support.v4.app.Fragment) {
			// android.support.v4.app.Fragment
			
			String activityClassName = null;
			
			if(((android.support.v4.app.Fragment) trackSubject).getActivity() != null && ((android.support.v4.app.Fragment) trackSubject).getActivity().getClass() != null) {
			
			
				if(((android.support.v4.app.Fragment) trackSubject).getActivity().getClass() != null && ((android.support.v4.app.Fragment) trackSubject).getActivity().getClass().getAnnotation(TrackName.class) != null) {
					activityClassName = ((android.support.v4.app.Fragment) trackSubject).getActivity().getClass().getAnnotation(TrackName.class).value();
				} else  {
					activityClassName = ((android.support.v4.app.Fragment) trackSubject).getActivity().getClass().getSimpleName();
				}
			}
			
			// This uses the same naming as the framework Fragment branch; a detached fragment has
			// no activity name and is rejected.
			if(activityClassName != null) {
				
				if(trackSubject.getClass() != null && trackSubject.getClass().getAnnotation(TrackName.class) != null) {
					className = activityClassName + "#" + trackSubject.getClass().getAnnotation(TrackName.class).value();
				} else {
					className = activityClassName + "#" + trackSubject.getClass().getSimpleName();
				}
				
			} else {
				// A fragment that is not attached to an activity cannot be tracked
				throw new IllegalArgumentException("Invalid trackSubject type: " + trackSubject.getClass().getName());
			}

			
		} else {
			// These IllegalArgumentExceptions are thrown before the try below, so unlike
			// submission failures they reach the caller.
			throw new IllegalArgumentException("Invalid trackSubject type: " + trackSubject.getClass().getName());
		}
		
		
		
		try{

		
		// className is non-null here because every branch that would leave it null throws first.
		Amaroid.getInstance().submitEventPageView(context, className);
		} catch(Exception ex) {
			Log.e("Amaroid", "Unable to Track View", ex);
		}
		
		
	}

	
}
