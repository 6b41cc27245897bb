/*
 * Abstract dashboard tile whose constructors call the subclass's inflateLayout, after which
 * generateQRCodeTile fills that layout from one dashboard item. It parses the item's JSON into the
 * shared DashboardData instance and styles the qrTitle view from it. For a logged-in user it also
 * draws a QR code of the current user id into qrcodeImage, and tapping the code opens the profile
 * QR screen through a deep link.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.profile.QRCodeGenerator;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QRCodeTile extends RelativeLayout{

    private static final String TAG = "QRCodeTile";
    private Context mContext;
    /**
     * Shared instance whose data each generateQRCodeTile call replaces, so later readers see the
     * last tile's JSON.
     */
    private DashboardData mDashboardData = DashboardData.getInstance();

    public QRCodeTile(Context context) {
        super(context);
        mContext = context;
        inflateLayout();
    }

    public QRCodeTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateLayout();
    }

    public QRCodeTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflateLayout();
    }

    public QRCodeTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        inflateLayout();
    }
    /**
     * Called from every constructor, so it runs before subclass field initializers;
     * implementations must not rely on their own fields.
     */
    public abstract void inflateLayout();

    public QRCodeTile generateQRCodeTile (DashboardItems data){
        try {
            JSONObject jsonData = new JSONObject(data.getData());
            mDashboardData.setData(jsonData);

            String titleText = mDashboardData.getTitle();
            int titleTextColor = mDashboardData.getTitleColor();
            int titleBackgroundColor = mDashboardData.getTitleBackgroundColor();

            MeaRegularTextView borderTitle = (MeaRegularTextView) findViewById(R.id.qrTitle);
            borderTitle.setText(titleText);
            borderTitle.setTextColor(titleTextColor);
            borderTitle.getBackground().setColorFilter(titleBackgroundColor, PorterDuff.Mode.SRC_ATOP); // Change border color

            // With no logged-in user, the image keeps its layout content and gets no click
            // listener.
            if(UserManager.INSTANCE.isLoggedIn()){
                final String userId = UserPreferences.INSTANCE.getCurrentUserId();

                ImageView qrCode = (ImageView) findViewById(R.id.qrcodeImage);

                QRCodeGenerator generator = new QRCodeGenerator();

                generator.generate(qrCode, userId);

                qrCode.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String deeplink = getResources().getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/profile/qr-code";
                        ViewController.getInstance().deepLinkNavigation(deeplink);
                    }
                });
            }
        } catch (JSONException e) {
            // Malformed data stops the method at the failing step; earlier steps stay applied and
            // the tile is still returned.
            e.printStackTrace();
        }

        return this;
    }
}
