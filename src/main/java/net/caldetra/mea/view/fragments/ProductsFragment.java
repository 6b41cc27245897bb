/*
 * Loads the current convention's products in onStart with a raw SQL ordering and shows them in a
 * list view through the inner ProductAdapter. The same list object backs both the adapter and the
 * click handler, so a row position maps to the product drawn there. An empty list hides the list
 * view and shows a no-content text instead.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.ProductDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * The convention's products with thumbnail, name and teaser. Products near a beacon (a known
 * distance) come first, nearest on top, the rest in their CMS order. A product with a detail page
 * opens that custom page.
 */
public class ProductsFragment extends MeaFragment {

    private static final String TAG = "ProductsFragment";
    /**
     * Static, so one name is shared by every instance; setName on any instance changes the title
     * all of them show on their next start.
     */
    private static String mName;

    private View mLayout;

    public ProductsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.products, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("products", null, mActivity.getApplicationContext());
        setTitle(mName);
        enableMenuButton();

        // "distance IS NULL" is 0 for a known distance and 1 for none, so known distances come
        // first. Then come distance ascending, the CMS sort value and the lower-cased name. For
        // example, distances 4.0, none and 1.5 list as 1.5, 4.0, then the one without distance.
        // The query result is copied into a new ArrayList.
        final List<Product> products = new ArrayList<>(mDaoSession.getProductDao().queryBuilder()
                .where(ProductDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                .orderRaw(ProductDao.Properties.Distance.columnName + " IS NULL, "
                        + ProductDao.Properties.Distance.columnName + " ASC, "
                        + ProductDao.Properties.Sort.columnName + " ASC, lower(" + ProductDao.Properties.Name.columnName + ")")
                .list());

        ListView listView = mLayout.findViewById(R.id.productsListView);
        listView.setBackgroundColor(mColors.getLighterBackgroundColor());
        listView.setAdapter(new ProductAdapter(products));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row without a detail page, meaning null or an id of 0 or less, does nothing
                // when tapped.
                Long detailPageId = products.get(position).getDetailPageId();
                if (detailPageId != null && detailPageId > 0) {
                    mViewController.changeFragment(new GenericCustomPageFragment(String.valueOf(detailPageId), true), true, true);
                }
            }
        });
        enableSaveListViewPosition(listView);

        MeaLightTextView placeholder = mLayout.findViewById(R.id.noProductsTextView);
        placeholder.setText(L.get(LKey.ALERT_MSG_NO_CONTENT));
        placeholder.setTextColor(mColors.getLighterFontColor());
        placeholder.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        // List view and placeholder are toggled in opposite ways, so exactly one of them shows.
        listView.setVisibility(products.isEmpty() ? View.GONE : View.VISIBLE);

        // The base onStart runs after the list is set up.
        super.onStart();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Rows are drawn from the list given here, which is not reloaded while the adapter lives.
     */
    private class ProductAdapter extends BaseAdapter {

        private final List<Product> mProducts;

        ProductAdapter(List<Product> products) {
            mProducts = products;
        }

        @Override
        public int getCount() {
            return mProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return mProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mProducts.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old content, so every branch below sets each view and
            // relies on nothing the row showed before.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_product, parent, false);
            }
            Product product = mProducts.get(position);

            MeaRegularTextView name = convertView.findViewById(R.id.productName);
            name.setText(product.getName());
            name.setTextColor(mColors.getFontColor());

            MeaLightTextView teaser = convertView.findViewById(R.id.productTeaser);
            // The teaser shows only when it has content and goes through Utils.prepareContent;
            // otherwise the view is hidden, so a recycled row shows no old teaser.
            if (Utils.hasContent(product.getTeaser())) {
                teaser.setText(Utils.prepareContent(product.getTeaser()));
                teaser.setTextColor(mColors.getLighterFontColor());
                teaser.setVisibility(View.VISIBLE);
            } else {
                teaser.setVisibility(View.GONE);
            }

            ImageView thumbnail = convertView.findViewById(R.id.productThumbnail);
            // Glide shows the placeholder until the thumbnail arrives and skips the fade-in.
            if (Utils.hasContent(product.getThumbnail())) {
                MeaGlide.with(convertView.getContext())
                        .load(product.getThumbnail())
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder).dontAnimate())
                        .into(thumbnail);
            } else {
                // Without a thumbnail the placeholder is set directly, replacing any image left
                // from a recycled row.
                thumbnail.setImageResource(R.drawable.placeholder);
            }
            return convertView;
        }
    }
}
