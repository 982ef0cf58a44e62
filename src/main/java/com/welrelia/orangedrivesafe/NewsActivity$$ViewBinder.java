/*
 * Butter Knife view binder for NewsActivity, used by the ButterKnife.bind call in its onCreate.
 * bind looks up four required views by id and writes them into the activity's package-private
 * fields; findRequiredView fails with the quoted field description when an id is missing from the
 * layout. castView casts each view to its field's type, while imgHeaderMenu is a plain View and
 * needs no cast. unbind clears the same four fields.
 */
package com.welrelia.orangedrivesafe;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class NewsActivity$$ViewBinder<T extends com.welrelia.orangedrivesafe.NewsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lvNews, "field 'lvNews'");
        target.lvNews = finder.castView(view, R.id.lvNews, "field 'lvNews'");
        view = finder.findRequiredView(source, R.id.refreshNewsLayout, "field 'refreshNewsLayout'");
        target.refreshNewsLayout = finder.castView(view, R.id.refreshNewsLayout, "field 'refreshNewsLayout'");
        view = finder.findRequiredView(source, R.id.imgHeaderMenu, "field 'imgHeaderMenu'");
        target.imgHeaderMenu = view;
        view = finder.findRequiredView(source, R.id.layoutNoNews, "field 'layoutNoNews'");
        target.layoutNoNews = finder.castView(view, R.id.layoutNoNews, "field 'layoutNoNews'");
    }

    @Override public void unbind(T target) {
        target.lvNews = null;
        target.refreshNewsLayout = null;
        target.imgHeaderMenu = null;
        target.layoutNoNews = null;
    }
}
