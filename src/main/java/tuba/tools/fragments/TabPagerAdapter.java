/*
 * Pager over two pages that already sit in the fragment's layout, edit_page and settings_page;
 * instantiateItem looks them up instead of creating views.
 */
package tuba.tools.fragments;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import tuba.tools.hexfull.R;

class TabPagerAdapter extends PagerAdapter {

    private final HexEditorFragment fragment;

    TabPagerAdapter(final HexEditorFragment editorFragment) {
        super();
        fragment = editorFragment;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Positions other than 0 and 1 keep id 0; the result is null when the fragment has no view
        // yet.
        int resId = 0;
        switch (position) {
            case 0:
                resId = R.id.edit_page;
                break;
            case 1:
                resId = R.id.settings_page;
                break;
        }
        return fragment.getView() == null ? null : fragment.getView().findViewById(resId);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Positions other than 0 and 1 get an empty title.
        String title = "";
        switch (position) {
            case 0:
                title = fragment.getString(R.string.edit);
                break;
            case 1:
                title = fragment.getString(R.string.options);
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // This identity test works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
