package net.caldetra.mea.helper;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

/**
 * Makes sure the logged-in user has a Person row: when none exists for the profile's person id,
 * one is made from the profile's name, photo, mail and social links. An existing row is left as it
 * is; InternalUserSync keeps it in step with the profile.
 */
public class UserProfileToPerson {

    private static final String TAG = "UserProfileToPerson";

    private UserProfileToPerson() {
    }

    public static Person createPersonFromProfile(Profile profile) {
        if (profile == null || !Utils.hasContent(profile.getPersonId())) {
            return null;
        }
        PersonDao personDao = DatabaseController.getDaoSession().getPersonDao();
        Person existing = personDao.load(profile.getPersonId());
        if (existing != null) {
            return existing;
        }

        Person person = new Person(
                profile.getPersonId(),
                text(profile.getPersonTitle()),
                text(profile.getFirstName()),
                text(profile.getLastName()),
                Utils.replaceNameForSorting(profile.getFirstName()),
                Utils.replaceNameForSorting(profile.getLastName()),
                text(profile.getPhoto()),
                text(profile.getThumbnail()),
                text(profile.getPersonEmail()),
                "",
                "",
                "",
                "",
                "no",
                false,
                false,
                profile.getPersonUnixTimestamp(),
                profile.getSetupCompleteUnixTimestamp(),
                text(profile.getPersonXing()),
                text(profile.getPersonLinkedIn()));
        personDao.insertOrReplace(person);
        Log.d(TAG, "person created for user " + profile.getPersonId());
        return person;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
