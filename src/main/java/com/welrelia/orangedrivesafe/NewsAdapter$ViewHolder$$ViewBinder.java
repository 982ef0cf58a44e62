/*
 * Connects the six view fields of a NewsAdapter.ViewHolder to the children of an inflated news
 * row, and later releases them. The bind method looks up each id in the source through the finder
 * and casts the view to the field's type. The unbind method sets the same six fields back to null
 * so the holder stops referring to the row.
 */
package com.welrelia.orangedrivesafe;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class NewsAdapter$ViewHolder$$ViewBinder<T extends NewsAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife.bind in the ViewHolder constructor runs this. If a layout lacks one of these ids,
   * findRequiredView fails at that field, and the quoted field description labels the error.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtNewsTitle, "field 'txtNewsTitle'");
    target.txtNewsTitle = finder.castView(view, R.id.txtNewsTitle, "field 'txtNewsTitle'");
    view = finder.findRequiredView(source, R.id.txtNewsContent, "field 'txtNewsContent'");
    target.txtNewsContent = finder.castView(view, R.id.txtNewsContent, "field 'txtNewsContent'");
    view = finder.findRequiredView(source, R.id.txtNewsSeperatorDate, "field 'txtNewsSeperatorDate'");
    target.txtNewsSeperatorDate = finder.castView(view, R.id.txtNewsSeperatorDate, "field 'txtNewsSeperatorDate'");
    view = finder.findRequiredView(source, R.id.imgArrow, "field 'imgArrow'");
    target.imgArrow = finder.castView(view, R.id.imgArrow, "field 'imgArrow'");
    view = finder.findRequiredView(source, R.id.imgNewsLevelIcon, "field 'imgNewsLevelIcon'");
    target.imgNewsLevelIcon = finder.castView(view, R.id.imgNewsLevelIcon, "field 'imgNewsLevelIcon'");
    view = finder.findRequiredView(source, R.id.txtAuthority, "field 'txtAuthority'");
    target.txtAuthority = finder.castView(view, R.id.txtAuthority, "field 'txtAuthority'");
  }

  @Override public void unbind(T target) {
    target.txtNewsTitle = null;
    target.txtNewsContent = null;
    target.txtNewsSeperatorDate = null;
    target.imgArrow = null;
    target.imgNewsLevelIcon = null;
    target.txtAuthority = null;
  }
}
