/*
 * Shows an event's launcher tiles as a swipeable grid. The screen height left after the toolbar
 * and any ad banner decides how many rows fit, and each page holds that many rows times three
 * tiles. On every resume, showLaunchers reloads the launchers rows for the type and typeid
 * arguments and drops those that LauncherUtil says have no fragment. It then either opens the
 * single remaining one and closes, or builds a ViewPagerAdapter whose pages each get a
 * TCLauncherAdapter filled by fillLauncher. A local broadcast refreshes the badge of a matching
 * tile, and onActivityResult finishes tile logins and passes a 415 result upward.
 */
package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.EventRootFragment;
import com.melvovio.app.modules.checkin.util.SelfCheckinUtil;
import com.melvovio.app.utils.AdHelper;
import com.melvovio.app.utils.ApplicationUtil;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.MixpanelHandler;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.PathHelper;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCLauncherItem;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GridLauncherFragment extends EventRootFragment {
	
	private ViewPagerAdapter vpadapter;
	private ViewPager vpager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private String type;
	private String typeid;
	
	private final int SETTINGS = 416;
	
	/**
	 * Rows per page, recomputed in onCreateView; the page count and fillLauncher's slices both use
	 * numRows * 3 tiles per page.
	 */
	private int numRows = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.viewpager, container, false);
		
		// The database is opened before the ad count query below and the launcher queries that
		// follow.
		DB.openDataBase(getActivity());
		
		int windowheight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		
		// reserve room for the ad banner
		if(DB.getSize("ad", "eventid", Event.getInstance().getId()) > 0)
			windowheight -= Converter.convertDpToPixel(56, getActivity());

		int toolbarheight = 0;
		
		TypedValue tv = new TypedValue();
        // Toolbar height comes from the theme's actionBarSize, with 48 dp used when that resolves
        // to nothing or zero.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            toolbarheight = TypedValue.complexToDimensionPixelSize(tv.data,getActivity().getResources().getDisplayMetrics());
        }
        
        if(toolbarheight == 0){
        	toolbarheight = Converter.convertDpToPixel(48, getActivity());
        }
		
		windowheight -= toolbarheight;
		
		int celheight = (int) Converter.convertDpToPixel(120, getActivity());
		
		// count how many rows of cells fit on the screen
		numRows = 0;
		// A row counts only if strictly more than one cell height is left. For example, 1000 px
		// with 240 px cells gives 3 rows and 40 px unused. Space no taller than one cell still
		// gives 1 row.
		while (windowheight > celheight) {
			windowheight-= celheight;
			numRows++;
		}
		// Keeps the tiles per page above zero, which the page count division and the slicing in
		// fillLauncher depend on.
		if (numRows < 1)
			numRows = 1;

		// Outside a BaseLauncher, a linktomodule argument opens that module straight away if
		// PathHelper resolves it; this reads getArguments(), so arguments must be set.
		if (!(getActivity() instanceof BaseLauncher)) {
			if (getArguments().containsKey("linktomodule")) {
				String linktomodule = getArguments().getString("linktomodule");
				Navigation.NavigationObject navObj = PathHelper.getNavigationObject(getActivity(), linktomodule);
				if (navObj!=null)
					Navigation.open(getActivity(), navObj.intent, navObj.clazz, navObj.title);
			}
		}
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so page views are tracked and the pager, its listener, markers and
		// badges are rebuilt each time.
		MixpanelHandler.INSTANCE.trackPageView("event", Event.getInstance().getId());
		AdHelper.showAds(this, "");
		showLaunchers();
	}


	/**
	 * Registered in onCreate for the package's ACTION_UPDATE_LAUNCHER local broadcast and
	 * unregistered in onDestroy; the MODULE_TYPE_ID extra picks the tile to refresh.
	 */
	private BroadcastReceiver messagesLoaded = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateLauncher(intent.getStringExtra("MODULE_TYPE_ID"));
		}
	};
	
	/**
	 * Update a launcher item if there are new messages for it.
	 * @param moduleId The callback module id, can be null.
	 */
	private void updateLauncher(String moduleId) {
		if(vpadapter != null) {
			// Locks on the adapter instance that is current at the time; a later showLaunchers
			// swaps in a new one.
			synchronized (vpadapter) {
				// Only module type ids 101, 65 and 91 are handled; null, empty or other ids do
				// nothing.
				if (!StringUtil.isNullOREmpty(moduleId) && ("101".equals(moduleId) 
						|| "65".equals(moduleId)
						|| "91".equals(moduleId))) {
					if (!vpadapter.getAdapters().isEmpty()) {
						Collection<TCLauncherAdapter> adapters = vpadapter.getAdapters().values();
						if(adapters != null) {
							// Pages not yet instantiated have no adapter in the map and get fresh
							// badges when fillLauncher builds them.
							for (TCLauncherAdapter adapter : adapters) {
								boolean isLauncherFound = false;
								int size = adapter.getCount();
								if (size > 0) {
									for (int i = 0; i < size; i++) {
										TCLauncherItem object = adapter.getItem(i);
										if(moduleId.equals(object.getModuleTypeId())) {
											String badge = LauncherUtil.getLauncherBadge(getContext(), object.getModuleTypeId());
											object.setBadge(badge);
											isLauncherFound = true;
											break;
										}
									}
								}

								// The search stops at the first adapter holding a match, so only
								// the first tile with that module type id gets a new badge.
								if(isLauncherFound) {
                                    adapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void showLaunchers() {
		FragmentActivity activity = getActivity();
		if(activity == null)
			return;
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final View v = getView();
				
				Bundle arguments = getArguments();
		    	// These fields also feed the options menu and the settings intent, so they stay
		    	// null until this runs.
		    	type = arguments.getString("type");
		    	typeid = arguments.getString("typeid");
				
				if(v != null) {
					
					//Background
					final ImageView bg = (ImageView) v.findViewById(R.id.bg);
					
					// With no background image URL, the launcher background colour is used;
					// otherwise the image is loaded asynchronously.
					if(LO.getLoUrl("launcherBackground") == null) {
						bg.setBackgroundColor(LO.getLo("launcherBackgroundColor"));
					} else {
						FastImageLoader fil = new FastImageLoader(getActivity());
						fil.getBitmap(LO.getLoUrl("launcherBackground"), new FastImageLoader.LoadBitmapListener() {
							
							@Override
							public void bitmapLoaded(Bitmap bitmap) {
								// The view is looked up again because the bitmap may arrive after
								// the fragment's view is gone.
								View v = getView();
								if(v != null) {
									ImageView bg = (ImageView) v.findViewById(R.id.bg);
									if(bg != null)
										bg.setImageBitmap(bitmap);
								}
							}
						},getActivity());
					}
				}


				
				//Datawork
				
				double numlaunchers = DB.getSize("launchers", type, typeid);
                List<TCObject> list = DB.getListFromDb("launchers", type, typeid, "order_value +0 DESC, id");

                for(TCObject item: list) {
                    if(!LauncherUtil.hasFragment(item)) {
                        numlaunchers--;
                    }
                }

				// With exactly one usable launcher, that launcher is opened directly and this
				// fragment finishes instead of showing a grid.
				if(numlaunchers == 1){
                    for(TCObject item: list) {
                        if(LauncherUtil.hasFragment(item)) {
                            LauncherUtil.open(getActivity(), item.get("id"));
                        }
                    }
					Navigation.finish(GridLauncherFragment.this);
					
					
				}else{
                    //Datawork
                    double pages = numlaunchers / (numRows * 3);
                    long rest = Long.parseLong((""+pages).split("\\.")[1]);
                    pages = (int) pages;
                    pages = rest > 0 ? ++pages : pages;

                    if(v != null){
                        v.findViewById(R.id.header).setVisibility(View.GONE);
                        vpadapter = new ViewPagerAdapter((int) pages, getActivity(), type, typeid);

                        vpager = (ViewPager) v.findViewById(R.id.viewerpager);

                        // The old listener is removed first because this runs on every resume;
                        // otherwise listeners would pile up on the same pager.
                        if(pageChangeListener != null)
                            vpager.removeOnPageChangeListener(pageChangeListener);
                        vpager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageSelected(int position) {
                                // Marks the selected page's dot active and every other dot
                                // inactive.
                                View v = getView();
                                if(v != null) {
                                    LinearLayout markers = (LinearLayout) v.findViewById(R.id.linearlayout);

                                    int len = markers.getChildCount();

                                    for (int i = 0; i < len; i++) {
                                        ImageView iv = (ImageView) markers.getChildAt(i);
                                        iv.setBackgroundDrawable(getResources().getDrawable((i == position) ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));

                                    }
                                }

                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                            @Override
                            public void onPageScrollStateChanged(int state) {}
                        });

                        vpager.setAdapter(vpadapter);

                        LinearLayout markers = (LinearLayout) v.findViewById(R.id.linearlayout);
                        // Dots are cleared and recreated each time, and added only when there is
                        // more than one page; the first dot starts active to match page 0.
                        markers.removeAllViews();
                        if(pages > 1){
                            UI.getColorOverlay(getActivity(), R.drawable.viewpager_marker_active, LO.getLo("launcherTextColor"));
                            UI.getColorOverlay(getActivity(), R.drawable.viewpager_marker_inactive, LO.getLo("launcherTextColor"));

                            for (int i = 0; i < pages; i++) {
                                ImageView iv = new ImageView(getActivity());
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.leftMargin = 4;
                                lp.rightMargin = 4;
                                iv.setLayoutParams(lp);
                                iv.setBackgroundDrawable(getResources().getDrawable((i == 0) ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
                                markers.addView(iv);
                            }
                        }
                    }
                }

			}
		});
    }
	
	/**
	 * Adapter for one page's tiles. Every item reports itself disabled, so the grid does no item
	 * selection, and taps go through the listener each cell sets in getView.
	 */
	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem>{

		Context context;
		FastImageLoader fil;
		
		public TCLauncherAdapter(Context context, List<TCLauncherItem> launchers) {
			super(context, 0, launchers);
			this.context = context;
			fil = new FastImageLoader(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final TCLauncherItem t = getItem(position);
			
			// Cells are recycled, so every field below is set again for each position, including
			// hiding a stale badge.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.cell_launcher, parent, false);
			}
			
			// A missing or empty icon URL shows the bundled icon drawable instead.
			if(t.getIconurl() != null && !t.getIconurl().isEmpty()) {
				fil.DisplayImage(t.getIconurl(), (ImageView) convertView.findViewById(android.support.v4.R.id.icon));
			} else {
				((ImageView) convertView.findViewById(android.support.v4.R.id.icon)).setImageResource(R.drawable.icon);
			}

			TextView noticountTv = (TextView) convertView.findViewById(R.id.number);
			String badgeText = t.getBadge();
			if(badgeText != null) {
				noticountTv.setText(badgeText);
				noticountTv.setVisibility(View.VISIBLE);
			} else {
				noticountTv.setVisibility(View.GONE);
			}
			
			TextView tv = (TextView) convertView.findViewById(android.support.v4.R.id.text);
			tv.setText(t.getText());
			tv.setTextColor(LO.getLo("launcherTextColor"));
			
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    try {
                        // When UserModule.doLogin returns true, the tile goes through
                        // UserModule.login with this fragment; otherwise it opens at once. Any
                        // exception is printed and the tap is dropped.
                        if(UserModule.doLogin(getActivity(), t.getId())) {
                            UserModule.login(getActivity(), GridLauncherFragment.this, t.getId(), t.getText());
                        } else {
                            LauncherUtil.open(getActivity(), t.getId());
                        }
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			return convertView;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
	
	
	/**
	 * Serves a fixed number of pages; each page's view is also its key object and holds a grid
	 * filled for that page index.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private int pages;
		private Context context;
		String type;
		String typeid;
        private TCLauncherAdapter adapter;
        /**
         * Maps each page index to that page's adapter and is read by updateLauncher.
         * Re-instantiating a page replaces its entry, and destroyItem leaves entries in place.
         */
        private HashMap<Integer, TCLauncherAdapter> adapters = new HashMap<Integer, GridLauncherFragment.TCLauncherAdapter>();

		public ViewPagerAdapter(int pages, Context context, String type, String typeid) {
			this.pages = pages;
			this.context = context;
			this.type = type;
			this.typeid = typeid;
		}

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ViewPager viewPager = ((ViewPager) collection);
			
			View view = LayoutInflater.from(context).inflate(R.layout.tclauncher, viewPager, false);
			
			List<TCLauncherItem> launchers = fillLauncher(position, type, typeid);
			
			adapter = new TCLauncherAdapter(context, launchers);
            adapters.put(position, adapter);
			
			GridView grid = (GridView) view.findViewById(R.id.grid);
			grid.setAdapter(adapter);
			
			((ViewPager) collection).addView(view);

			return view;
		}

        public HashMap<Integer, TCLauncherAdapter> getAdapters() {
            return adapters;
        }

        @Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = (ViewPager) collection;
			View view = (View) object;
			viewPager.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			View objectView = (View) object;
			return view == objectView;
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
	}
	
	/**
	 * Returns one page of tiles from the same query as showLaunchers, minus rows without a
	 * fragment, taking positions page * n up to but excluding (page + 1) * n, where n = numRows *
	 * 3. With 3 rows, page 1 covers positions 9 to 17, and a short last page stops at the list
	 * end.
	 */
	private List<TCLauncherItem> fillLauncher(int page, String type, String typeid) {
    	List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();
        List<TCObject> list = DB.getListFromDb("launchers", type, typeid, "order_value +0 DESC, id");

        List<TCObject> toRemove = new ArrayList<TCObject>();

        for(TCObject item: list) {
            if(!LauncherUtil.hasFragment(item)) {
                toRemove.add(item);
            }
        }

        // Rejected rows are collected first and removed after the scan, so the list is not changed
        // while it is being iterated.
        for(TCObject remove: toRemove) {
            list.remove(remove);
        }

        for(int i = page * (numRows * 3); i < list.size() && i < (page + 1) * (numRows * 3) ; i ++){
            TCObject tco = list.get(i);
			
			// Each tile's badge is read fresh from LauncherUtil for its module type id whenever
			// the page is built.
			String badge = LauncherUtil.getLauncherBadge(getContext(), tco.get("moduletypeid"));
        	tabs.add(new TCLauncherItem(tco.get("id"), tco.get("title"), tco.get("icon"), badge, tco.get("moduletypeid")));
			
        }
        return tabs;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// The receiver lives from onCreate to onDestroy, not just while a pager is shown;
		// updateLauncher skips broadcasts only while vpadapter is still null.
		ApplicationUtil.registerLocalBroadCastReceiver(getContext(),
                getContext().getPackageName()+ "ACTION_UPDATE_LAUNCHER", messagesLoaded);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ApplicationUtil.unregisterLocalBroadCastReceiver(getContext(), messagesLoaded);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Self check-in items come first, then the settings item under id SETTINGS; typeid is
		// whatever showLaunchers last set.
		SelfCheckinUtil.onCreateOptionsMenu(menu, inflater, typeid, null, getActivity());
		menu.add(0, SETTINGS, 0, Localization.getStringByName(getActivity(), "settings_title_page", R.string.settings));
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == SETTINGS) {
			Intent intent = new Intent();
			intent.putExtra("eventid", typeid);
			Navigation.open(getActivity(), intent, Navigation.SETTINGS, Localization.getStringByName(getActivity(), "settings_title_page", R.string.settings));
			return true;
		}

        // Other items go to SelfCheckinUtil before the default handling, whose result is returned.
        SelfCheckinUtil.onOptionsItemSelected(item, typeid, null, getActivity());

        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login asked for by a tile opens that tile's module once it succeeds.
		if (requestCode == UserModule.LOGIN_FOR_LAUNCHER && resultCode == Activity.RESULT_OK && data != null)
			LauncherUtil.open(getActivity(), data.getStringExtra("launcherid"));
		// A 415 result that carries data is left alone here.
		if (resultCode == 415) {
			if (data == null) {
				// pass the result on with the event id and close
				Intent finishIntent = new Intent();
				finishIntent.putExtra("eventid", typeid);
				getActivity().setResult(415, finishIntent);
				getActivity().finish();
			}
		}
	}
}
