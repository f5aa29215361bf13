/*
 * Hosts one category's offer list in a pull-to-refresh XListView whose adapter reads
 * AppListManager's list for that category. loadNextPage asks AppListService for the next page of
 * 10 items, starting at the current count, unless the category already holds all it can.
 * onLoadSucceeded then records the server total, turns load-more on or off and redraws the list.
 * Refresh and retry are posted to a Handler with a 200 ms delay through runnables that are given
 * this page.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfferAppListPage extends BasePage implements XListView.XListViewListener {

	XListView listView;
	int category;
	PageStateListener pageListener;
	private final int pageSize = 10;
	private int orientation;
	private final Handler handler = new Handler();

	public OfferAppListPage(Context context, int category, int orientation) {
		super(context);
		this.orientation = orientation;
		this.category = category;
		// listView must exist before setContentView, so initListView runs first; it also registers
		// the list with DownloadReceiver.
		initListView();
		setContentView(listView);
	}

	public void notifyDataChanged() {
		if (listView != null && listView.getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	public void loadIfEmpty() {
		// Loads only when nothing is loading and the list is empty, such as when the page is first
		// shown.
		if (!isLoading() && getAdapter().getCount() == 0) {
			loadNextPage();
		}
	}

	public void loadNextPage() {
		// Skips the request while the list is already loading more, so repeated load-more events
		// don't send duplicate requests.
		if (!listView.isLoadingMore()) {
			OfferAppAdapter adapter = getAdapter();
			int currentAppListCount = adapter.getCount();
			// Requests more when AppListManager allows it or the list is empty. Otherwise, if the
			// count has reached the category limit, load-more is switched off; if not, only the
			// refresh header is stopped.
			if (AppListManager.canAddMore(category)
					|| currentAppListCount == 0) {
				requestAppList(category, currentAppListCount);
			} else {
				if (currentAppListCount == AppListManager
						.getLimit(category)) {
					listView.setPullLoadEnable(false);
				} else {
					stopRefreshing();
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	public XListView getListView() {
		return listView;
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new ReloadRunnable(this), 200);
	}

	@Override
	public void onLoadMore() {
		loadNextPage();
		super.onLoadMore();
	}

	@Override
	public void onRetry() {
		handler.postDelayed(new NextPageRunnable(this), 200);
	}

	public void registerDownloadReceiver() {
		DownloadReceiver.getInstance().registerView(listView, null,
				"OfferAppActivity");
	}

	protected void initListView() {
		listView = createListView();
		registerDownloadReceiver();
	}

	final OfferAppAdapter getAdapter() {
		ListAdapter adapter = listView.getAdapter();
		// A ListView wraps its adapter in a HeaderViewListAdapter once it has header or footer
		// views, so the OfferAppAdapter is unwrapped first.
		if (adapter instanceof HeaderViewListAdapter) {
			return (OfferAppAdapter) (((HeaderViewListAdapter) adapter)
					.getWrappedAdapter());
		} else {
			return (OfferAppAdapter) adapter;
		}
	}

	private void requestAppList(int category, int currentAppListCount) {
		// The first page also shows the loading view; pull-to-refresh is disabled on every
		// request.
		if (currentAppListCount == 0) {
			listView.setPullRefreshEnable(false);
			showLoading();
		}
		listView.setPullRefreshEnable(false);

		// The offset is the current count; for example, with 20 items loaded the request asks for
		// items from 20 on, page size 10.
		AppListService.getAppList(currentAppListCount, pageSize, category,
				new NextPageListener(this, currentAppListCount));
	}

	void loadFirstPage(int cachedAppListCount) {
		Logger.info("OfferAppActivity", "refreshAppList");
		listView.setPullLoadEnable(false);
		// A reload asks for the first pageSize items, with load-more off until a response arrives.
		AppListService.getAppList(pageSize, category, new ReloadListener(this));
	}

	final void stopRefreshing() {
		listView.stopRefresh();
		updateRefreshTime();

	}

	final void onLoadSucceeded(int totalDataNum, int loadedAppListCount) {
		// Saves the total as the category limit that loadNextPage compares against.
		AppListManager.setLimit(category, totalDataNum);
		OfferAppAdapter adapter = getAdapter();
		listView.setTotalItemCount(totalDataNum);// totalCount
		listView.setCurrentItemCount(loadedAppListCount);
		Logger.info("OfferAppActivity",
				"refreshListOnResponseSucceeded --loadedAppListCount="
						+ loadedAppListCount + "----totalDataNum="
						+ totalDataNum);
		// For example, 20 loaded of 35 keeps load-more on, while 35 of 35 turns it off.
		if (loadedAppListCount == totalDataNum) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		adapter.notifyDataSetChanged();
	}

	final void updateRefreshTime() {
		Date date = new Date();
		// Produces text such as "上次刷新：14:05:09" from the current local time.
		SimpleDateFormat formater = new SimpleDateFormat("上次刷新：HH:mm:ss");
		listView.setRefreshTime(formater.format(date));
	}

	private OfferAppAdapter createAdapter(int category) {
		return new OfferAppAdapter(context,
				AppListManager.getAppList(category), orientation);
	}

	private XListView createListView() {
		XListView listView = new XListView(context);
		// The adapter shares AppListManager's list for the category, so loaded pages appear after
		// notifyDataSetChanged.
		listView.setAdapter(createAdapter(category));
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(0);
		listView.setXListViewListener(this);
		Logger.info("OfferAppActivity", "listAdapter.setOnAppItemClickListener");
		return listView;
	}

	interface PageStateListener {
		void onSuccess();

		void onFailure();
	}

}
