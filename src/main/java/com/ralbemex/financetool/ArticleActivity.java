/*
 * Lists the articles of one type, fetched from the server as XML. onCreate reads the title and the
 * type id from the launching intent and then asks the list to start refreshing. onRefresh is
 * registered as the list's listener and runs loadArticles. loadArticles posts the common
 * parameters plus the type id. On success it walks the XML pull parser and turns the attributes of
 * each ArticleItem start tag into a QuickItemData in the shared articles list, which the adapter
 * then shows. Each way out of loadArticles, including the no-network return, stops the list's
 * refresh.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gongju.dkjsq.R;
import com.ralbemex.adapter.ArticleListAdapter;
import com.ralbemex.data.QuickItemData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.ui.XListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ArticleActivity extends BaseActivity implements View.OnClickListener,
		XListView.RefreshListener {

	private TextView titleView;
	private XListView articleList;
	private ArticleListAdapter articleAdapter;
	private String typeId;
	private ArrayList<QuickItemData> articles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_activity);
		articles = new ArrayList<QuickItemData>();
		initViews();
		titleView.setText(getIntent().getStringExtra("TITLE_KEY"));
		// typeId is read before the refresh starts, so it is already set when loadArticles puts it
		// into the request parameters.
		typeId = getIntent().getStringExtra("TYPEID_KEY");
		articleList.startRefresh();
	}

	private void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.header_title);
		articleList = (XListView) findViewById(R.id.article_list);
		articleList.setXListViewListener(this);
		articleAdapter = new ArticleListAdapter(this);
		articleList.setAdapter(articleAdapter);
	}

	@Override
	public void onRefresh() {
		loadArticles();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		}
	}

	private void loadArticles() {
		// Without a network nothing is sent, and the refresh is stopped here so the list does not
		// stay in its refreshing state.
		if (!AppUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			articleList.stopRefresh();
			return;
		}
		String url = UserSession.getInstance(this).getArticleListUrl();
		HashMap<String, String> params = CommonParams.build(this);
		// If the intent had no type id extra, null is put into the map under "typeid".
		params.put("typeid", typeId);
		new RequestBuilder.Builder().url(url)
				.params(params)
				.execute(new ResponseCallback<XmlHelperData>() {

					@Override
					public void onFailure(Request request, Exception exception) {
						articleList.stopRefresh();
						showToastById(R.string.friendly_error_toast);
					}

					@Override
					public void onSuccess(XmlHelperData response) {
						articleList.stopRefresh();
						// Old items are cleared before parsing, so a reply with no ArticleItem
						// tags leaves the list empty.
						articles.clear();
						XmlPullParser parser = response.getParser();
						try {
							int eventType = parser.getEventType();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								switch (eventType) {
								case XmlPullParser.START_TAG:
									if ("ArticleItem".equals(parser.getName())) {
										QuickItemData articleItem=new QuickItemData();
										articleItem.setTitle(parser.getAttributeValue(null, "articletitle"));
										articleItem.setSubTitle(parser.getAttributeValue(null, "articlesubtitle"));
										articleItem.setPic(parser.getAttributeValue(null, "articlepic"));
										// The link is read from the attribute spelled
										// "artitleurl". Any attribute that is absent comes back
										// from getAttributeValue as null.
										articleItem.setTarget(parser.getAttributeValue(null, "artitleurl"));
										articles.add(articleItem);
									}
									break;
								}
								// next() advances event by event until END_DOCUMENT; only
								// START_TAG events are inspected.
								eventType = parser.next();
							}
							// The adapter is handed the list only after the whole document has
							// parsed. An exception while parsing skips this step; an adapter that
							// already holds the list is told of what was read, and the failure is
							// shown.
							articleAdapter.setData(articles);
							articleAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							articleAdapter.notifyDataSetChanged();
							showToastById(R.string.friendly_error_toast);
						}
					}

					@Override
					public void onError(String errorCode) {
						articleList.stopRefresh();
						// The error code string itself is shown; showToast ignores it when it is
						// empty.
						showToast(errorCode);
					}
				});
	}
}
