package net.caldetra.mea.util;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.Person;

/**
 * The user's own data on content rows: planner entries, person and exhibitor favourites and read
 * news. A change is stored on the row with its sync flag set, so UserDataController sends it with
 * the next user data sync, which is started right away.
 */
public class UserDataHelper {

    private UserDataHelper() {
    }

    public static boolean isInPlaner(Block block) {
        return block != null && Boolean.TRUE.equals(block.getInPlaner());
    }

    public static void addToSchedule(Block block) {
        setInPlaner(block, true);
    }

    public static void removeFromSchedule(Block block) {
        setInPlaner(block, false);
    }

    private static void setInPlaner(Block block, boolean inPlaner) {
        if (block == null) {
            return;
        }
        block.setInPlaner(inPlaner);
        block.setNeedPlannerSync(true);
        DatabaseController.getDaoSession().getBlockDao().update(block);
        UserDataController.INSTANCE.syncUserData();
    }

    public static boolean isPersonFav(Person person) {
        return person != null && Boolean.TRUE.equals(person.getFavorite());
    }

    public static void addPersonToFav(Person person) {
        setPersonFav(person, true);
    }

    public static void removePersonFromFav(Person person) {
        setPersonFav(person, false);
    }

    private static void setPersonFav(Person person, boolean favorite) {
        if (person == null) {
            return;
        }
        person.setFavorite(favorite);
        person.setNeedSync(true);
        DatabaseController.getDaoSession().getPersonDao().update(person);
        UserDataController.INSTANCE.syncUserData();
    }

    public static boolean isExhibitorFav(Exhibitor exhibitor) {
        return exhibitor != null && Boolean.TRUE.equals(exhibitor.getFavorite());
    }

    public static void addExhibitorToFav(Exhibitor exhibitor) {
        setExhibitorFav(exhibitor, true);
    }

    public static void removeExhibitorFromFav(Exhibitor exhibitor) {
        setExhibitorFav(exhibitor, false);
    }

    private static void setExhibitorFav(Exhibitor exhibitor, boolean favorite) {
        if (exhibitor == null) {
            return;
        }
        exhibitor.setFavorite(favorite);
        exhibitor.setNeedSync(true);
        DatabaseController.getDaoSession().getExhibitorDao().update(exhibitor);
        UserDataController.INSTANCE.syncUserData();
    }

    /** A news item read for the first time is queued to be reported as read. */
    public static void markNewsAsRead(News news) {
        if (news == null || Boolean.TRUE.equals(news.getIsRead())) {
            return;
        }
        news.setIsRead(true);
        news.setNeedSync(true);
        DatabaseController.getDaoSession().getNewsDao().update(news);
        UserDataController.INSTANCE.syncUserData();
    }
}
