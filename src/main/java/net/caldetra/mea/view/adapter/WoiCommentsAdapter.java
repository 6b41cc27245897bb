/*
 * Shows one post and its comment thread in a RecyclerView: row 0 is the post itself, the middle
 * rows are comments and replies, and the last row is an empty spacer. The constructor loads the
 * post and its author from the local queries, but rows only exist after notifyDataSetChanged(long)
 * fills commentsList with the post, its comments and a trailing null. Binding wires the like,
 * comment, answer and profile taps. Like taps change and save the local entity and pass the id to
 * likePost, while comment and answer taps record the selected row and call writePost.
 * selectedPostId and selectedPostPosition are shared by all rows, so after rebinding only the most
 * recently chosen row keeps its highlight.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaDivider;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.PictureFragment;
import net.caldetra.mea.view.fragments.WoiCommentsFragment;
import net.caldetra.mea.view.fragments.likelist.LikeListFragment;

/**
 * Subclasses supply the three actions the rows need: writePost gets the target id, row position,
 * scroll offset and answered name; onChangeFragment runs before a profile opens on tablets; and
 * likePost gets an id for both like and unlike taps.
 */
public abstract class WoiCommentsAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "WoiCommentsAdapter";

    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row is
     * created. The click handlers and loadImage read it for the tablet check.
     */
    private Context context;
    private WoiPost originPost;
    private Person originPerson;
    /**
     * Index 0 is originPost and the last entry is null for the spacer row, as built by
     * notifyDataSetChanged(long). It is empty until then, so getItemCount returns 0 right after
     * construction.
     */
    private List<WoiPost> commentsList = new ArrayList<>();
    /**
     * Id of the post or comment whose comment or answer button was last tapped, or -1 for none.
     * Binding compares it with originPost to choose the comment button colour.
     */
    private long selectedPostId;
    /**
     * Adapter position of that selection, or -1. It is used to rebind the old row when another row
     * is picked.
     */
    private int selectedPostPosition;
    private Profile userProfile;
    private MeaColor colors;
    private boolean commentsAllowed;
    /**
     * Id of a freshly created entity to scroll to once it appears in the list, or -1. It is
     * cleared as soon as the scroll is requested.
     */
    private long newEntityId;
    private InputMethodManager imm;
    private String conventionId;
    private WoiCommentsFragment.ScrollToNotifier scrollToNotifier;

    /**
     * Only the next notifyDataSetChanged(long) call uses these, because that is where newEntityId
     * is searched for. Passing -1 requests no scroll.
     */
    public void setScrollToNotifier(@Nullable WoiCommentsFragment.ScrollToNotifier scrollToNotifier, long newEntityId) {
        this.scrollToNotifier = scrollToNotifier;
        this.newEntityId = newEntityId;
    }

    /**
     * onCreateViewHolder switches on these same constants.
     */
    private final int ORIGIN_POST_LAYOUT = 0;
    private final int COMMENTS_LAYOUT = 1;
    private final int SPACER_LAYOUT = 2;

    /**
     * isFromWall preselects the origin post so its comment button starts highlighted.
     * commentsAllowed decides whether the comment and answer buttons are shown.
     * originPost.getPerson_id() is called at once, so the lookup has to return a post.
     */
    public WoiCommentsAdapter(long postId, boolean isFromWall, boolean commentsAllowed) {
        imm = (InputMethodManager) Controller.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        conventionId = GlobalPreferences.getInstance().getCurrentConventionString();

        selectedPostId = -1;
        selectedPostPosition = -1;
        newEntityId = -1;
        this.commentsAllowed = commentsAllowed;
        // Cached once here. A login or logout that happens later is not seen by the like checks
        // that use this field.
        userProfile = UserManager.INSTANCE.isLoggedIn() ? UserPreferences.INSTANCE.getProfile() : null;
        originPost = WoiQueries.getInstance().getPostById(postId);

        // A post without a person id leaves originPerson null, and binding then shows the post as
        // anonymous.
        if(originPost.getPerson_id() != null) {
            originPerson = new PersonQueries().getPersonById(originPost.getPerson_id(), conventionId, false, true);
        }

        colors = MeaColor.getInstance();

        if(isFromWall) {
            selectedPostId = originPost.getId();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so a one-item list is treated as the origin post and not as
        // the spacer. Example with the post, two comments and the spacer (size 4): 0 is origin, 1
        // and 2 are comments, 3 is the spacer.
        if(position == 0) {
            return ORIGIN_POST_LAYOUT;
        } else if (position == commentsList.size()-1) {
            return SPACER_LAYOUT;
        } else {
            return COMMENTS_LAYOUT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stored for the click handlers and loadImage, which check for a tablet layout.
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case ORIGIN_POST_LAYOUT:
                 view = LayoutInflater.from(context).inflate(net.caldetra.mea.R.layout.item_woi_post, parent, false);
                 viewHolder = new OriginPostViewHolder(view);
                break;

            // Any type other than ORIGIN_POST_LAYOUT and SPACER_LAYOUT gets a comment row. Changing
            // the COMMENTS_LAYOUT value therefore does not break inflation.
            default:
                 view = LayoutInflater.from(context).inflate(net.caldetra.mea.R.layout.item_woi_comment, parent, false);
                 viewHolder = new CommentsViewHolder(view);
                break;

            case SPACER_LAYOUT:
                 // The spacer is a plain view 125dp high, converted to pixels with the display
                 // density; at density 2.0 that is 250px.
                 view = new View(context);
                 view.setLayoutParams(new ViewGroup.LayoutParams(
                         ViewGroup.LayoutParams.MATCH_PARENT,
                         (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, context.getResources().getDisplayMetrics())));
                 view.setBackgroundColor(colors.getBackgroundColor());
                 viewHolder = new SpacerViewHolder(view);
                break;
        }

        return viewHolder;
    }

    public void setSelectedPostId(long selectedPostId) {
        this.selectedPostId = selectedPostId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the same rule as getItemViewType. The spacer position matches neither case
        // and gets no binding, which matters because its list entry is null.
        switch (getItemViewType(position)) {
            case ORIGIN_POST_LAYOUT:
                final OriginPostViewHolder originViewHolder = (OriginPostViewHolder) holder;

                // A missing author is replaced by a placeholder Person with no ID, named with the
                // anonymous label, so buildPersonName still works. The placeholder keeps a null
                // ID, so every later bind takes this branch again. The empty listener replaces any
                // profile handler left on a recycled view.
                if(originPerson == null || originPerson.getID() == null) {
                    originPerson = new Person();
                    originPerson.setFirstname(L.get(LKey.WOI_LBL_ANONYMOUS));
                    originPerson.setLastname("");
                    originViewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    originViewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On tablets the subclass hook runs before the profile fragment
                            // replaces the current one.
                            if(Utils.isTablet(context)) {
                                onChangeFragment();
                            }
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(originPerson.getID()), true, true);
                        }
                    });
                }

                originViewHolder.name.setText(buildPersonName(originPerson));
                originViewHolder.name.setTextColor(colors.getFontColor());
                originViewHolder.name.setTypeface(TypeFaces.mBold);

                originViewHolder.time.setText(Utils.changeTimeformatForToday(originPost.getUnixTs().toString(), true));

                // After the placeholder swap originPerson is never null here, so the ID check
                // alone decides. Only real authors get a photo and a profile link.
                if(originPerson != null && originPerson.getID() != null) {
                    loadImage(originViewHolder.personImage, originPerson.getThumbnailPath(), originPerson);
                    originViewHolder.personImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(Utils.isTablet(context)) {
                                onChangeFragment();
                            }
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(originPerson.getID()), true, true);
                        }
                    });
                } else {
                    // An empty path with no person makes loadImage show the profile placeholder.
                    loadImage(originViewHolder.personImage, "", null);
                    originViewHolder.personImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

                //Set the Content
                if(Utils.hasContent(originPost.getText())) {
                    originViewHolder.post.setVisibility(View.VISIBLE);
                    // The prepared text is set first. Linkify then turns plain web addresses in it
                    // into clickable links in the corporate link colour.
                    originViewHolder.post.setText(Utils.prepareContent(originPost.getText()));
                    originViewHolder.post.setClickable(true);
                    originViewHolder.post.setLinksClickable(true);
                    originViewHolder.post.setLinkTextColor(MeaColor.getInstance().getCorporateLinkColor());
                    Linkify.addLinks(originViewHolder.post, Linkify.WEB_URLS);
                } else {
                    originViewHolder.post.setVisibility(View.GONE);
                }


                // In this screen the origin card always shows the action shadow and hides the post
                // divider.
                originViewHolder.entry.findViewById(net.caldetra.mea.R.id.actionLayoutShadow).setVisibility(View.VISIBLE);
                originViewHolder.entry.findViewById(net.caldetra.mea.R.id.woiPostDivider).setVisibility(View.GONE);


                //Third Lane of the PostCard
                if(Utils.hasContent(originPost.getImagePreview())) {
                    // The spinner is tinted with the link colour and stays visible until the
                    // preview is ready. The image view is only made visible in onResourceReady.
                    originViewHolder.postImageProgressBar.getIndeterminateDrawable().setColorFilter(colors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                    // The preview path is relative and is appended to the base URL. The tap
                    // handler below opens getImage() rather than the preview path.
                    String imagePath = Endpoints.INSTANCE.getC_BASE_URL() + originPost.getImagePreview();
                    Glide.with(originViewHolder.postImage.getContext()).load(imagePath).apply(new RequestOptions()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure normally. The spinner
                            // is not hidden on this path.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e(TAG, "onResourceReady");
                            originViewHolder.postImageProgressBar.setVisibility(View.GONE);
                            originViewHolder.postImage.setVisibility(View.VISIBLE);
                            // Returning false lets Glide still place the drawable into postImage
                            // after the views are switched.
                            return false;
                        }
                    }).into(originViewHolder.postImage);

                    originViewHolder.postImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureFragment fragment = new PictureFragment(Endpoints.INSTANCE.getC_BASE_URL() + originPost.getImage(), String.valueOf(Utils.prepareContent(originPost.getText())));

                            // Hides the soft keyboard before the picture opens, so an open reply
                            // keyboard does not cover it.
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


                            // On tablets the picture opens full screen, added on top of the
                            // current fragment. On phones it replaces the current fragment.
                            if(Utils.isTablet(context)) {
                                fragment.useFullScreen();

                                ViewController.getInstance().addFragment(fragment, true, true, false);
                            } else {
                                ViewController.getInstance().changeFragment(fragment, true, true, false);
                            }
                        }
                    });
                } else {
                    // Without a preview the whole image area is hidden, so the spinner never
                    // shows.
                    originViewHolder.postImageLayout.setVisibility(View.GONE);
                }

                //Fourth Lane of the PostCard
                originViewHolder.likeCounter.setTextColor(colors.getLighterFontColor());
                originViewHolder.commentCounter.setTextColor(colors.getLighterFontColor());

                // A count becomes a number plus a space only when it is positive. Example: 3 likes
                // and 1 comment give "3 " + like label and "1 " + the singular comment label. With
                // 2 comments the plural label is used. A zero count gives just the label, but that
                // counter is hidden below.
                String likeText = originPost.getLikes() > 0 ? originPost.getLikes().toString() + " " : "";
                String commentText = originPost.getCommentsCount() > 0 ? originPost.getCommentsCount().toString() + " " : "" ;
                commentText = originPost.getCommentsCount() > 1 ? commentText + L.get(LKey.WOI_LBL_COMMENTS) : commentText + L.get(LKey.WOI_LBL_COMMENT);
                if(originPost.getCommentsCount() == 0) {
                    originViewHolder.commentCounter.setVisibility(View.GONE);
                } else {
                    originViewHolder.commentCounter.setVisibility(View.VISIBLE);
                }

                if(originPost.getLikes() == 0) {
                    originViewHolder.likeCounter.setVisibility(View.GONE);
                } else {
                    originViewHolder.likeCounter.setVisibility(View.VISIBLE);
                }

                originViewHolder.likeCounter.setText(likeText + L.get(LKey.WOI_BTN_LIKE));
                // Tapping the like count opens the list of people who liked this post. Tablets add
                // it on top, while phones replace the current fragment.
                originViewHolder.likeCounter.setOnClickListener(view -> {
                    LikeListFragment fragment = LikeListFragment.newInstance(originPost.getWallOfIdea_id(), originPost.getId());

                    if (Utils.isTablet(context)) {
                        ViewController.getInstance().addFragment(fragment, true, true, true);
                    } else {
                        ViewController.getInstance().changeFragment(fragment, true, true);
                    }
                });
                originViewHolder.commentCounter.setText(commentText);

                final MeaIcoMoonTextView likeIcon = (MeaIcoMoonTextView) originViewHolder.likeButton.findViewById(net.caldetra.mea.R.id.likeIcon);
                final MeaRegularTextView likeBtnLabel = (MeaRegularTextView) originViewHolder.likeButton.findViewById(net.caldetra.mea.R.id.likeButtonLabel);

                likeBtnLabel.setText(L.get(LKey.WOI_BTN_LIKE));

                //Like function
                //If the postperson is the profile, never show an Button or allow a Like
                if(userProfile != null && userProfile.getPersonId().equals(originPost.getPerson_id())) {
                    originViewHolder.likeButton.setVisibility(View.GONE);
                } else {
                    // getLikeable() true means the user has not liked the post yet: the button is
                    // grey and a tap likes. False means it is already liked: the button is
                    // link-coloured and a tap unlikes. In both directions the same likePost hook
                    // receives only the id.
                    if (originPost.getLikeable()) {
                        likeIcon.setTextColor(colors.getLighterFontColor());
                        likeBtnLabel.setTextColor(colors.getLighterFontColor());

                        originViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Local state changes and is saved right away, without waiting on
                                // likePost. For example, 4 likes become 5 and likeable becomes
                                // false. notifyItemChanged(0) then rebinds the row, which installs
                                // the unlike handler in place of this one.
                                likePost(originPost.getId());
                                originPost.setLikeable(false);
                                originPost.setLikes(originPost.getLikes() + 1);
                                WoiQueries.getInstance().updatePost(originPost);
                                originPost.refresh();

                                originViewHolder.likeCounter.setTextColor(colors.getCorporateLinkColor());

                                String likeText = originPost.getLikes() > 0 ? originPost.getLikes().toString() + " " : "";
                                originViewHolder.likeCounter.setText(likeText + L.get(LKey.WOI_BTN_LIKE));

                                likeIcon.setTextColor(colors.getCorporateLinkColor());
                                likeBtnLabel.setTextColor(colors.getCorporateLinkColor());

                                notifyItemChanged(0);
                            }
                        });
                    } else {
                        likeIcon.setTextColor(colors.getCorporateLinkColor());
                        likeBtnLabel.setTextColor(colors.getCorporateLinkColor());

                        originViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Mirror of the like handler: 5 likes become 4 and likeable
                                // becomes true. The rebind then installs the like handler again.
                                likePost(originPost.getId());
                                originPost.setLikeable(true);
                                originPost.setLikes(originPost.getLikes() - 1);

                                WoiQueries.getInstance().updatePost(originPost);
                                originPost.refresh();

                                originViewHolder.likeCounter.setTextColor(colors.getLighterFontColor());

                                String likeText = originPost.getLikes() > 0 ? originPost.getLikes().toString() + " " : "";
                                originViewHolder.likeCounter.setText(likeText + L.get(LKey.WOI_BTN_LIKE));

                                likeIcon.setTextColor(colors.getLighterFontColor());
                                likeBtnLabel.setTextColor(colors.getLighterFontColor());

                                notifyItemChanged(0);
                            }
                        });
                    }
                }


                final MeaIcoMoonTextView commentIcon = (MeaIcoMoonTextView) originViewHolder.commentButton.findViewById(net.caldetra.mea.R.id.commentIcon);
                final MeaRegularTextView commentLabel = (MeaRegularTextView) originViewHolder.commentButton.findViewById(net.caldetra.mea.R.id.commentButtonLabel);

                commentLabel.setText(L.get(LKey.WOI_BTN_COMMENT));

                //Hide the comment button if comments are not allowed or the logged in user's profile is not visible
                if(commentsAllowed) {
                    // This reads the stored profile directly rather than the cached userProfile.
                    // It needs a logged-in user to have a profile with a non-null visible value.
                    if(UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile().getVisible().equals("no")) {
                        originViewHolder.commentButton.setVisibility(View.GONE);
                    } else {
                        originViewHolder.commentButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    originViewHolder.commentButton.setVisibility(View.GONE);
                }

                //Comment function
                originViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The highlight is applied at once. It lasts across rebinds because the
                        // colour below is chosen from selectedPostId.
                        commentIcon.setTextColor(colors.getCorporateLinkColor());
                        commentLabel.setTextColor(colors.getCorporateLinkColor());
                        //Refresh the previously selected entry if another post was selected
                        if(selectedPostPosition != -1 && selectedPostId != originPost.getId())
                            notifyItemHasChanged(selectedPostPosition);

                        // notifyItemChanged only schedules the rebind, so the old row is redrawn
                        // after these fields change and loses its highlight.
                        selectedPostId = originPost.getId();
                        selectedPostPosition = originViewHolder.getAdapterPosition();

                        // Replies to the origin post use scroll offset 0 and no name to answer.
                        writePost(originPost.getId(), selectedPostPosition, 0, null);

                    }
                });

                // The colour is re-derived on each bind, so the origin highlight survives
                // scrolling and rebinding.
                if(originPost.getId() != selectedPostId) {
                    commentIcon.setTextColor(colors.getLighterFontColor());
                    commentLabel.setTextColor(colors.getLighterFontColor());
                } else {
                    commentIcon.setTextColor(colors.getCorporateLinkColor());
                    commentLabel.setTextColor(colors.getCorporateLinkColor());
                }

                //If neither button is shown, the button layout should not be shown
                if(originViewHolder.likeButton.getVisibility() == View.GONE && originViewHolder.commentButton.getVisibility() == View.GONE) {
                    // The button bar collapses when both buttons are hidden. This happens, for
                    // example, on the user's own post when comments are off.
                    originViewHolder.entry.findViewById(net.caldetra.mea.R.id.buttonLayout).setVisibility(View.GONE);
                } else {
                    originViewHolder.entry.findViewById(net.caldetra.mea.R.id.buttonLayout).setVisibility(View.VISIBLE);
                }
                break;

            case COMMENTS_LAYOUT:
                final CommentsViewHolder viewHolder = (CommentsViewHolder) holder;
                // position is used directly as the list index, because index 0 of commentsList
                // holds the origin post.
                final WoiPost current = commentsList.get(position);
                // A comment whose parent is not the root post is a reply to another comment.
                // Replies get the answer icon and a 7dp image margin instead of 16dp.
                final boolean isAnswer = !current.getParentId().equals(current.getRootId());

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.personImage.getLayoutParams();

                if (isAnswer) {
                    viewHolder.entry.findViewById(net.caldetra.mea.R.id.answerIconLayout).setVisibility(View.VISIBLE);
                    layoutParams.leftMargin = (int) Utils.convertDpToPixel(7);
                } else {
                    viewHolder.entry.findViewById(net.caldetra.mea.R.id.answerIconLayout).setVisibility(View.GONE);
                    layoutParams.leftMargin = (int) Utils.convertDpToPixel(16);
                }

                viewHolder.personImage.setLayoutParams(layoutParams);

                if (current.getPerson() != null) {
                    loadImage(viewHolder.personImage, current.getPerson().getThumbnailPath(), current.getPerson());
                } else {
                    loadImage(viewHolder.personImage, "", null);
                }

                String name;
                if (current.getPerson() == null) {
                    name = L.get(LKey.WOI_LBL_ANONYMOUS);
                    // The no-op listener replaces a profile handler left over from a recycled row.
                    viewHolder.personName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                } else {
                    name = buildPersonName(current.getPerson());
                    viewHolder.personName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(Utils.isTablet(context)) {
                                onChangeFragment();
                            }
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(current.getPerson().getID()), true, true);
                        }
                    });
                }

                // Copied to a final local so the answer handler can pass it as answerTo.
                final String personName = name;

                viewHolder.personName.setText(personName);
                viewHolder.personName.setTextColor(colors.getFontColor());
                viewHolder.personName.setTypeface(TypeFaces.mBold);
                viewHolder.postContent.setTextColor(colors.getFontColor());
                viewHolder.postContent.setText(Utils.prepareContent(current.getText()));
                viewHolder.postContent.setClickable(true);
                viewHolder.postContent.setLinksClickable(true);
                viewHolder.postContent.setLinkTextColor(MeaColor.getInstance().getCorporateLinkColor());
                Linkify.addLinks(viewHolder.postContent, Linkify.WEB_URLS);
                viewHolder.postTime.setText(Utils.changeTimeformatForToday(current.getUnixTs().toString(), true));
                viewHolder.postTime.setTextColor(colors.getLighterFontColor());

                // Example: 2 likes show "2 " beside the like icon, while 0 hides both the count
                // and the icon.
                if (current.getLikes() > 0) {
                    viewHolder.likeAmount.setVisibility(View.VISIBLE);
                    viewHolder.likeIcon.setVisibility(View.VISIBLE);
                    String likes = String.valueOf(current.getLikes()) + " ";
                    viewHolder.likeAmount.setText(likes);
                } else {
                    viewHolder.likeAmount.setVisibility(View.GONE);
                    viewHolder.likeIcon.setVisibility(View.GONE);
                }

                //The user's own comments can't be liked
                if(userProfile != null && current.getPerson() != null && current.getPerson().getID().equals(userProfile.getPersonId())) {
                    // On the user's own comments the like button has no handler. The count and
                    // icon still show, greyed, when the count is positive.
                    viewHolder.likeBtn.setOnClickListener(null);
                    if(current.getLikes() > 0) {
                        viewHolder.likeAmount.setVisibility(View.VISIBLE);
                        viewHolder.likeAmount.setOnClickListener(null);
                        viewHolder.likeAmount.setTextColor(colors.getLighterFontColor());
                        viewHolder.likeIcon.setTextColor(colors.getLighterFontColor());
                        viewHolder.likeIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.likeAmount.setVisibility(View.GONE);
                        viewHolder.likeIcon.setVisibility(View.GONE);
                    }
                } else {
                    // getLikeable() false means already liked, so the count is link-coloured and a
                    // tap unlikes; true is the reverse. Each tap updates and saves the entity,
                    // then rebinds this row so the opposite handler is installed.
                    if (!current.getLikeable()) {
                        viewHolder.likeAmount.setTextColor(colors.getCorporateLinkColor());
                        viewHolder.likeIcon.setTextColor(colors.getCorporateLinkColor());
                        viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                likePost(current.getId());
                                current.setLikeable(true);
                                current.setLikes(current.getLikes() - 1);

                                WoiQueries.getInstance().updatePost(current);
                                current.refresh();

                                viewHolder.likeAmount.setTextColor(colors.getLighterFontColor());
                                viewHolder.likeIcon.setTextColor(colors.getLighterFontColor());
                                // The text is set directly as well as through the rebind. A count
                                // of 0 gives an empty string, and the rebind then hides the count.
                                String likes = current.getLikes() > 0 ? String.valueOf(current.getLikes()) + " " : "";
                                viewHolder.likeAmount.setText(likes);
                                notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        });
                    } else {
                        viewHolder.likeAmount.setTextColor(colors.getLighterFontColor());
                        viewHolder.likeIcon.setTextColor(colors.getLighterFontColor());
                        viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                likePost(current.getId());
                                current.setLikeable(false);
                                current.setLikes(current.getLikes() + 1);

                                WoiQueries.getInstance().updatePost(current);
                                current.refresh();

                                viewHolder.likeAmount.setTextColor(colors.getCorporateLinkColor());
                                viewHolder.likeIcon.setTextColor(colors.getCorporateLinkColor());
                                String likes = current.getLikes() > 0 ? String.valueOf(current.getLikes()) + " " : "";
                                viewHolder.likeAmount.setText(likes);
                                notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        });
                    }
                }


                viewHolder.likeBtn.setText(L.get(LKey.WOI_BTN_LIKE));
                viewHolder.likeBtn.setTextColor(colors.getLighterFontColor());

                // Tapping the like area opens the like list for this comment. Tablets add it on
                // top and phones replace the current fragment, as for the origin post.
                viewHolder.likeLayout.setOnClickListener(view -> {
                    LikeListFragment fragment = LikeListFragment.newInstance(current.getWallOfIdea_id(), current.getId());

                    if (Utils.isTablet(context)) {
                        ViewController.getInstance().addFragment(fragment, true, true, true);
                    } else {
                        ViewController.getInstance().changeFragment(fragment, true, true);
                    }
                });

                if(commentsAllowed) {
                    viewHolder.answerBtn.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.answerBtn.setVisibility(View.GONE);
                }

                // The answer button is reset to grey on every bind, and only the tap handler
                // colours it. Its highlight therefore lasts until the row is rebound.
                viewHolder.answerBtn.setTextColor(colors.getLighterFontColor());

                viewHolder.answerBtn.setText(L.get(LKey.WOI_BTN_ANSWER));

                viewHolder.answerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedPostPosition != -1 && selectedPostId != current.getId())
                            notifyItemHasChanged(selectedPostPosition);

                        // The scroll offset is half the row height, so 200px gives 100. It becomes
                        // 0 when the previous selection sits below this row, for example when row
                        // 5 was selected and row 3 is tapped. The comparison uses the old
                        // position, so it has to run before selectedPostPosition is updated.
                        int scrollToY = viewHolder.entry.getHeight() / 2;
                        scrollToY = (selectedPostPosition > viewHolder.getAdapterPosition()) ? 0 : scrollToY;

                        selectedPostId = current.getId();
                        selectedPostPosition = viewHolder.getAdapterPosition();

                        viewHolder.answerBtn.setTextColor(colors.getCorporateLinkColor());

                        // Answering a reply targets the reply's parent rather than the reply
                        // itself. personName tells writePost who is being answered.
                        writePost((isAnswer) ? current.getParentId() : current.getId(), selectedPostPosition, scrollToY, personName);
                    }
                });

                RelativeLayout.LayoutParams dividerLayoutParams = (RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams();
                // size()-2 is the last comment, just above the spacer. It gets a full-width
                // divider, while the others are inset 16dp on each side. Example: size 5 (post,
                // three comments, null) makes position 3 full width.
                if (commentsList.size()-2 == position) {
                    dividerLayoutParams.rightMargin = 0;
                    dividerLayoutParams.leftMargin = 0;
                } else {
                    dividerLayoutParams.rightMargin = (int) Utils.convertDpToPixel(16);
                    dividerLayoutParams.leftMargin = (int) Utils.convertDpToPixel(16);
                }

                viewHolder.divider.setLayoutParams(dividerLayoutParams);
                break;

        }
    }

    @Override
    public int getItemCount() {
        // The count includes the origin post and the null spacer, so three comments give 5.
        return this.commentsList.size();
    }

    /**
     * Both branches issue the same Glide request with the profile placeholder; only the click
     * handling differs. With no person the path is forced empty so the placeholder shows, and the
     * click listener is removed. With a person, a tap opens their profile, after onChangeFragment
     * on tablets. A listener set by the caller afterwards replaces this one.
     */
    private void loadImage(ImageView imageView, String path, @Nullable Person person) {
        if(person == null) {
            path = "";
        }

        if(person == null) {
            MeaGlide.with(Controller.getInstance().getCurrentActivity())
                    .load(path)
                    .apply(new RequestOptions()
                        .placeholder(net.caldetra.mea.R.drawable.profile_placeholder)
                        .dontAnimate()
                        .dontTransform())
                    .into(imageView);

            imageView.setOnClickListener(null);

        } else {
            MeaGlide.with(Controller.getInstance().getCurrentActivity())
                    .load(path)
                    .apply(new RequestOptions()
                        .placeholder(net.caldetra.mea.R.drawable.profile_placeholder)
                        .dontAnimate()
                        .dontTransform())
                    .into(imageView);

            imageView.setOnClickListener(view -> {
                if(Utils.isTablet(context)) {
                    onChangeFragment();
                }
                ViewController.getInstance().changeFragment(new PersonsDetailsFragment(person.getID()), true, true);
            });

        }
    }

    /**
     * The title comes first, followed by a space, only when it has content. Example: title "T",
     * first "A", last "B" give "T A B"; with no title the result is "A B". An empty last name, as
     * on the anonymous placeholder, leaves a trailing space.
     */
    private String buildPersonName(Person person) {
        String title = "";

        if(Utils.hasContent(person.getTitle()))
            title = person.getTitle() + " ";

        return title + person.getFirstname() + " " + person.getLastname();
    }

    /**
     * Rebuilds the whole list for a post id. It reloads the origin post and puts it first, appends
     * its comments, then adds null as the spacer entry that getItemViewType maps to the last
     * position. Only originPost is replaced; originPerson keeps the author loaded by the
     * constructor.
     */
    public void notifyDataSetChanged(long newPostId) {
        this.originPost = WoiQueries.getInstance().getPostById(newPostId);
        commentsList.clear();
        commentsList.add(originPost);
        List<WoiPost> commentList = new WoiQueries().getCommentsForPost(newPostId, null);
        commentsList.addAll(commentList);
        commentsList.add(null);

        // When an entity id is pending and a notifier is set, its index is passed to the notifier
        // with offset 0. The id is then cleared so later refreshes do not scroll again. The null
        // check skips the spacer entry.
        if(newEntityId != -1 && scrollToNotifier != null) {
            for (int i=0; i<commentsList.size(); i++) {
                if(commentsList.get(i) != null && commentsList.get(i).getId() == newEntityId) {
                    newEntityId = -1;
                    scrollToNotifier.scrollToNewItem(i, 0);
                }
            }
        }

        // The scroll request is sent before the adapter reports its new contents.
        notifyDataSetChanged();
    }

    /**
     * Used by the tap handlers to rebind the previously selected row.
     */
    private void notifyItemHasChanged(int selectedPostPosition) {
        this.notifyItemChanged(selectedPostPosition);
    }

    /**
     * Called when a comment or answer button is tapped. postId is the post to reply to,
     * selectedPostPosition is the tapped row and scrollToY is the offset computed for it. answerTo
     * is the answered name, or null for the origin post.
     */
    public abstract void writePost(long postId, int selectedPostPosition, int scrollToY, @Nullable String answerTo);

    /**
     * Holds the views of the origin post card, looked up once for each inflated item_woi_post
     * view.
     */
    private class OriginPostViewHolder extends RecyclerView.ViewHolder {
        RoundedImageViewGlide personImage;
        MeaRegularTextView name;
        MeaRegularTextView time;
        MeaRegularTextView post;
        RelativeLayout postImageLayout;
        ImageView postImage;
        ProgressBar postImageProgressBar;
        LinearLayout likeCommentLayout;
        MeaRegularTextView likeCounter;
        MeaRegularTextView commentCounter;
        RelativeLayout likeButton;
        RelativeLayout commentButton;
        RelativeLayout entry;

        public OriginPostViewHolder(View v) {
            super(v);

            // ViewHolder class for the post
            personImage = (RoundedImageViewGlide) v.findViewById(net.caldetra.mea.R.id.personIcon);
            name = (MeaRegularTextView) v.findViewById(net.caldetra.mea.cfg.R.id.name);
            time = (MeaRegularTextView) v.findViewById(net.caldetra.mea.R.id.time);
            post = (MeaRegularTextView) v.findViewById(net.caldetra.mea.R.id.post);
            postImageLayout = (RelativeLayout) v.findViewById(net.caldetra.mea.R.id.postImageLayout);
            postImage = (ImageView) v.findViewById(net.caldetra.mea.R.id.postImage);
            postImageProgressBar = (ProgressBar) v.findViewById(net.caldetra.mea.R.id.postImageProgressBar);
            likeCommentLayout = (LinearLayout) v.findViewById(net.caldetra.mea.R.id.likeCommentLayout);
            likeCounter = (MeaRegularTextView) v.findViewById(net.caldetra.mea.R.id.likeCounter);
            commentCounter = (MeaRegularTextView) v.findViewById(net.caldetra.mea.R.id.commentCounter);
            likeButton = (RelativeLayout) v.findViewById(net.caldetra.mea.R.id.likeButton);
            commentButton = (RelativeLayout) v.findViewById(net.caldetra.mea.R.id.commentButton);
            entry = (RelativeLayout) v.findViewById(net.caldetra.mea.R.id.woiPostItem);

            // The card is recoloured and given LinearLayout params built from the inflated params,
            // with all margins set to zero.
            entry.setBackgroundColor(colors.getLighterBackgroundColor());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(entry.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, 0);
            entry.setLayoutParams(layoutParams);

            name.disableColorChange();
        }

    }

    /**
     * Row holder for one comment or reply.
     */
    private class CommentsViewHolder extends RecyclerView.ViewHolder {
        View entry;
        ImageView answerImageView;
        RoundedImageViewGlide personImage;
        MeaRegularTextView personName;
        MeaRegularTextView postContent;
        MeaRegularTextView postTime;
        LinearLayout likeLayout;
        MeaRegularTextView likeAmount;
        MeaIcoMoonTextView likeIcon;
        MeaRegularTextView likeBtn;
        MeaRegularTextView answerBtn;
        MeaDivider divider;

        public CommentsViewHolder(View v) {
            super(v);

            v.setBackgroundColor(colors.getBackgroundColor());

            entry = v;
            answerImageView = (ImageView) v.findViewById(net.caldetra.mea.R.id.answerIcon);
            personImage = (RoundedImageViewGlide) v.findViewById(net.caldetra.mea.R.id.personIcon);
            personName = (MeaRegularTextView) v.findViewById(net.caldetra.mea.cfg.R.id.name);
            postContent = (MeaRegularTextView) v.findViewById(net.caldetra.mea.R.id.postContent);
            postTime = (MeaRegularTextView) v.findViewById(net.caldetra.mea.R.id.time);
            likeLayout = (LinearLayout) v.findViewById(net.caldetra.mea.R.id.likeLayout);
            likeAmount = (MeaRegularTextView) v.findViewById(net.caldetra.mea.R.id.likeAmount);
            likeIcon = (MeaIcoMoonTextView) v.findViewById(net.caldetra.mea.R.id.likeIcon);
            likeBtn = (MeaRegularTextView) v.findViewById(net.caldetra.mea.R.id.likeBtn);
            answerBtn = (MeaRegularTextView) v.findViewById(net.caldetra.mea.R.id.answerBtn);
            divider = (MeaDivider) v.findViewById(net.caldetra.mea.R.id.divider);

            personName.disableColorChange();
            answerBtn.disableColorChange();
            likeAmount.disableColorChange();

            // This overwrites the first background with the lighter background colour at alpha 127
            // of 255, about half opacity.
            int col = colors.getLighterBackgroundColor();
            entry.setBackgroundColor(Color.argb(127, Color.red(col), Color.green(col), Color.blue(col)));
        }
    }

    /**
     * Holds the plain spacer view; nothing is bound to it.
     */
    private class SpacerViewHolder extends RecyclerView.ViewHolder {
        View spacer;

        public SpacerViewHolder(View v) {
            super(v);

            spacer = v;
        }
    }

    /**
     * Runs before a profile fragment opens, and only on tablets.
     */
    public abstract void onChangeFragment();

    /**
     * Called on both like and unlike taps with the post or comment id, before the local like count
     * and likeable flag are changed and saved.
     */
    public abstract void likePost(long id);

}
