/*
 * Shows the users returned by a server request and keeps exactly one of three screens visible:
 * progress, message or list. Subclasses build the request in onLoadNeeds. The fragment implements
 * the request listener, so onRequestComplete refills the results and picks the screen.
 * onActivityCreated depends on the views that onCreateView looked up, wires the list to its
 * adapter and starts the first load. Item clicks reach showUserProfile through the static
 * handleItemClick bridge.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.FollowsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ContestItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class to show list of follows
 */
public abstract class UserListFragment extends Fragment implements AsyncRequestExecutor.RequestListener
{

	/**
	 * Set in onActivityCreated. onRequestComplete does nothing while it is still null.
	 */
	public BaseActivity activity;

	public TextView txtMessage;
	private View progressScreen;
	private View textScreen;
	private ListView listResults;
	public User user;
	private FollowsAdapter adapter;


	/**
	 * Passed to the adapter when it is created and refilled in place on each successful response.
	 */
	private List< User > results = new ArrayList< User >();
	private AsyncRequestExecutor executor;

	/**
	 * startLoad calls this with page 1 and keeps the returned executor, so a later load can
	 * interrupt it while it is still alive.
	 */
	public abstract AsyncRequestExecutor onLoadNeeds( int page );

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fr_follows, container, false );

		txtMessage = ( TextView ) view.findViewById( R.id.message );

		progressScreen = view.findViewById( R.id.progress_screen );
		textScreen = view.findViewById( R.id.text_screen );

		listResults = ( ListView ) view.findViewById( R.id.list_results );

		return view;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		activity = ( BaseActivity ) getActivity();

		UserRepo.getInstance().getUser( User.loadUserID() );

		listResults.setOnItemClickListener( new ContestItemClickListener( this ) );

		adapter = new FollowsAdapter( results, activity );
		listResults.setAdapter( adapter );

		// Shows the progress screen and then requests page 1.
		startLoad();
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		listResults.setOnScrollListener( null );
		listResults.setOnItemClickListener( null );
	}


	@SuppressWarnings( "unchecked" )
	@Override
	public void onRequestComplete( ServerRequest request, ServerRequest.RequestResult result )
	{

		// A response that arrives before activity is set is ignored, so the progress screen stays
		// up.
		if(activity != null)
			if ( result.getResultCode() == ServerRequest.SUCCESS )
			{
				final SearchResults searchResults = ( SearchResults ) result.getResult();
				results.clear();
				results.addAll( searchResults.getResults() );

				// An empty result shows the message screen instead of an empty list. For example,
				// zero users shows textScreen and three users shows listResults.
				if ( searchResults.getResults().isEmpty() )
					switchScreens( textScreen );
				else switchScreens( listResults );

				adapter.notifyDataSetChanged();
			}
			else
			{
				// On failure the adapter keeps its previous rows, but the list is hidden behind
				// the message screen.
				result.resolveToast( activity );
				switchScreens( textScreen );
			}
	}

	private void showUserProfile ( AdapterView<?> adapterView, View view, int position, long id ) {
		// The row id is cast to int and used as the adapter index. The chosen user is packed into
		// a UserFragment bundle that is used to start UserActivity.
		User user = ( User ) adapter.getItem( ( int ) id );
		startActivity( UserActivity.getStartIntent( getActivity(), UserFragment.getBundle ( user ) ) );
	}

	private void startLoad()
	{
		switchScreens( progressScreen );
		// Stops any earlier executor that is still alive before the new one is started.
		if ( executor != null && executor.isAlive() ) executor.interrupt();
		executor = onLoadNeeds( 1 );
	}

	private void switchScreens( View msg )
	{
		// Hides all three screens first, so only the view passed in is visible after the call.
		listResults.setVisibility( View.INVISIBLE );
		progressScreen.setVisibility( View.INVISIBLE );
		textScreen.setVisibility( View.INVISIBLE );

		msg.setVisibility( View.VISIBLE );
	}

	/**
	 * Bridge used by the list's item click listener.
	 */
	public static void handleItemClick( UserListFragment fragment, AdapterView< ? > parent, View view, int position, long id )
	{
		fragment.showUserProfile( parent, view, position, id );
	}

}
