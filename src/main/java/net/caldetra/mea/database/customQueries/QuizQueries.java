/*
 * Reads and resets quizzes of the current convention with raw SQL over the DaoSession captured
 * when the shared instance is first built. getQuizList narrows quiz ids by an optional id list,
 * convention, user group links and visibility, then loads each entity through QuizDao in position
 * order. updateQuizUserdata first clears every quiz of the convention via resetQuizUserdata, then
 * copies finished state and userdata from the given quizzes onto the stored rows in one
 * transaction.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.QuizDao;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroupDao;
import net.caldetra.mea.user.UserManager;

public class QuizQueries extends BaseQueries {

    private static final String TAG = QuizQueries.class.getSimpleName();
    private static QuizQueries sIntance;
    private DaoSession mDaoSession;

    public static QuizQueries getInstance() {
        if (sIntance == null) {
            sIntance = new QuizQueries();
        }
        return sIntance;
    }

    private QuizQueries() {
        mDaoSession = DatabaseController.getDaoSession();
    }

    public List<Quiz> getQuizList() {
        return getQuizList(new ArrayList<Long>());
    }

    /**
     * An empty ids list adds no id filter, so every matching quiz of the convention is returned;
     * the no-argument overload relies on this.
     */
    public List<Quiz> getQuizList(List<Long> ids) {
        List<Quiz> result = new ArrayList<>();
        String subQuery = "";
        if (ids.size() > 0) {
            for (Long id : ids) {
                subQuery+= id + ",";
            }
            // Drops the trailing comma: ids [4, 7] give "4,7," and then "4,7" for the IN list.
            subQuery = subQuery.substring(0, subQuery.length() - 1);
        }
        Cursor c;
        if (UserManager.INSTANCE.isLoggedIn()) {
            // DISTINCT is needed because the LEFT JOIN yields one row per group link, so a quiz
            // shared with several groups would otherwise repeat.
            String query = "SELECT DISTINCT " + "quiz." + QuizDao.Properties.Id.columnName + " FROM quiz LEFT JOIN Quiz_have_UserGroup ON "
                    + "quiz." + QuizDao.Properties.Id.columnName + " = Quiz_have_UserGroup." + QuizHaveUserGroupDao.Properties.Quiz_id.columnName;
            query += " WHERE ";
            if (ids.size() > 0) {
                query += "quiz." + QuizDao.Properties.Id.columnName + " IN (" + subQuery + ") AND ";
            }
            // A logged-in user sees quizzes linked to one of their groups or linked to none, where
            // the LEFT JOIN leaves the group column NULL. Visibility is limited to 0, 2 or 3.
            query += "quiz." + QuizDao.Properties.Convention_id.columnName + " =? AND " +
                    "(Quiz_have_UserGroup." + QuizHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")" +
                    " OR Quiz_have_UserGroup." + QuizHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )" +
                    " AND (" +
                    "quiz." + QuizDao.Properties.Visibility.columnName + " =?  OR " +
                    "quiz." + QuizDao.Properties.Visibility.columnName + " =? OR " +
                    "quiz." + QuizDao.Properties.Visibility.columnName + "=?" +
                    ")";

            query += " ORDER BY quiz." + QuizDao.Properties.Position.columnName + " ASC";

            c = mDaoSession.getDatabase().rawQuery(query, new String[]{
                    mGlobalPrefs.getCurrentConventionString(),
                    String.valueOf(0),
                    String.valueOf(2),
                    String.valueOf(3)
            });
        } else {
            String query = "SELECT DISTINCT " + "quiz." + QuizDao.Properties.Id.columnName + " FROM quiz LEFT JOIN Quiz_have_UserGroup ON "
                    + "quiz." + QuizDao.Properties.Id.columnName + " = Quiz_have_UserGroup." + QuizHaveUserGroupDao.Properties.Quiz_id.columnName;
            query += " WHERE ";
            if (ids.size() > 0) {
                query += "quiz." + QuizDao.Properties.Id.columnName + " IN (" + subQuery + ") AND ";
            }
            // When logged out, only quizzes with no group link at all qualify, and visibility must
            // be 0 or 1. The bound values follow the placeholders in order.
            query += "quiz." + QuizDao.Properties.Convention_id.columnName + " =? AND " +
                    "Quiz_have_UserGroup." + QuizHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL " +
                    " AND (" +
                    "quiz." + QuizDao.Properties.Visibility.columnName + " =?  OR " +
                    "quiz." + QuizDao.Properties.Visibility.columnName + " =?" +
                    ")";

            query += " ORDER BY quiz." + QuizDao.Properties.Position.columnName + " ASC";

            c = mDaoSession.getDatabase().rawQuery(query, new String[]{
                    mGlobalPrefs.getCurrentConventionString(),
                    String.valueOf(0),
                    String.valueOf(1)
            });
        }

        if (c != null && c.moveToFirst()) {
            do {
                // Only the id is selected, so each row becomes an entity through a separate load.
                // The list keeps the ORDER BY position order.
                result.add(mDaoSession.getQuizDao().load(c.getLong(0)));
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return result;
    }

    public void updateQuizUserdata(List<Quiz> quizes) {
        // Resetting first means that quizzes missing from the list, or whose userdata is null, end
        // up cleared instead of keeping old values.
        resetQuizUserdata();
        List<Quiz> tempQuizes = new ArrayList<>();
        for (Quiz quiz : quizes) {
            // Changes go onto the stored entity rather than the passed one, so only finished and
            // userdata are written. Ids not found in the table are skipped.
            Quiz tmpQuiz = mDaoSession.getQuizDao().load(quiz.getId());
            if (tmpQuiz != null && quiz.getUserdata() != null) {
                tmpQuiz.setFinished(quiz.getFinished());
                tmpQuiz.setUserdata(quiz.getUserdata());
                tempQuizes.add(tmpQuiz);
            }
        }

        mDaoSession.getQuizDao().updateInTx(tempQuizes);
    }

    public void resetQuizUserdata() {
        // clear userdata and finished state of all quizzes of the current convention
        String query = "UPDATE quiz SET " + QuizDao.Properties.Userdata.columnName + "=?," + QuizDao.Properties.Finished.columnName + "=?"
                + " WHERE " + QuizDao.Properties.Convention_id.columnName + "=?";
        // Userdata is set to an empty string and finished to 0. Stepping the cursor below is what
        // runs the UPDATE, after which the cursor is closed.
        Cursor c = mDaoSession.getDatabase().rawQuery(query, new String[]{"", String.valueOf(0), mGlobalPrefs.getCurrentConventionString()});
        if (c != null && c.moveToFirst()) {
            while (c.moveToNext()) {

            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    public void resetAllQuizUserdata() {
        // The same reset without the convention condition, so every quiz in the table is cleared.
        String query = "UPDATE quiz SET " + QuizDao.Properties.Userdata.columnName + "=?," + QuizDao.Properties.Finished.columnName + "=?";
        Cursor c = mDaoSession.getDatabase().rawQuery(query, new String[]{"", String.valueOf(0)});
        if (c != null && c.moveToFirst()) {
            while (c.moveToNext()) {

            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }
}
