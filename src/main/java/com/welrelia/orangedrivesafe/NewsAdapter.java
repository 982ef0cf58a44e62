/*
 * Feeds a list of hazard news records into a ListView, one row per record, and reports row taps to
 * a listener. The constructor keeps a reference to the caller's list rather than a copy. The add
 * and addAll methods sort that list by creation date and then call notifyDataSetChanged. That
 * ordering lets getView compare each item with the one before it to decide whether to show a date
 * separator. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.welrelia.orangedrivesafe;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welrelia.orangedrivesafe.controller.NewsHazardUtils;
import com.welrelia.orangedrivesafe.controller.Utils;

import database.HazardNewsDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	private Activity activity;

	/**
	 * Shared with the caller, so changes on either side alter what the list shows. Only add and
	 * addAll re-sort it.
	 */
	private ArrayList<HazardNewsDB> newsList;
	private LayoutInflater inflater;

	/**
	 * May stay null, in which case row taps are ignored.
	 */
	private OnNewsClickedListener onNewsClickedListener;

	public void setOnNewsClickedListener(OnNewsClickedListener onNewsClickedListener) {
		this.onNewsClickedListener = onNewsClickedListener;
	}

	public NewsAdapter(Activity activity, ArrayList<HazardNewsDB> newsList) {
		this.activity = activity;
		this.newsList = newsList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public HazardNewsDB getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;

		// A row is inflated only when no recycled view is passed in. The holder is stored in the
		// tag so a reused row skips the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_news, null);
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);
		}
		else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// The click listener below captures this record. Each getView call installs a new
		// listener, so a recycled row always reports the record it currently shows.
		final HazardNewsDB news = getItem(position);

		// Filling data
		if (news.getTitle() != null) {
			viewholder.txtNewsTitle.setText(news.getTitle());
		}
		else {
			// Recycled rows keep their old text, so each field is reset explicitly even when the
			// value is missing.
			viewholder.txtNewsTitle.setText("");
		}

		if (news.getMessage() != null) {
			viewholder.txtNewsContent.setText(news.getMessage());
		}
		else {
			viewholder.txtNewsContent.setText("");
		}

		if (news.getAuthority_name() != null && news.getAuthority_name().length() > 0) {
			viewholder.txtAuthority.setText(news.getAuthority_name());
		}
		else {
			viewholder.txtAuthority.setText("");
		}
		// News without a hazard id shows no level icon, an invisible arrow, which still keeps
		// its space, and the layout's title colour.
		if (news.getHazardId() == null) {
			viewholder.txtNewsTitle.setTextColor(ContextCompat.getColor(activity, R.color.black_text_color));

			viewholder.imgNewsLevelIcon.setVisibility(View.GONE);
			viewholder.imgArrow.setVisibility(View.INVISIBLE);
		}
		else {
			// A value of -1 means this level has no icon, so the icon is removed from the layout.
			int iconRes = NewsHazardUtils.getNewsLevelIconMarker(news.getLevel());
			if (iconRes != -1) {
				viewholder.imgNewsLevelIcon.setVisibility(View.VISIBLE);
				viewholder.imgNewsLevelIcon.setImageResource(iconRes);
				viewholder.imgArrow.setVisibility(View.VISIBLE);
			}
			else {
				viewholder.imgNewsLevelIcon.setVisibility(View.GONE);
			}

			// The returned value is a colour resource id, which ContextCompat resolves against the
			// activity.
			int color = NewsHazardUtils.getLevelColor(news.getLevel());

			viewholder.txtNewsTitle.setTextColor(ContextCompat.getColor(activity, color));
		}

		// Hiding and showing separator date
		Calendar dateCurrent = NewsHazardUtils.timestampToCalendar(news.getCreationDate());

		// A separator appears only where the day changes. For example, if item 3 was created on
		// the same day as item 2, the difference is 0 and item 3's date is hidden.
		if (position != 0) {
			HazardNewsDB newsPrevious = getItem(position - 1);
			Calendar datePrevious = NewsHazardUtils.timestampToCalendar(newsPrevious.getCreationDate());

			int daysDifference = (int) NewsHazardUtils.getDaysDifference(dateCurrent, datePrevious);

			// Same day as the previous item: hide the separator date
			if (daysDifference == 0) {
				viewholder.txtNewsSeperatorDate.setVisibility(View.GONE);
			}
			else {
				viewholder.txtNewsSeperatorDate.setVisibility(View.VISIBLE);
				viewholder.txtNewsSeperatorDate.setText(NewsHazardUtils.calendarToString(dateCurrent));
			}
		}
		else {
			viewholder.txtNewsSeperatorDate.setVisibility(View.VISIBLE);
			// The first row always shows a separator. It reads Latest News when its record is from
			// today, and the record's date otherwise.
			if (NewsHazardUtils.getDaysDifference(Calendar.getInstance(), dateCurrent) == 0) {
				viewholder.txtNewsSeperatorDate.setText("Latest News");
			}
			else {
				viewholder.txtNewsSeperatorDate.setText(NewsHazardUtils.calendarToString(dateCurrent));
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onNewsClickedListener != null) {
					onNewsClickedListener.onClick(news);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		@Bind(R.id.txtNewsTitle) TextView txtNewsTitle;

		@Bind(R.id.txtNewsContent) TextView txtNewsContent;

		@Bind(R.id.txtNewsSeperatorDate) TextView txtNewsSeperatorDate;

		@Bind(R.id.imgArrow) ImageView imgArrow;

		@Bind(R.id.imgNewsLevelIcon) ImageView imgNewsLevelIcon;

		@Bind(R.id.txtAuthority) TextView txtAuthority;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Appends, re-sorts the whole list and refreshes. The sort keeps the day-separator logic in
	 * getView valid.
	 */
	public void addAll(List<HazardNewsDB> collection) {
		newsList.addAll(collection);
		sortByCreationDate();
		notifyDataSetChanged();
	}

	public boolean add(HazardNewsDB object) {
		boolean result = newsList.add(object);

		sortByCreationDate();
		notifyDataSetChanged();

		return result;
	}

	public void removeAll() {
		newsList.clear();
		notifyDataSetChanged();
	}

	private void sortByCreationDate() {
		Collections.sort(newsList, new Utils.NewsCreationDateComparator());
	}

	/**
	 * Callers subclass this and receive the record behind the tapped row.
	 */
	public abstract static class OnNewsClickedListener {
		public abstract void onClick(HazardNewsDB newsHazardDB);
	}
}
