/*
 * Lists the posts of one wall in a RecyclerView, with header rows above them: a sort bar, and on
 * tablets a blank 50dp spacer above that. mPostList holds the rows in display order, and both
 * customNotifyDataSetChanged and the sort spinner rebuild it from WoiQueries for mWallId and
 * mCurrentSort. onBindViewHolder fills post rows with author, time, text, preview image, counters
 * and like and comment buttons, and opens profile, picture, comment and like-list screens through
 * ViewController. A like or unlike is first applied to the post object, saved through the DAO and
 * redrawn, and only then sent by sendWOILikeRequest, which pauses the update control given by
 * setUpdateControl while the request runs.
 */
package net.caldetra.mea.view.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.WoiController;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.PictureFragment;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WoiCommentsFragment;
import net.caldetra.mea.view.fragments.likelist.LikeListFragment;

public class WOIAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in adapter position order: the leading header entries are null and every later entry is
     * a post, so getItemViewType and this list must agree on how many headers there are.
     */
    private List<WoiPost> mPostList = new ArrayList<>();
    private MeaColor mColors;
    private MainActivity mActivity;
    /**
     * Id of the wall whose posts are loaded and liked; taken once in the constructor.
     */
    private long mWallId = 0;
    private boolean mLikeListEnabled = false;
    private WOIFragment.WOIUpdateControl updateControl;
    private static String TAG = "WOIAdapter";

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the tablet spacer uses -1 so it cannot clash with the other two.
     */
    private final int TAB_PLACEHOLDER = -1;
    private final int SORT_LAYOUT = 0;
    private final int POST_LAYOUT = 1;

    /**
     * Height in pixels for every post image, measured once from the first bound image and then
     * reused; 0 means it has not been measured yet.
     */
    private int mHeight = 0;

    /**
     * Fixed for the adapter's lifetime; it decides both whether the third sort option exists and
     * whether comment buttons are shown.
     */
    private boolean commentsAllowed = true;
    /**
     * Kept across reloads, so a sort chosen in the spinner also applies to later
     * customNotifyDataSetChanged calls.
     */
    private WoiQueries.SortBy mCurrentSort = WoiQueries.SortBy.time;

    public WOIAdapter(MainActivity activity, WallOfIdea wall) {
        mActivity = activity;
        mColors = MeaColor.getInstance();
        // Comments are offered only when all three hold: the wall enables them, a user is logged
        // in, and the user's profile visibility is exactly the string "yes".
        commentsAllowed = wall.getCommentsEnabled() && UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile().getVisible().equals("yes");

        mWallId = wall.getId();

        // A wall with no like-list setting is treated as having the like list enabled.
        if (wall.getLikeListEnabled() == null) {
            mLikeListEnabled = true;
        } else {
            mLikeListEnabled = wall.getLikeListEnabled();
        }

        // Field initializers run before this body, so the first load already sees mCurrentSort as
        // time and mWallId as the wall's id.
        this.customNotifyDataSetChanged();
    }

    /**
     * Optional; when it is never set, sendWOILikeRequest skips both the pause and the resume.
     */
    public void setUpdateControl(WOIFragment.WOIUpdateControl control) {
        this.updateControl = control;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the header nulls put into mPostList: on a tablet, position 0 is the spacer, 1
        // the sort bar and 2 onward posts; on a phone, 0 is the sort bar and 1 onward posts.
        if (Utils.isTablet(mActivity)) {
            if (position == 0) {
                return TAB_PLACEHOLDER;
            } else if (position == 1) {
                return SORT_LAYOUT;
            }
            return POST_LAYOUT;

        } else {
            if (position == 0) {
                return SORT_LAYOUT;
            }
            return POST_LAYOUT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        switch (viewType) {
            case TAB_PLACEHOLDER: {
                // The spacer is a plain View of full width and 50dp height; nothing is bound to it
                // later, because onBindViewHolder has no case for TAB_PLACEHOLDER.
                View placeholderView = new View(mActivity);
                placeholderView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        (int) Utils.convertDpToPixel(50f)));
                return new PlaceholderViewHolder(placeholderView);
            }
            case SORT_LAYOUT: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_woi_sort, parent, false);
                return new SortViewHolder(v);
            }
            case POST_LAYOUT: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_woi_post, parent, false);
                return new PostViewHolder(v);
            }
            // getItemViewType only returns the three constants above, so this branch is not
            // reached for rows of this adapter.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header rows hold null here, so currentPost is only dereferenced inside the POST_LAYOUT
        // case.
        WoiPost currentPost = mPostList.get(position);

        switch (getItemViewType(position)) {
            case SORT_LAYOUT: {
                SortViewHolder sortViewHolder = (SortViewHolder) holder;
                // The previous listener is removed first, so the old anonymous listener does not
                // stay attached while the sort row is set up again.
                sortViewHolder.spinner.setOnItemSelectedListener(null);

                List<String> sortByList = new ArrayList<>();

                // The order of these labels defines the spinner indexes used below: 0 time, 1
                // likes, and 2 comments only when commentsAllowed.
                sortByList.add(L.get(LKey.WOI_LBL_SORT_BY_TIME));
                sortByList.add(L.get(LKey.WOI_LBL_SORT_BY_LIKES));
                if (commentsAllowed) {
                    sortByList.add(L.get(LKey.WOI_LBL_SORT_BY_COMMENTS));
                }

                sortViewHolder.arrow.getDrawable().setColorFilter(mColors.getLighterFontColor(), PorterDuff.Mode.SRC_ATOP);

                // Tapping anywhere on the sort row opens the spinner's dropdown, not only the
                // spinner itself.
                sortViewHolder.entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sortViewHolder.spinner.performClick();
                    }
                });

                sortViewHolder.label.setOnClickListener(null);
                sortViewHolder.label.setText(L.get(LKey.WOI_LBL_SORT));

                sortViewHolder.label.setTypeface(TypeFaces.mBold);
                sortViewHolder.label.setTextColor(mColors.getLighterFontColor());

                // A new adapter is built on every bind but only used when the spinner has none, so
                // a rebound sort row keeps its existing adapter and selected index.
                ArrayAdapter<String> sortSpinnerAdapter = new ArrayAdapter<>(mActivity, R.layout.item_woi_sort_spinner_active, sortByList);
                sortSpinnerAdapter.setDropDownViewResource(R.layout.item_woi_sort_spinner);

                if (sortViewHolder.spinner.getAdapter() == null) {
                    sortViewHolder.spinner.setAdapter(sortSpinnerAdapter);
                }

                // Choosing an option reloads the whole list, in the same way as
                // customNotifyDataSetChanged but with the newly chosen sort.
                sortViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Clearing and refilling keeps the header nulls in front, matching
                        // getItemViewType; on a tablet the list starts with two nulls, otherwise
                        // one.
                        mPostList.clear();

                        if (Utils.isTablet(mActivity)) {
                            mPostList.add(null);
                        }

                        mPostList.add(null);

                        // Indexes follow the label order built above; index 2 only exists when
                        // comments are allowed, and any other index leaves mCurrentSort unchanged.
                        switch (i) {
                            case 0: {
                                mCurrentSort = WoiQueries.SortBy.time;
                                break;
                            }
                            case 1: {
                                mCurrentSort = WoiQueries.SortBy.likes;
                                break;
                            }
                            case 2: {
                                mCurrentSort = WoiQueries.SortBy.comments;
                                break;
                            }
                        }

                        // Posts come from WoiQueries for this wall in the chosen sort, and follow
                        // the header entries.
                        List<WoiPost> postsOfWoi = WoiQueries.getInstance().getPostsOfWoi(mWallId, mCurrentSort);

                        mPostList.addAll(postsOfWoi);

                        notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                break;
            }
            case POST_LAYOUT: {
                // A post counts as anonymous when it has no person id, or when neither the first
                // nor the last name of its person has content according to Utils.hasContent.
                boolean isAnonymous = currentPost.getPerson_id() == null || !(Utils.hasContent(currentPost.getPerson().getFirstname()) || Utils.hasContent(currentPost.getPerson().getLastname()));
                // Checked only for posts that are not anonymous, so getPerson_id is never null
                // when equals is called here.
                boolean isPersonOfPost = (!isAnonymous) && (currentPost.getPerson_id().equals(UserPreferences.INSTANCE.getCurrentUserId()));
                // A post can be liked only if it is someone else's and its likeable flag is still
                // true; the flag turns false once the current user has liked it.
                boolean isLikeable = !isPersonOfPost && currentPost.getLikeable();

                PostViewHolder viewHolder = (PostViewHolder) holder;

                viewHolder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());

                // On tablets, post cards get 20dp left and right margins; phone rows keep the
                // margins from the layout.
                if (Utils.isTablet(mActivity)) {
                    int horizontalMargin = (int) Utils.convertDpToPixel(20f);
                    ((RecyclerView.LayoutParams) viewHolder.entry.getLayoutParams()).leftMargin = horizontalMargin;
                    ((RecyclerView.LayoutParams) viewHolder.entry.getLayoutParams()).rightMargin = horizontalMargin;
                }

                // The first bound image measures itself just before drawing, and every later row
                // reuses the stored height without waiting for a layout pass.
                if (mHeight == 0) {
                    viewHolder.postImage.getViewTreeObserver().
                            addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            viewHolder.postImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                            // The height is two thirds of the measured width,
                                            // using integer arithmetic: a 900px wide image gives
                                            // 900 * 2 / 3 = 600px, and a 1000px one gives 666px.
                                            mHeight = viewHolder.postImage.getWidth() * 2 / 3;
                                            viewHolder.postImage.getLayoutParams().height = mHeight;
                                            return true;
                                        }
                                    });
                } else {
                    viewHolder.postImage.getLayoutParams().height = mHeight;
                }

                // Named authors get their thumbnail with a profile placeholder, and tapping the
                // picture opens their profile.
                if (!isAnonymous) {
                    MeaGlide.with(viewHolder.personImage.getContext()).
                            load(currentPost.getPerson().getThumbnailPath()).
                            apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate()).into(viewHolder.personImage);

                    viewHolder.personImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(currentPost.getPerson_id()), true, true);
                        }
                    });
                } else {
                    // For anonymous posts a request is still made with the placeholder option, so
                    // the view does not keep the picture of the post this recycled holder showed
                    // before.
                    MeaGlide.with(mActivity).
                            load("null").
                            apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate()).into(viewHolder.personImage);

                    // The empty listener replaces any profile-opening listener left on a recycled
                    // holder, so tapping an anonymous picture does nothing.
                    viewHolder.personImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }

                if (isAnonymous) {
                    viewHolder.name.setText(L.get(LKey.WOI_LBL_ANONYMOUS));
                    viewHolder.name.setTextColor(mColors.getFontColor());
                    // Replaces a profile-opening listener from an earlier bind, so the anonymous
                    // label does nothing when tapped.
                    viewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                } else {
                    Person actor = currentPost.getPerson();
                    // The title is added with a trailing space only when its trimmed value is not
                    // empty: title "T", first name "F" and last name "L" give "T F L", and a blank
                    // title gives "F L".
                    String title = (!actor.getTitle().trim().isEmpty()) ? (actor.getTitle() + " ") : "";
                    String name = title + actor.getFirstname() + " " + actor.getLastname();
                    viewHolder.name.setText(name);
                    viewHolder.name.setTextColor(mColors.getFontColor());
                    viewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(currentPost.getPerson_id()), true, true);
                        }
                    });
                }

                viewHolder.name.setTypeface(TypeFaces.mBold);
                // Must run before the button-bar check below, which reads the comment button's
                // visibility.
                if (!commentsAllowed) {
                    viewHolder.commentButton.setVisibility(View.GONE);
                }

                // The bundle passes the post and wall ids and marks the screen as opened from the
                // comment button; on tablets the comments fragment is added through
                // ViewController, on phones it replaces the current one.
                viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("selectedPostId", currentPost.getId());
                        bundle.putLong("wallId", currentPost.getWallOfIdea_id());
                        bundle.putBoolean("startCommentOrigin", true);

                        WoiCommentsFragment commentFragment = new WoiCommentsFragment();
                        commentFragment.setArguments(bundle);

                        if (Utils.isTablet(mActivity)) {
                            ViewController.getInstance().addFragment(commentFragment, true, true, true);
                        } else {
                            ViewController.getInstance().changeFragment(commentFragment, true, true);
                        }
                    }
                });

                // The post's unix timestamp is passed to Utils.changeTimeformatForToday as a
                // string.
                viewHolder.time.setText(Utils.changeTimeformatForToday(currentPost.getUnixTs().toString(), true));

                // The text is shown only when it is not null, not the literal string "null" and
                // not empty; otherwise the view is hidden, so a recycled holder does not show a
                // previous post's text.
                if (currentPost.getText() != null && !currentPost.getText().equals("null") && !currentPost.getText().isEmpty()) {
                    viewHolder.post.setVisibility(View.VISIBLE);

                    viewHolder.post.setText(Utils.prepareContent(currentPost.getText()));
                    viewHolder.post.setClickable(true);
                    viewHolder.post.setLinksClickable(true);
                    viewHolder.post.setLinkTextColor(mColors.getCorporateLinkColor());
                    // Web URLs in the prepared text become clickable links in the link colour set
                    // just above.
                    Linkify.addLinks(viewHolder.post, Linkify.WEB_URLS);
                } else {
                    viewHolder.post.setVisibility(View.GONE);
                }

                // A preview image is shown under the same three conditions as the text: not null,
                // not empty and not the literal string "null".
                if (currentPost.getImagePreview() != null && !currentPost.getImagePreview().isEmpty() && !currentPost.getImagePreview().equals("null")) {
                    viewHolder.postImageLayout.setVisibility(View.VISIBLE);

                    viewHolder.postImageProgressBar.setVisibility(View.VISIBLE);
                    Drawable mDrawable = viewHolder.postImageProgressBar.getIndeterminateDrawable();
                    mDrawable.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                    // The preview path is appended to the base URL from Endpoints.
                    String imageURL = Endpoints.INSTANCE.getC_BASE_URL() + currentPost.getImagePreview();
                    Glide.with(viewHolder.postImage.getContext()).load(imageURL)
                            .apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).
                            listener(new RequestListener<Drawable>() {
                                // Returning false lets Glide handle the failure itself; the
                                // progress bar is not hidden on this path.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    viewHolder.postImageProgressBar.setVisibility(View.GONE);
                                    viewHolder.postImage.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).
                            into(viewHolder.postImage);

                    viewHolder.postImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picture screen opens the full image path instead of the preview,
                            // with the post's prepared text passed as a string.
                            PictureFragment picFrag = new PictureFragment(Endpoints.INSTANCE.getC_BASE_URL() + currentPost.getImage(), String.valueOf(Utils.prepareContent(currentPost.getText())));
                            ViewController.getInstance().changeFragment(picFrag, true, true, false);
                        }
                    });
                } else {
                    viewHolder.postImageLayout.setVisibility(View.GONE);
                }

                if (UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile().getPersonId().equals(currentPost.getPerson_id())) {
                } else {
                }

                // The counter bar appears when there is at least one like or comment. When it is
                // shown, the end divider's top margin is 11dp, and when it is hidden the margin is
                // 16dp.
                if ((currentPost.getLikes() > 0) ||
                        (currentPost.getCommentsCount() > 0)) {
                    // Like bar layout
                    viewHolder.likeCommentLayout.setVisibility(View.VISIBLE);

                    String likeCounterText = "";
                    if (currentPost.getLikes() > 0) {
                        if (currentPost.getLikes() > 0) {
                            // With 5 likes the counter reads "5 " followed by the localized like
                            // label.
                            likeCounterText += currentPost.getLikes() + " ";
                        }

                        likeCounterText += L.get(LKey.WOI_BTN_LIKE);
                        viewHolder.likeCounter.setText(likeCounterText);
                        viewHolder.likeCounter.setVisibility(View.VISIBLE);
                        viewHolder.likeCounter.setTextColor(mColors.getLighterFontColor());

                        // Tapping the like counter opens the like list for this wall and post,
                        // added on tablets and replacing the current fragment on phones.
                        viewHolder.likeCounter.setOnClickListener(v -> {
                            LikeListFragment likeFragment = LikeListFragment.newInstance(mWallId, currentPost.getId());

                            if (Utils.isTablet(mActivity)) {
                                ViewController.getInstance().addFragment(likeFragment, true, true, true);
                            } else {
                                ViewController.getInstance().changeFragment(likeFragment, true, true);
                            }
                        });
                    } else {
                        viewHolder.likeCounter.setVisibility(View.GONE);
                    }

                    if (currentPost.getCommentsCount() > 0) {
                        String comment = "";

                        if (currentPost.getCommentsCount() > 0) {
                            comment += currentPost.getCommentsCount() + " ";
                        }

                        // The label is plural only above one: 1 comment gives "1 " with the
                        // singular label, 3 comments give "3 " with the plural label.
                        if (currentPost.getCommentsCount() > 1) {
                            comment += L.get(LKey.WOI_LBL_COMMENTS);
                        } else {
                            comment += L.get(LKey.WOI_LBL_COMMENT);
                        }
                        viewHolder.commentCounter.setText(comment);
                        viewHolder.commentCounter.setVisibility(View.VISIBLE);
                        viewHolder.commentCounter.setTextColor(mColors.getLighterFontColor());

                        viewHolder.commentCounter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("startCommentOrigin", false);
                                bundle.putLong("selectedPostId", currentPost.getId());
                                bundle.putLong("wallId", currentPost.getWallOfIdea_id());

                                WoiCommentsFragment commentFragment = new WoiCommentsFragment();
                                commentFragment.setArguments(bundle);

                                if (Utils.isTablet(mActivity)) {
                                    ViewController.getInstance().addFragment(commentFragment, true, true, true);
                                } else {
                                    ViewController.getInstance().changeFragment(commentFragment, true, true);
                                }
                            }
                        });
                    } else {
                        viewHolder.commentCounter.setVisibility(View.GONE);
                    }
                    ((RelativeLayout.LayoutParams) viewHolder.entry.findViewById(R.id.endDivider).getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(11f);
                } else {
                    //no likes / comments, hide likeCounter dock
                    viewHolder.likeCommentLayout.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) viewHolder.entry.findViewById(R.id.endDivider).getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(16f);
                }

                // There are three like-button states: likeable (muted colours, tap to like),
                // already liked by the current user (link colour, tap to unlike), and the user's
                // own post (button hidden).
                if (isLikeable) {
                    // Is likeable and has not liked post
                    viewHolder.likeButton.setVisibility(View.VISIBLE);
                    final MeaIcoMoonTextView likeButtonIcon = viewHolder.likeButton.findViewById(R.id.likeIcon);
                    final MeaRegularTextView likeButtonLabel = viewHolder.likeButton.findViewById(R.id.likeButtonLabel);

                    likeButtonLabel.setText(L.get(LKey.WOI_BTN_LIKE));
                    likeButtonLabel.setTextColor(mColors.getLighterFontColor());
                    likeButtonIcon.setTextColor(mColors.getLighterFontColor());

                    viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.showPopupWithIcon(mActivity, L.get(LKey.WOI_LBL_LIKE), R.drawable.liked_popup, 1000, true);

                            // The like is applied before the request: the flag turns false and the
                            // count goes up, for example 3 to 4. The listener is removed so a
                            // second tap cannot count twice before the redraw.
                            currentPost.setLikeable(false);
                            currentPost.setLikes(currentPost.getLikes() + 1);
                            viewHolder.likeButton.setOnClickListener(null);

                            DatabaseController.getDaoSession().getWoiPostDao().update(currentPost);
                            notifyDataSetChanged();
                            // Sent after the local save and redraw; the post object passed on is
                            // the same one the callback in sendWOILikeRequest changes again.
                            sendWOILikeRequest(mWallId, currentPost);
                        }
                    });
                } else if (!currentPost.getLikeable() && !isPersonOfPost) {
                    // Already liked, tapping removes the like
                    viewHolder.likeButton.setVisibility(View.VISIBLE);
                    final MeaIcoMoonTextView likeButtonIcon = viewHolder.likeButton.findViewById(R.id.likeIcon);
                    final MeaRegularTextView likeButtonLabel = viewHolder.likeButton.findViewById(R.id.likeButtonLabel);

                    likeButtonLabel.setText(L.get(LKey.WOI_BTN_LIKE));
                    // The link colour marks a post the current user has already liked.
                    likeButtonLabel.setTextColor(mColors.getCorporateLinkColor());
                    likeButtonIcon.setTextColor(mColors.getCorporateLinkColor());

                    viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The unlike is applied the same way as a like: the flag goes back to
                            // true and the count drops by one, for example 4 to 3, before the
                            // request is sent.
                            currentPost.setLikeable(true);
                            currentPost.setLikes(currentPost.getLikes() - 1);
                            viewHolder.likeButton.setOnClickListener(null);

                            DatabaseController.getDaoSession().getWoiPostDao().update(currentPost);
                            notifyDataSetChanged();
                            sendWOILikeRequest(mWallId, currentPost);
                        }
                    });
                } else {
                    // The user's own posts have no like button.
                    viewHolder.likeButton.setVisibility(View.GONE);
                }

                // The button bar and its divider are hidden when neither a like nor a comment
                // button is visible, and shown again otherwise, since holders are recycled.
                if (viewHolder.likeButton.getVisibility() == View.GONE &&
                        viewHolder.commentButton.getVisibility() == View.GONE) {
                    //hide button layout
                    viewHolder.entry.findViewById(R.id.buttonLayout).setVisibility(View.GONE);
                    viewHolder.entry.findViewById(R.id.woiPostDivider).setVisibility(View.GONE);

                } else {
                    viewHolder.entry.findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                    viewHolder.entry.findViewById(R.id.woiPostDivider).setVisibility(View.VISIBLE);
                }

                // The comment button's visibility is reset from commentsAllowed at the end of each
                // bind, so a recycled holder always starts from the same state.
                viewHolder.commentButton.setVisibility(View.VISIBLE);

                if (!commentsAllowed) {
                    viewHolder.commentButton.setVisibility(View.GONE);
                }

                // setOnClickListener replaces the listener set earlier in this bind; the values in
                // this bundle match those set there.
                viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("startCommentOrigin", true);
                        bundle.putLong("selectedPostId", currentPost.getId());
                        bundle.putLong("wallId", currentPost.getWallOfIdea_id());

                        WoiCommentsFragment commentFragment = new WoiCommentsFragment();
                        commentFragment.setArguments(bundle);

                        if (Utils.isTablet(mActivity)) {
                            ViewController.getInstance().addFragment(commentFragment, true, true, true);
                        } else {
                            ViewController.getInstance().changeFragment(commentFragment, true, true);
                        }
                    }
                });

                // Label and icon of the comment button get the muted font colour on every bind.
                MeaIcoMoonTextView icon = viewHolder.commentButton.findViewById(R.id.commentIcon);
                MeaRegularTextView label = viewHolder.commentButton.findViewById(R.id.commentButtonLabel);
                label.setText(L.get(LKey.WOI_BTN_COMMENT));
                label.setTextColor(mColors.getLighterFontColor());
                icon.setTextColor(mColors.getLighterFontColor());
            }
        }
    }

    /**
     * Rebuilds the rows from the database: the header nulls first, then the wall's posts in the
     * current sort. It then redraws every row.
     */
    public void customNotifyDataSetChanged() {
        Log.d(TAG, "customNotifyDataSetChanged");

        mPostList.clear();

        // null entries stand for the header rows (tablet placeholder and sort bar)
        if (Utils.isTablet(mActivity)) {
            mPostList.add(null);
        }

        mPostList.add(null);

        // The query uses mCurrentSort, so a sort chosen in the spinner is kept on reload.
        List<WoiPost> postsOfWoi = WoiQueries.getInstance().getPostsOfWoi(mWallId, mCurrentSort);

        mPostList.addAll(postsOfWoi);

        notifyDataSetChanged();
    }

    /**
     * The optional update control is paused before the request is made.
     */
    private void sendWOILikeRequest(long wallId, WoiPost post) {
        if (updateControl != null) {
            updateControl.pause();
        }

        // The callback passed to likePost reverts the local like or unlike, saves it and redraws.
        // Wall updates then resume with a delay of 0.
        final boolean liked = !post.getLikeable();
        WoiController.INSTANCE.likePost(wallId, post.getId(), () -> {
            post.setLikeable(liked);
            post.setLikes(post.getLikes() + (liked ? -1 : 1));

            DatabaseController.getDaoSession().getWoiPostDao().update(post);
            notifyDataSetChanged();

            if (updateControl != null) {
                updateControl.resume(0L);
            }

            // The function passed to likePost must return a value; null is returned because
            // nothing uses it.
            return null;
        });
    }

    @Override
    public int getItemCount() {
        // Header entries count as rows: 3 posts give 4 rows on a phone and 5 on a tablet.
        return mPostList.size();
    }

    /**
     * Holds the views of the sort row, looked up once when the holder is created.
     */
    class SortViewHolder extends RecyclerView.ViewHolder {
        MeaRegularTextView label;
        MeaRelativeLayout spinnerLayout;
        Spinner spinner;
        ImageView arrow;
        View entry;

        public SortViewHolder(View v) {
            super(v);
            entry = v;
            label = v.findViewById(R.id.sort);
            spinner = v.findViewById(R.id.sortSpinner);
            arrow = v.findViewById(R.id.spinnerArrow);
            spinnerLayout = v.findViewById(R.id.sortSpinnerLayout);
        }
    }

    /**
     * Holds the views of a post row, looked up once so that each bind only sets values.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {

        RoundedImageViewGlide personImage;
        MeaRegularTextView name;
        MeaRegularTextView time;
        MeaRegularTextView post;
        RelativeLayout postImageLayout;
        RoundedImageViewGlide postImage;
        ProgressBar postImageProgressBar;
        LinearLayout likeCommentLayout;
        MeaRegularTextView likeCounter;
        MeaRegularTextView commentCounter;
        RelativeLayout likeButton;
        RelativeLayout commentButton;
        RelativeLayout entry;

        public PostViewHolder(View v) {
            super(v);

            personImage = v.findViewById(R.id.personIcon);
            // The name view is taken from the net.caldetra.mea.cfg resource class, not from R like
            // the other views.
            name = v.findViewById(net.caldetra.mea.cfg.R.id.name);
            time = v.findViewById(R.id.time);
            post = v.findViewById(R.id.post);
            postImageLayout = v.findViewById(R.id.postImageLayout);
            postImage = v.findViewById(R.id.postImage);
            postImageProgressBar = v.findViewById(R.id.postImageProgressBar);
            likeCommentLayout = v.findViewById(R.id.likeCommentLayout);
            likeCounter = v.findViewById(R.id.likeCounter);
            commentCounter = v.findViewById(R.id.commentCounter);
            likeButton = v.findViewById(R.id.likeButton);
            commentButton = v.findViewById(R.id.commentButton);
            // entry is the card found by id inside the inflated view; backgrounds, tablet margins
            // and the divider and button-bar lookups all go through it.
            entry = v.findViewById(R.id.woiPostItem);

            name.disableColorChange();
        }
    }

    /**
     * Wraps the blank tablet spacer; nothing is bound to it.
     */
    class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View v) {
            super(v);
        }
    }
}
