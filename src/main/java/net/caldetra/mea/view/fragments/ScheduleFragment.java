package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.controll.refac.user.UserDataListener;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.interfaces.AgendaFilterCallbacks;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.util.AgendaFilterHelper.FilterData;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.exporter.ScheduleExporter;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.EventListAdapterBase;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * The agenda: one tab per convention day and the sessions of the chosen day, narrowed by the
 * schedule context of the menu entry or deep link and by the filters the user picks. Offers the
 * filter screen, a text search over all days and a mail export of the filtered agenda. Shows the
 * day again after each user-data sync, which gives new own appointments their server ids.
 */
public class ScheduleFragment extends MeaFragment implements AgendaFilterCallbacks, IOnResume, UserDataListener {

    /** Bundle flag: opened from a session's category, so the title bar offers back, not the menu. */
    public static final String ARGS = "scheduleFromDetails";

    /** Day whose session details were open last; the next agenda opens on it. */
    private static Day sBackFromDetailsDay;

    private String mName;
    private View mLayout;
    private ScheduleContext mScheduleContext = new ScheduleContext();
    private EventListAdapterBase mAdapter;
    private List<Day> mDays = new ArrayList<>();
    private Day mSelectedDay;
    /** Filters chosen by the user in the filter screen. */
    private List<FilterData> mUserFilter = new ArrayList<>();

    public static void setBackFromEventDetailsTrue(Day day) {
        sBackFromDetailsDay = day;
    }

    public void setScheduleContext(ScheduleContext scheduleContext) {
        mScheduleContext = scheduleContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.schedule_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(mScheduleContext.isPlannerOnly ? PiwikTracker.MY_PLANNER : PiwikTracker.AGENDA, null, mActivity.getApplicationContext());

        setTitle(mName);
        if (getArguments() != null && getArguments().getBoolean(ARGS, false)) {
            enableBackButton();
        } else {
            enableMenuButton();
        }

        // the query that gives no days without a convention: a logout pops the back stack to this
        // agenda after the convention is cleared, on its way to the splash
        mDays = DayQueries.getInstance().getDayList(mScheduleContext.days != null ? mScheduleContext.days : DayQueries.getInstance().getDayIdList());
        mSelectedDay = pickDay(sBackFromDetailsDay);
        sBackFromDetailsDay = null;

        mAdapter = new EventListAdapterBase();
        mAdapter.setScheduleContext(mScheduleContext);
        mAdapter.setOnResumeNotifier(this);
        RecyclerView recyclerView = (RecyclerView) mLayout.findViewById(R.id.eventRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);

        if (mScheduleContext.isFilterEnabled) {
            enableFilterIcon(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.addFragment(new AgendaFilterFragment(ScheduleFragment.this, null, mUserFilter, mScheduleContext), true, true, true);
                }
            });
        }
        setFilterCounter(mUserFilter.size());

        final LinearLayout daySelection = (LinearLayout) mLayout.findViewById(R.id.daySelection);
        enableSearchButtonTitlebar(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return true;
            }
        }, daySelection, new SearchNotifier() {
            @Override
            public void searchIsEnabled() {
            }

            @Override
            public void searchIsDisabled() {
                showDay(mSelectedDay);
            }
        });

        if (mScheduleContext.isExportEnabled) {
            enableExport(new Runnable() {
                @Override
                public void run() {
                    new ScheduleExporter(mActivity).prepareEmailContent(
                            BlockQueries.getInstance().getExportList(mAdapter.getFilterList(), mDays, !mAdapter.getFilterList().isEmpty()));
                }
            });
        }

        buildDayTabs();
        showDay(mSelectedDay);
        UserDataController.INSTANCE.addUserDataListener(this);
    }

    @Override
    public void onStop() {
        UserDataController.INSTANCE.removeUserDataListener(this);
        super.onStop();
    }

    @Override
    public void onUserDataSyncFinished() {
        // posted, so the day is read after the sync's answer was stored
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    showDay(mSelectedDay);
                }
            }
        });
    }

    /**
     * The wanted day if the agenda shows it, else today if shown, else the first day.
     */
    private Day pickDay(Day wanted) {
        Day today = DayQueries.getInstance().getCurrentDay();
        Day fallback = mDays.isEmpty() ? null : mDays.get(0);
        for (Day day : mDays) {
            if (wanted != null && day.getId() == wanted.getId()) {
                return day;
            }
            if (today != null && day.getId() == today.getId()) {
                fallback = day;
            }
        }
        return fallback;
    }

    private void buildDayTabs() {
        LinearLayout dayContainer = (LinearLayout) mLayout.findViewById(R.id.dayContainer);
        dayContainer.removeAllViews();
        mLayout.findViewById(R.id.daySelection).setBackgroundColor(mColors.getLighterBackgroundColor());
        for (final Day day : mDays) {
            MeaRegularTextView tab = (MeaRegularTextView) LayoutInflater.from(mActivity).inflate(R.layout.item_schedule_day, dayContainer, false);
            tab.setText(Format.convertDayFormat(day.getDay_date()));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDay(day);
                }
            });
            dayContainer.addView(tab);
        }
    }

    private void showDay(Day day) {
        mSelectedDay = day;
        LinearLayout dayContainer = (LinearLayout) mLayout.findViewById(R.id.dayContainer);
        for (int i = 0; i < dayContainer.getChildCount(); i++) {
            boolean selected = day != null && mDays.get(i).getId() == day.getId();
            MeaRegularTextView tab = (MeaRegularTextView) dayContainer.getChildAt(i);
            tab.setTextColor(selected ? mColors.getCorporateLinkColor() : mColors.getLighterFontColor());
            tab.setSelected(selected);
        }

        MeaLightTextView emptyText = (MeaLightTextView) mLayout.findViewById(R.id.noEventsTextView);
        emptyText.setTextColor(mColors.getLighterFontColor());
        if (day == null) {
            emptyText.setText(L.get(LKey.ALERT_MSG_NO_CONTENT));
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        mAdapter.displayEventsByDay(day);
        mAdapter.notifyDataSetChanged(mUserFilter);
        emptyText.setText(L.get(LKey.SCHEDULE_LBL_NO_MATCH));
        emptyText.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLiveFilterActivated() {
        // Only sessions of today can be running, so the agenda turns to today.
        Day today = pickDay(DayQueries.getInstance().getCurrentDay());
        if (today != null) {
            mSelectedDay = today;
        }
    }

    @Override
    public void updateFilter(List<FilterData> activeFilter) {
        mUserFilter = new ArrayList<>(activeFilter);
        setFilterCounter(mUserFilter.size());
        showDay(mSelectedDay);
    }

    @Override
    public void callOnResume() {
        showDay(mSelectedDay);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
