/*
 * Builds a "discover" screen: a pull-to-refresh article list under a header that holds a category
 * grid and a recommendation grid, all filled from one XML response. onCreateView builds the view
 * tree once and asks the list to refresh each time the view is handed out. The list's refresh
 * callback calls loadFindData, which checks the network and posts the request. On success it walks
 * the XML with a pull parser, sorting TypeItem, ArticleItem and BItem tags into three lists that
 * go to the three adapters. Each response callback checks isAdded() before touching views, and
 * dataLoaded records that the last request has come back.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gongju.dkjsq.R;
import com.ralbemex.adapter.ArticleListAdapter;
import com.ralbemex.adapter.ClassGridAdapter;
import com.ralbemex.adapter.RecommendGridAdapter;
import com.ralbemex.data.QuickItemData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.XListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FragmentFind extends Fragment implements XListView.RefreshListener {

	private View rootView;
	private XListView listView;
	private View headerView;
	private InnerGridView recommendGrid;
	private InnerGridView classGrid;
	private ArticleListAdapter articleAdapter;
	private RecommendGridAdapter recommendAdapter;
	private ClassGridAdapter classAdapter;
	private View recommendContainer;
	
	/**
	 * These three lists are emptied and refilled on each successful response; the same list
	 * objects are passed to the adapters through setData.
	 */
	private ArrayList<QuickItemData> typeItems;
	private ArrayList<QuickItemData> articleItems;
	private ArrayList<QuickItemData> bannerItems;
	/**
	 * Set false when a refresh starts and true in each of the three response callbacks; it stays
	 * false if the network check stops the request.
	 */
	private boolean dataLoaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are made here rather than with the views, so they exist before any response
		// arrives.
		typeItems = new ArrayList<QuickItemData>();
		articleItems = new ArrayList<QuickItemData>();
		bannerItems = new ArrayList<QuickItemData>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated and set up once and kept, so coming back to this fragment
		// reuses the same view tree, header and adapters.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_find, null);
			initViews(rootView, inflater);
		}
		
		// A kept rootView can still be attached to the container from an earlier onCreateView;
		// Android refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
	    if(parent != null ){  
	    	parent.removeView(rootView);
	    }
		
		// Any refresh left running is ended before a new one is started, so each pass through
		// onCreateView attempts a reload.
		listView.stopRefresh();
		listView.autoRefresh();
		return rootView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again after a request has come back, a refresh indicator
		// still running on the list is stopped.
		if(!hidden && dataLoaded){
			if(listView != null){
				listView.stopRefresh();
			}
		}
	}

	private void initViews(View view, LayoutInflater inflater){
		
		View back = view.findViewById(R.id.header_back);
		back.setVisibility(View.GONE);
		
		TextView title = (TextView) view.findViewById(R.id.header_title);
		title.setText("发现");
		
		listView = (XListView) view.findViewById(R.id.find_list);
		
		headerView = inflater.inflate(R.layout.find_header, null);
		// The header stays hidden until the first successful response makes it visible.
		headerView.setVisibility(View.GONE);
		
		recommendContainer = headerView.findViewById(R.id.find_recommend_main);
		recommendGrid = (InnerGridView) headerView.findViewById(R.id.find_recommend_gridview);
		recommendAdapter = new RecommendGridAdapter(getActivity());
		recommendGrid.setAdapter(recommendAdapter);
		
		classGrid = (InnerGridView) headerView.findViewById(R.id.find_class_gridview);
		classAdapter = new ClassGridAdapter(getActivity());
		classGrid.setAdapter(classAdapter);
		
		listView.addHeaderView(headerView);
		articleAdapter = new ArticleListAdapter(getActivity());
		listView.setAdapter(articleAdapter);
		// With this fragment as the list's listener, a refresh on the list lands in onRefresh.
		listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		dataLoaded = false;
		loadFindData();
	}

	private void loadFindData(){
		// Nothing is requested while the fragment is detached, since getActivity() would then give
		// no context.
		if(isAdded()){
			// With no network the refresh indicator is stopped and no request is made.
			if(!AppUtils.isNetworkAvailable(getActivity())){
				Toast.makeText(getActivity(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
				return;
			}
			String url = UserSession.getInstance(getActivity()).getFindUrl();
			HashMap<String, String> params = com.ralbemex.net.CommonParams.build(getActivity());
			params.put("bversion", "1");
			new RequestBuilder.Builder().url(url).params(params).execute(new ResponseCallback<XmlHelperData>(){
	
				@Override
				public void onFailure(Request request, Exception e) {
					// A response can arrive after the fragment has left its activity; the
					// isAdded() check keeps views and toasts from being used then.
					if(isAdded()){
						dataLoaded = true;
						listView.stopRefresh();
						Toast.makeText(getActivity(), R.string.friendly_error_toast,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(XmlHelperData result) {
					if(isAdded()){
						headerView.setVisibility(View.VISIBLE);
						dataLoaded = true;
						listView.stopRefresh();
						// Clearing first makes each refresh replace the previous content rather
						// than append to it.
						typeItems.clear();
						articleItems.clear();
						bannerItems.clear();
						XmlPullParser parser = result.getParser();
						try {
							int type = parser.getEventType();
							// Only START_TAG events with one of the three names produce an item;
							// every other event is stepped over. getAttributeValue gives null for
							// an attribute the tag lacks, so such fields stay null.
							while(type != XmlPullParser.END_DOCUMENT){
								
								if(type == XmlPullParser.START_TAG){
									String tagName = parser.getName();
									if("TypeItem".equals(tagName)){
										QuickItemData itemData = new QuickItemData();
										itemData.setTitle(parser.getAttributeValue(null, "typename"));
										itemData.setPic(parser.getAttributeValue(null, "typelogo"));
										itemData.setTarget(parser.getAttributeValue(null, "typeid"));
										
										typeItems.add(itemData);
									} else if("ArticleItem".equals(tagName)){
										QuickItemData itemData = new QuickItemData();
										itemData.setTitle(parser.getAttributeValue(null, "articletitle"));
										itemData.setSubTitle(parser.getAttributeValue(null, "articlesubtitle"));
										itemData.setPic(parser.getAttributeValue(null, "articlepic"));
										itemData.setTarget(parser.getAttributeValue(null, "artitleurl"));
										
										articleItems.add(itemData);
									}
									else if("BItem".equals(tagName)){
										QuickItemData itemData = new QuickItemData();
										itemData.setTitle(parser.getAttributeValue(null, "bitemtitle"));
										itemData.setPic(parser.getAttributeValue(null, "bitempic"));
										itemData.setTarget(parser.getAttributeValue(null, "bitemtarget"));
										
										bannerItems.add(itemData);
									}
								}
								// Advancing and then reading the event type makes the loop test
								// the new event, ending at END_DOCUMENT.
								parser.next();
								type = parser.getEventType();
							}
							
							classAdapter.setData(typeItems);
							classAdapter.notifyDataSetChanged();
							
							articleAdapter.setData(articleItems);
							articleAdapter.notifyDataSetChanged();
							
							// With no BItem tags the recommendation section is hidden, and its
							// adapter keeps whatever data it was last given.
							if(bannerItems.size() > 0){
								recommendContainer.setVisibility(View.VISIBLE);
								recommendAdapter.setData(bannerItems);
								recommendAdapter.notifyDataSetChanged();
							} else {
								recommendContainer.setVisibility(View.GONE);
							}
							
						} catch (Exception e) {
							// a malformed response leaves the lists with what was read
							// before the fault; the adapters are told and the failure is shown
							classAdapter.notifyDataSetChanged();
							articleAdapter.notifyDataSetChanged();
							recommendAdapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), R.string.friendly_error_toast,
									Toast.LENGTH_SHORT).show();
						}
					}
					
				}

				@Override
				public void onError(String reason) {
					// The reason string from the callback is shown to the user as it is.
					if(isAdded()){
						dataLoaded = true;
						listView.stopRefresh();
						Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}
	
}
