package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.QuizListViewAdapter;

/**
 * The list of quizzes: all quizzes of the convention, or only those whose ids the menu entry
 * names. Tapping a card starts the quiz, or shows its results once it is finished.
 */
public class QuizOverviewFragment extends MeaFragment {

    private static final String TAG = "QuizOverviewFragment";
    private String mName;

    private final List<Long> mQuizIdList = new ArrayList<>();
    private QuizListViewAdapter mQuizAdapter;

    public QuizOverviewFragment() {
    }

    /**
     * @param quizIds the menu entry's ids, a JSON array such as "[1,2]" or a single id.
     */
    public QuizOverviewFragment(String quizIds) {
        try {
            JSONArray idArray = new JSONArray(quizIds.startsWith("[") ? quizIds : "[" + quizIds + "]");
            for (int i = 0; i < idArray.length(); i++) {
                mQuizIdList.add(idArray.getLong(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.quiz_overview, container, false);
        view.setBackgroundColor(mColors.getLighterBackgroundColor());
        return view;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("quiz", mName, mActivity.getApplicationContext());

        setTitle(mName);
        enableMenuButton();

        mQuizAdapter = new QuizListViewAdapter(mActivity, mQuizIdList);
        ListView quizListView = (ListView) getView().findViewById(R.id.quizListView);
        quizListView.setAdapter(mQuizAdapter);
        enableSaveListViewPosition(quizListView);

        super.onStart();
    }

    @Override
    public void onStop() {
        if (mQuizAdapter != null) {
            mQuizAdapter.removeNotificationBtnListener();
        }
        super.onStop();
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
