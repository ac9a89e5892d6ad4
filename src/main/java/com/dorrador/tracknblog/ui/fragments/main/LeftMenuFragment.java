/*
 * Builds the app's menu screen: a list of menu entries below a header that shows the current
 * user's photo and name, plus a version line. onCreateView inflates the layout and binds the
 * header views. onActivityCreated then fills the version text, loads the user and attaches the
 * adapter. A tapped row either builds a fragment that is handed to MainActivity.switchContent,
 * starts another activity, or opens a dialog. The user field is shared by the header, the header
 * click handler and the Profile entry, and it is reloaded whenever a started activity returns a
 * result.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.MenuAdapter;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.BugTrackingActivity;
import com.dorrador.tracknblog.ui.activities.CoordinatesActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.social.SocialAccountFragment;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.joda.time.DateTime;

public class LeftMenuFragment extends ListFragment {

	/**
	 * Each constant carries the string resource for its title. onActivityCreated passes
	 * MenuAdapter only some of them. onListItemClick has no case for People_Search or
	 * Pro_Version, so clicking those would do nothing.
	 */
	public enum MenuItem {
		Profile(R.string.menu_profile),
		Live_Tracking(R.string.menu_tracking),
		Devices(R.string.menu_devices),
		Social_Account(R.string.menu_accounts),
		BugReport(R.string.menu_report),

		People_Search(R.string.menu_search),
		Send_Coordinates(R.string.menu_send_coordinates),
		Pro_Version(R.string.menu_pro_version),
		Preferences(R.string.menu_preferences),

		About(R.string.menu_about),
		Shutdown(R.string.menu_shutdown),
		Logout(R.string.menu_log_out),

		;

		/**
		 * Holds an R.string resource id, not the text itself, so it must be resolved with
		 * getString before it is displayed.
		 */
		public final int title;

		private MenuItem(int title) {
			this.title = title;
		}

	}


	/**
	 * Bound in onCreateView, and updateUser writes into it, so updateUser must not run before the
	 * view exists.
	 */
	private ImageView imgUserImage;

	private TextView txtUserName;

	/**
	 * Null when the repository has no user for the stored id; it is passed as is to
	 * UserFragment.getBundle by both the header click and the Profile entry.
	 */
	public User user;



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();

		// parse version
		PackageInfo pinfo = null;
		// The app_version format gets the current year as its first argument and the package
		// versionName as its second. If the package lookup fails, the stack trace is printed, the
		// version text stays unset and the rest of the setup still runs.
		try {
			pinfo = activity.getPackageManager().
					getPackageInfo(activity.getPackageName(), 0);
			// Looked up in the activity's view tree, not in this fragment's inflated view.
			TextView txtVersion = (TextView) activity.findViewById(R.id.txt_version);
			DateTime currentTime = DateTime.now();
			String version = String.format(getResources().getString(R.string.app_version), currentTime.getYear(), pinfo.versionName);

			txtVersion.setText(version);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Runs after onCreateView, so imgUserImage and txtUserName are already bound.
		updateUser();

		// onListItemClick reads the tapped constant back from the adapter by position, so
		// reordering these arguments keeps clicks matched to their entries.
		MenuAdapter adapter = new MenuAdapter(getActivity(), MenuItem.Profile,
				MenuItem.Live_Tracking, MenuItem.Devices,
				MenuItem.Social_Account, MenuItem.BugReport,
				MenuItem.Send_Coordinates, MenuItem.Preferences, MenuItem.About,
				MenuItem.Shutdown, MenuItem.Logout);
		setListAdapter(adapter);

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code or result code triggers a reload, so the header is refreshed whenever
		// UserActivity returns after being started with request code 1 by the Profile entry.
		updateUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so layout parameters on the root of fr_menu are not resolved
		// against a container.
		View view = inflater.inflate(R.layout.fr_menu, null, false);

		this.imgUserImage = (ImageView) view.findViewById(R.id.user_image);
		this.txtUserName = (TextView) view.findViewById(R.id.user_name);


		View clickView = view.findViewById(R.id.user_block);
		// Uses startActivity, not startActivityForResult, so unlike the Profile entry it never
		// reaches onActivityResult and the header is not refreshed on return.
		clickView.setOnClickListener(v -> startActivity(UserActivity.getStartIntent(getActivity(), UserFragment.getBundle(user))));


		return view;
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Assumes the host is MainActivity; the Shutdown branch and the fragment switch below need
		// its methods.
		MainActivity activity = (MainActivity) getActivity();

		// Stays null for entries that start an activity or show a dialog, so only fragment entries
		// reach switchContent.
		Fragment fr = null;
		MenuItem menuItem = (MenuItem) l.getAdapter().getItem(position);

		switch (menuItem) {
			case Devices:
				fr = new DevicesListFragment();
				break;
			case Preferences:
				fr = new PreferencesFragment();
				break;
			case Live_Tracking:
				// Live_Tracking opens SettingsFragment.
				fr = new SettingsFragment();
				break;
			case BugReport:
				startActivity(new Intent(getActivity(), BugTrackingActivity.class));
				break;
			case Shutdown:
				activity.showShutDownDialog();
				break;
			case Logout:
				showLogoutDialog();
				break;
			case Profile:
				Intent activityIntent = UserActivity.getStartIntent(getActivity(), UserFragment.getBundle(user));
				startActivityForResult(activityIntent, 1);
				break;
			case Social_Account:
				fr = new SocialAccountFragment();
				break;
			case Send_Coordinates:
				startActivity(CoordinatesActivity.getStartIntent(getActivity()));
				break;
			case About:
				fr = new AboutFragment();
				break;
		}

		if (fr != null) {
			activity.switchContent(fr, true, true);
		}

	}


	public void updateUser() {
		// Looks up the stored user id in UserRepo; when no user comes back, the header keeps
		// whatever it showed before.
		this.user = UserRepo.getInstance().getUser(User.loadUserID());
		if (user != null) {
			// A null or empty photo skips the image load and leaves the previous image in place.
			if (!TextUtils.isEmpty(user.getPhoto())) {
				String userImage = UrlResolver.getImageUrl(user.getPhoto());
				ImageLoader.getInstance().displayImage(userImage, imgUserImage);
			}

			// String.format renders a null first or last name as the text null.
			this.txtUserName.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
		}
	}


	private void showLogoutDialog() {
		Activity activity = getActivity();

		// Yes calls confirmLogout on this instance; Cancel calls the static cancelLogout, which
		// only cancels the dialog.
		ViewUtils.showAlert(activity, -1, activity.getString(R.string.log_out_message),
				new ViewUtils.DialogButton(this::confirmLogout, R.string.yes, ViewUtils.DialogButton.POSITIVE),
				new ViewUtils.DialogButton(LeftMenuFragment::cancelLogout, R.string.cancel, ViewUtils.DialogButton.NEGATIVE));
	}

	public void confirmLogout(DialogInterface dialog, int which) {
		Log.d("LeftMenu", "Logout click");
		MainActivity mainActivity = (MainActivity) getActivity();
		// MainActivity performs the logout; this fragment only asks for confirmation.
		mainActivity.logOut();
	}

	private static void cancelLogout(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
