/*
 * Shows one contest's details. The caller passes the Contest as the "event" extra. onCreate builds
 * the views and starts an AsyncRequestExecutor for an EventDetailsRequest, with this activity as
 * its listener. onRequestComplete then either fills the screen through setupUI or shows the error
 * and leaves. onDestroy interrupts the executor, and a failure caused by InterruptedIOException is
 * ignored so that a closing screen shows no toast. The event frame only becomes visible once
 * details arrive.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.FontViewFinder;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.EventDetailsRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.api.models.ContestDetails;
import com.dorrador.tracknblog.db.models.Contest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InterruptedIOException;

public class EventDetailsActivity extends BaseActivity
{

	private Contest event;
	private RelativeLayout eventFrame;

	private TextView eventName;
	private TextView eventDate;
	private TextView eventPlace;
	private ImageView eventHeaderImage;
	private TextView eventInfo;

	private AsyncRequestExecutor networkExecutor;

	public static Intent getStartIntent(Context context, Contest event)
	{
		Intent result = new Intent(context, EventDetailsActivity.class);
		result.putExtra("event", event);
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Context context = this;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.activity_event_details, null);
		setContentView(view);

		// Must come before the request starts, because the overridden setActionBar sets the back
		// button that error handling and the user rely on.
		setActionBar();

		TextView calendar = (TextView) view.findViewById(R.id.ico_calendar);
		TextView location = (TextView) FontViewFinder.findViewWithFont(calendar, view, R.id.ico_location);
		eventFrame = (RelativeLayout) FontViewFinder.findViewWithFont(location, view, R.id.event_frame);

		eventName = (TextView) view.findViewById(R.id.event_name);
		eventDate = (TextView) view.findViewById(R.id.event_date);
		eventPlace = (TextView) view.findViewById(R.id.event_place);
		eventHeaderImage = (ImageView) view.findViewById(R.id.event_header_image);
		eventInfo = (TextView) view.findViewById(R.id.event_info);

		// The extra must be present, since getContestId is called on it right away.
		event = (Contest) getIntent().getSerializableExtra("event");

		if (networkExecutor != null)
		{
			networkExecutor.interrupt();
		}
		EventDetailsRequest request = new EventDetailsRequest(event.getContestId());
		networkExecutor = new AsyncRequestExecutor(EventDetailsActivity.this, request);
		networkExecutor.start();
	}

	@Override
	public void onDestroy()
	{
		if (networkExecutor != null)
		{
			networkExecutor.interrupt();
		}
		// Clearing the reference after the interrupt keeps a destroyed activity from holding the
		// executor.
		networkExecutor = null;
		super.onDestroy();
	}

	@Override
	public void setActionBar()
	{
		super.setActionBar();
		// Replaces the settings glyph set by the base class with a "previous" glyph. btn_back must
		// exist in the default action bar layout, or the listener line fails.
		btnLeft.setText(R.string.font_menu_prev);
		btnBack.setOnClickListener(v -> handleBackClick(v));
	}

	private void setupUI(ContestDetails details)
	{
		eventFrame.setVisibility(View.VISIBLE);
		eventName.setText(event.getTitle());
		eventPlace.setText(event.getCountry().getName());
		eventDate.setText(event.getPeriod());

		// With no flying-site photos the suffix is empty, and that empty suffix is still passed to
		// UrlResolver.getImageUrl.
		String imageUriSuffix =
				!details.getFlyingSitePhotos().isEmpty()
						? details.getFlyingSitePhotos().get(0).getImage() : "";
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(UrlResolver.getImageUrl(imageUriSuffix), eventHeaderImage);

		String infoString = details.getInfo();
		// Html.fromHtml treats plain newlines as whitespace, so they are turned into line breaks
		// first: "A\nB" becomes "A<br>B" and shows on two lines.
		String replacedInfoString = infoString.replace("\n", "<br>");
		eventInfo.setText(Html.fromHtml(replacedInfoString));
	}

	@Override
	public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result)
	{
		if (request instanceof EventDetailsRequest)
		{
			if (result.getResultCode() == ServerRequest.SUCCESS)
			{
				setupUI((ContestDetails) result.getResult());
			}
			else
			{
				// Only errors whose cause is InterruptedIOException return quietly. Any other
				// failure shows its error text and leaves the screen.
				if (result.getError() != null
						&& (result.getError().getCause() instanceof InterruptedIOException))
				{
					return;
				}
				Toast.makeText(this, result.getErrorText(), Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}
	}

	void handleBackClick(View v)
	{
		onBackPressed();
	}

}
