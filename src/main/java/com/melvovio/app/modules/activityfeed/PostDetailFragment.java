/*
 * Shows one activity-feed post in detail and lets a logged-in user like or share it. onCreateView
 * reads the post, its event's launcher and the feed settings from the local DB, fills a header
 * view with author, time, text, image and counters, and wraps it in an ActivityFeedView that is
 * kept in afv and reused on later calls. Clicks go through onClick, which sends logged-out users
 * to login first; like() changes the shared post object and counters only after the request
 * succeeds, and share() attaches a copy of the cached image when the post is a picture. A login
 * result of 415 is passed to the host activity with a link back to this post.
 */
package com.melvovio.app.modules.activityfeed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.activityfeed.util.ActivityFeedRequest;
import com.melvovio.app.modules.activityfeed.view.ActivityFeedView;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AdHelper;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Dateparser;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.MixpanelHandler;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PostDetailFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Holds the whole built view; once it is non-null, later onCreateView calls skip the DB reads
	 * and header building.
	 */
	private ActivityFeedView afv;
	private TextView likesTxt;
	private ImageView likes;
	/**
	 * These defaults are overwritten from the activity feed settings in onCreateView before any
	 * view uses them.
	 */
	private boolean likesActive = true;
	private boolean commentsActive = true;
	private boolean shareEnabled = false;
	/**
	 * Shared between like() and its callbacks so either outcome can dismiss the dialog that like()
	 * showed.
	 */
	private ProgressDialog dialog;
	private String eventid;
	private String postid;
	/**
	 * Read only in onActivityResult to build the link back to this post.
	 */
	private String launcherid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// On reuse, afv is detached from its old parent because Android refuses to add a view that
		// already has a parent.
		if(afv == null){
			eventid = getArguments().getString("eventid");
			
			shareEnabled = getArguments().getBoolean("shareEnabled", false);
			
			postid = getArguments().getString("parentpostid");
			
			// The launcher of module type 94 for this event; the same "94" appears in the ad path
			// below.
			launcherid = DB.getFirstObject("launchers", "moduletypeid == '94' AND eventid", eventid).get("id");
	
			// onClick, like() and share() all read this field, so it must be loaded here before
			// any click can arrive.
			post = DB.getFirstObject("posts", "postid", postid);
			
			TCObject activitysettings = DB.getFirstObject("activityfeedsettings", "eventid", eventid);
			// A missing key defaults to "0", so likes stay enabled; any other stored value
			// disables them.
			if(activitysettings.get("disable_likes", "0").equals("0")){
				likesActive = true;
			}else{
				likesActive = false;
			}
			if(activitysettings.get("disable_comments", "0").equals("0")){
				commentsActive = true;
			}else{
				commentsActive = false;
			}
			
			
			View headerview = inflater.inflate(R.layout.cell_feed_header, null, false);
			
			ImageView image = (ImageView) headerview.findViewById(R.id.image);
			TextView initial = (TextView) headerview.findViewById(R.id.initial);
			ImageView icon = (ImageView) headerview.findViewById(R.id.icon);
			TextView name = (TextView) headerview.findViewById(R.id.name);
			TextView time = (TextView) headerview.findViewById(R.id.time);
			TextView text = (TextView) headerview.findViewById(R.id.text);
			
			likesTxt = (TextView) headerview.findViewById(R.id.likesTxt);
			likes = (ImageView) headerview.findViewById(R.id.likes);
			TextView commentsTxt = (TextView) headerview.findViewById(R.id.commentsTxt);
			ImageView comments = (ImageView) headerview.findViewById(R.id.comments);
			View shareView = headerview.findViewById(R.id.ll_share);
			ImageView share = (ImageView) headerview.findViewById(R.id.share);
			
			if(!likesActive){
				likesTxt.setVisibility(View.GONE);
				likes.setVisibility(View.GONE);
			}
			if(!commentsActive){
				commentsTxt.setVisibility(View.GONE);
				comments.setVisibility(View.GONE);
			}
			
			// Picture posts show the full image: FIT_CENTER together with a height cap of
			// Integer.MAX_VALUE lets the image keep its own proportions.
			if(post.get("type").equals("picture")){
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setMaxHeight(Integer.MAX_VALUE);
				image.setVisibility(View.VISIBLE);
				
				FastImageLoader imageLoader = new FastImageLoader(getActivity());
				imageLoader.DisplayImage(post.get("url"), image);
			}else{
				image.setVisibility(View.GONE);
			}
			
			// The string "null" stands for both a missing key and a stored literal "null".
			String imageurl = post.get("imageurl", "null");
			
			if(imageurl.equals("null")){
				icon.setVisibility(View.GONE);
				// The initial uses the same fallback order as the name shown below: first name
				// plus name, then username, then the localized anonymous label.
				if(!post.get("firstname", "null").equals("null")){
					initial.setText(Converter.getInitial((post.get("firstname") + " " + post.get("name")).toUpperCase(Locale.getDefault())));
				}else if(!post.get("username", "null").equals("null")){
					initial.setText(Converter.getInitial((post.get("username").toUpperCase(Locale.getDefault()))));
				}else{
					initial.setText(Converter.getInitial(Localization.getStringByName(getActivity(), "activityfeed_label_anonymous", R.string.Anonymous).toUpperCase(Locale.getDefault())));
				}
			}else{
				initial.setVisibility(View.GONE);

				FastImageLoader imageLoader = new FastImageLoader(getActivity());
				imageLoader.DisplayImage(imageurl, icon);
			}
			
			// Timestamps are stored in GMT as "yyyy-MM-dd HH:mm:ss"; if parsing fails, date keeps
			// the current time, so the post reads as just created.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			Date date = new Date();
			try {
				date = dateFormat.parse(post.get("timestampcreated"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(!post.get("firstname", "null").equals("null")){
				name.setText(post.get("firstname") + " " + post.get("name"));
			}else if(!post.get("username", "null").equals("null")){
				name.setText(post.get("username"));
			}else{
				name.setText(Localization.getStringByName(getActivity(), "activityfeed_label_anonymous", R.string.Anonymous));
			}
			time.setText(Dateparser.getTimeAgo_DEPRECATED(date.getTime(), getActivity()));
			text.setText(post.get("text"));
			
			likesTxt.setText(post.get("numberoflikes", "0"));
			likesTxt.setTextColor(LO.getLo("seperatorBackgroundColor"));
			// A stored liked value of "1" selects the filled icon; both icons are tinted with the
			// separator colour.
			likes.setImageDrawable(UI.getColorOverlay(getActivity(), (post.get("liked","0").equals("1"))?R.drawable.liked:R.drawable.likes, LO.getLo("seperatorBackgroundColor")));
			commentsTxt.setText(post.get("numberofcomments", "0"));
			commentsTxt.setTextColor(LO.getLo("seperatorBackgroundColor"));
			comments.setImageDrawable(UI.getColorOverlay(getActivity(), R.drawable.comments, LO.getLo("seperatorBackgroundColor")));
			// When sharing is off, both the container and the icon are hidden, and share gets no
			// listener, so it can never reach share().
			if(shareEnabled){
				shareView.setVisibility(View.VISIBLE);
				share.setImageDrawable(UI.getColorOverlay(getActivity(), R.drawable.icon_share_big, LO.getLo("seperatorBackgroundColor")));
				share.setOnClickListener(this);
			}else{
				shareView.setVisibility(View.GONE);
				share.setVisibility(View.GONE);
			}
			
			// Only the like and share icons get this listener; the comments icon stays passive
			// here.
			likes.setOnClickListener(this);
			
			UI.setFont((ViewGroup) headerview);
			
			afv = new ActivityFeedView(getActivity(), eventid, null, postid, headerview);
		}else{
			if(afv.getParent()!=null){
				((ViewGroup) afv.getParent()).removeView(afv);
			}
		}
		// Runs on every onCreateView, including when the cached view is reused.
		AdHelper.showAds(this, AdHelper.buildPath("94", "detail", postid));
		return afv;
	}
	
	private void doLogin() {
		Intent i = Login.getLoginIntent(getActivity());
		i.putExtra("homebutton", true);
		i.putExtra("restart", true);
		// Request code 0 is never checked; onActivityResult only looks at resultCode.
		startActivityForResult(i, 0);
	}
	
	private TCObject post;
	@Override
	public void onClick(View v) {
		// Every action needs a logged-in user; the tap is dropped, and the login result comes back
		// through onActivityResult.
		if( !UserModule.isLoggedIn(getActivity()) ){
			doLogin();
			return;
		}
        switch(v.getId()){
        case R.id.likes:
        	like();
        	break;
        case R.id.share:
        	share();
        	break;
        }
	}

	private void like() {
		// The dialog cannot be cancelled, so the user cannot tap like again until a callback
		// dismisses it.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(Localization.getStringByName(getActivity(), "general_alert_message_loading", com.paging.listview.R.string.loading));
		dialog.setCancelable(false);
		dialog.show();
		
		ActivityFeedRequest.like(getActivity(), new ActivityFeedRequest.ActivityFeedListener() {
			@Override
			public void onSucces() {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				
				// Flips liked first and then moves the counter toward the new state: liked "0"
				// with numberoflikes "4" becomes liked "1" with "5", and an addlike event is
				// tracked.
				post.vars.put("liked", (post.get("liked", "0").equals("1")?"0":"1"));
				
				int number = Integer.parseInt(post.get("numberoflikes", "0"));
				if(post.get("liked", "0").equals("1")){
					number++;
					MixpanelHandler.INSTANCE.trackAction("addlike", "post", postid);
				}else{
					number--;
					MixpanelHandler.INSTANCE.trackAction("removelike", "post", postid);
				}
				
				post.vars.put("numberoflikes", number + "");
				
				likesTxt.setText(post.get("numberoflikes", "0"));
				likes.setImageDrawable(UI.getColorOverlay(getActivity(), (post.get("liked","0").equals("1"))?R.drawable.liked:R.drawable.likes, LO.getLo("seperatorBackgroundColor")));
			}

			@Override
			public void onFail() {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(getActivity(), Localization.getStringByName(
						getActivity(), "general_alert_message_something_wrong",
						R.string.somethingwrong), Toast.LENGTH_SHORT).show();
			}
		}, post.get("eventid"), post.get("postid"), !post.get("liked","0").equals("1"));
	}
	
	private void share(){
    	Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        if(post.get("type").equals("picture")){
        	
        	FastImageLoader imageLoader = new FastImageLoader(getActivity());
        	String url = post.get("url");
        	File path = new File(Environment.getExternalStorageDirectory(), "Melvovio" );
        	path.mkdirs();
            // The file name comes from the URL's hash, so sharing the same URL again overwrites
            // the same file; the hash can be negative, which gives a name like "-123".
            String filename = String.valueOf(url.hashCode());
            File nf = new File(path, filename);
            
            // Reads from FastImageLoader's cached file for this URL; if that file is not there,
            // the stream throws and the share falls back to text only.
            File of = new File(imageLoader.getPath(url));
            InputStream in = null;
            OutputStream out = null;
            try {
				in = new FileInputStream(of);
		        out = new FileOutputStream(nf);
		        
		        byte[] buf = new byte[1024];
		        int len;
		        while ((len = in.read(buf)) != -1){
		            out.write(buf, 0, len);
		        }
		        in.close();
		        out.close();
		        
        		intent.setType("image/*");
        		Uri uri;
			    if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
			        uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", nf);
			    } else {
			        uri = Uri.fromFile(nf);
			    }
        		// setFlags replaces the flags set earlier, so only the read grant remains on the
        		// intent.
        		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes again in case the copy threw before the explicit closes; closing an
				// already closed stream is harmless here.
				try { if (in != null) in.close(); } catch (Exception ignored) { }
				try { if (out != null) out.close(); } catch (Exception ignored) { }
			}
        }
    	// The post text is attached in both cases, so a picture share carries the caption too.
    	intent.putExtra(Intent.EXTRA_TEXT, post.get("text"));
    	
    	startActivity(intent);
    	MixpanelHandler.INSTANCE.trackAction("sharepost", "post", postid);
    }

	@Override
	public void onResume() {
		super.onResume();
		// afv was set in onCreateView, which runs before onResume, so it is non-null here.
		afv.onResume();
		MixpanelHandler.INSTANCE.trackPageView("post", postid);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For result 415, the incoming data is forwarded, or a new Intent if there is none, with
		// eventid and a link like "/launcherId:<id>/detailId:<postid>" added; the activity then
		// finishes so its caller can reopen this post.
		if( resultCode==415 ){
			Intent r = data;
			if( r==null )
				r = new Intent();

			r.putExtra("eventid", eventid);
			r.putExtra("linktomodule", "/launcherId:" + launcherid + "/detailId:" + postid);
			
			getActivity().setResult(415, r);
			getActivity().finish();
		}
	}
}
