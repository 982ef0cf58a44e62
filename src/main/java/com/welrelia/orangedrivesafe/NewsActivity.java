/*
 * Shows hazard news stored in the local database, read through HazardNewsController. Pulling down
 * the list fetches news from NewsApi, stores the result, and then rebuilds the list from the
 * database. Tapping an item that has a hazard id hands that item to MapActivity through a static
 * field. Back returns to the main menu by starting it again, since the menu finished itself when
 * it opened this screen.
 */
package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welrelia.orangedrivesafe.controller.HazardNewsController;
import com.welrelia.orangedrivesafe.controller.Utils;
import com.welrelia.orangedrivesafe.data.NewsHazardReceipt;
import com.welrelia.orangedrivesafe.server_api.NewsApi;

import database.HazardNewsDB;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;

public class NewsActivity extends Activity {

    /**
     * These fields are package-private so the generated binder can assign them. They stay null
     * until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.lvNews)
    ListView lvNews;
    @Bind(R.id.refreshNewsLayout)
    PtrClassicFrameLayout refreshNewsLayout;
    @Bind(R.id.imgHeaderMenu)
    View imgHeaderMenu;
    @Bind(R.id.layoutNoNews)
    RelativeLayout layoutNoNews;

    private View footerLoadMoreView;

    private NewsAdapter adapterNews;

    /**
     * Read by the scroll listener's end-of-list check; onCreate sets both to false.
     */
    private boolean loadingMore;
    private boolean canLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);
        ButterKnife.bind(this);

        imgHeaderMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Inflated with a null parent because the ListView sets its layout when the footer is
        // added.
        footerLoadMoreView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.placeholder_loadmore_footer, null, false);
        canLoadMore = false;
        loadingMore = false;

        adapterNews = new NewsAdapter(this, new ArrayList<HazardNewsDB>());
        adapterNews.setOnNewsClickedListener(new NewsAdapter.OnNewsClickedListener() {
            @Override
            public void onClick(HazardNewsDB hazardNewsDB) {
                // Items without a hazard id do nothing on click. The static field is set before
                // startActivity so MapActivity can read the item. This screen is not finished, so
                // it stays on the back stack under the map.
                if (hazardNewsDB.getHazardId() != null) {
                    MapActivity.newsHazardDB = hazardNewsDB;

                    Intent intent = new Intent(NewsActivity.this, MapActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        // Adding a footer before setAdapter makes the ListView wrap the adapter in a header/footer
        // wrapper, so a footer can be added later. Removing it right away keeps it hidden until
        // then.
        lvNews.addFooterView(footerLoadMoreView);
        lvNews.setAdapter(adapterNews);
        lvNews.removeFooterView(footerLoadMoreView);

        MaterialHeader header = new MaterialHeader(getApplicationContext());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT,
                PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        // Top padding is 15dp and bottom padding is 10dp, converted to pixels for the device's
        // density.
        header.setPadding(0, Utils.pxFromDp(getApplicationContext(), 15), 0, Utils.pxFromDp(getApplicationContext(), 10));
        header.setPtrFrameLayout(refreshNewsLayout);
        // The spinner shows for at least 1000 ms even when the fetch is faster, and the header
        // takes 1500 ms to close. setKeepHeaderWhenRefresh keeps the header in view while loading.
        refreshNewsLayout.setLoadingMinTime(1000);
        refreshNewsLayout.setDurationToCloseHeader(1500);
        refreshNewsLayout.setHeaderView(header);
        refreshNewsLayout.addPtrUIHandler(header);
        refreshNewsLayout.setKeepHeaderWhenRefresh(true);
        refreshNewsLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top and can still
                // be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A new NewsApi is created for each pull; the listener runs once per fetch.
                NewsApi newsApi = new NewsApi();
                newsApi.fetchNewsList(NewsActivity.this, new NewsApi.ResponseListener() {
                    @Override
                    public void onSuccess(NewsHazardReceipt newsHazardReceipt) {
                        // The fetched changes are stored first. Success and error both rebuild the
                        // list from the database, so the list always shows what is stored locally.
                        // The error code is not used.
                        HazardNewsController.updateAllHazardData(NewsActivity.this, newsHazardReceipt);
                        adapterNews.removeAll();
                        adapterNews.addAll(HazardNewsController.getAllHazardNews(NewsActivity.this));
                        // Ends the refresh so the header closes; without it the spinner would keep
                        // running.
                        refreshNewsLayout.refreshComplete();
                        if (adapterNews.getCount() == 0) {
                            layoutNoNews.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoNews.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        adapterNews.removeAll();
                        adapterNews.addAll(HazardNewsController.getAllHazardNews(NewsActivity.this));
                        refreshNewsLayout.refreshComplete();
                        if (adapterNews.getCount() == 0) {
                            layoutNoNews.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoNews.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        lvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //ignore
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index one past the last visible row. For example, first 5 + visible 10 = 15,
                // which equals a total of 15 only when the last row is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && !(loadingMore) && canLoadMore) {
                }
            }
        });

        // The first load comes from the database alone; no network fetch happens until the user
        // pulls to refresh.
        adapterNews.addAll(HazardNewsController.getAllHazardNews(this));
        if (adapterNews.getCount() == 0) {
            layoutNoNews.setVisibility(View.VISIBLE);
        } else {
            layoutNoNews.setVisibility(View.GONE);
        }
        refreshNewsLayout.refreshComplete();
    }

    @Override
    public void onBackPressed() {
        // Starts the menu with the reverse slide animation and finishes this screen, because
        // MainMenuActivity finished itself when it opened NewsActivity.
        Intent intent = new Intent(NewsActivity.this, MainMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }
}
