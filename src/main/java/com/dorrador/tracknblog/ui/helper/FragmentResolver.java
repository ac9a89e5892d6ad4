/*
 * Wraps support FragmentManager calls for an activity whose content lives in R.id.content_frame.
 * changeFragment replaces that content with a fragment tagged by its simple class name, and
 * findRetainFragment looks fragments up by that same tag. The find helpers return the newest entry
 * of getFragments. The back stack helpers pop either every entry or a given count. Calls on a
 * finishing activity are skipped, and commits allow state loss.
 */
package com.dorrador.tracknblog.ui.helper;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrador.tracknblog.R;

import java.util.List;

public class FragmentResolver
{

	public static void changeFragment( Fragment fragment, boolean backStack, FragmentActivity activity )
	{
		// Defaults to the slow fade-in animation.
		changeFragment( fragment, backStack, activity, true );
	}

	public static void changeFragment( Fragment fragment, boolean backStack, FragmentActivity activity, boolean animated )
	{

		// A finishing activity gets no transaction at all.
		if ( activity.isFinishing() )
		{
			return;
		}

		try
		{
			final FragmentManager mFragmentManager = activity.getSupportFragmentManager();
			final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			// Only an enter animation is set; 0 leaves the exit unanimated.
			if ( animated ) mFragmentTransaction.setCustomAnimations( R.anim.fade_in_slow, 0 );

			if ( backStack )
			{
				// With a null name, pressing Back returns to the fragment that was replaced.
				mFragmentTransaction.addToBackStack( null );
			}

			mFragmentTransaction
					.replace( R.id.content_frame, fragment, fragment.getClass().getSimpleName() )
					.commitAllowingStateLoss();
		}
		catch ( Exception e)
		{
			// Any exception is printed and swallowed, so callers never see a failed change.
			e.printStackTrace();
		}
	}


	public static void clearBackStack( FragmentActivity activity )
	{

		try
		{
			if ( activity.isFinishing() )
			{
				return;
			}

			final FragmentManager mFragmentManager = activity.getSupportFragmentManager();
			// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry.
			mFragmentManager.popBackStack( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );

			// Then commits a transaction that holds only a close transition.
			final FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_CLOSE );
			ft.commitAllowingStateLoss();
		}
		catch ( Exception ignored )
		{
		}
	}

	/**
	 * Returns the last fragment known to the support fragment manager.
	 */
	public static Fragment findFragment( FragmentActivity activity )
	{
		final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		Fragment fr = fragmentManager.findFragmentByTag( "ContestFragment" );
		Log.d( "Fragment", "fragment=" + fr );
		List< Fragment > frL = fragmentManager.getFragments();
		if ( frL == null || frL.isEmpty() ) return null;
		return frL.get( frL.size() - 1 );
	}

	/**
	 * Returns the last non-null fragment known to the support fragment manager.
	 */
	public static Fragment findFragmentTree( FragmentActivity activity )
	{
		final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		Fragment fr = fragmentManager.findFragmentByTag( "ContestFragment" );
		Log.d( "Fragment", "fragment=" + fr );
		List< Fragment > frL = fragmentManager.getFragments();
		if ( frL == null || frL.isEmpty() ) return null;
		// Walks backward from the end and skips null slots. For a list [A, B, null], it returns B.
		int index = frL.size();
		while ( --index >= 0 )
		{
			if(frL.get( index ) != null)
				return frL.get( index );
		}
		return null;
	}

	public static Fragment findRetainFragment( FragmentActivity activity, Class aClass )
	{
		// Uses the tag that changeFragment assigns, so it finds a fragment of that class placed by
		// changeFragment.
		return activity.getSupportFragmentManager().findFragmentByTag( aClass.getSimpleName() );
	}


	/**
	 * Pops the given number of entries from the back stack.
	 *
	 * @param activity  current activity
	 * @param max       how many entries to remove
	 * @param immediate pop immediately instead of scheduling
	 */
	public static void removeBackStack( FragmentActivity activity, int max, boolean immediate )
	{
		final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// Each pass pops one entry. With immediate true, each pop runs at once; otherwise the pops
		// are queued. For example, max 3 asks for three pops.
		for ( int i = 0; i < max; i++ )
		{
			if ( immediate )
			{
				fragmentManager.popBackStackImmediate();
			}
			else
			{
				fragmentManager.popBackStack();
			}
		}
	}
}
