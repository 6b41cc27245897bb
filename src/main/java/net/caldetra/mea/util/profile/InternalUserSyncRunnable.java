/*
 * Copies the logged-in user's Person row, their convention profile for the current convention,
 * their group memberships and, in a convention context, their tags into the stored Profile, then
 * reports through cb[0]. Missing rows are replaced by in-memory defaults from InternalUserSync. If
 * no convention profile can be obtained, or any step throws, failed() runs instead of success().
 */
package net.caldetra.mea.util.profile;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;

final class InternalUserSyncRunnable implements Runnable {
    /**
     * Only the first element is read; a null array or a null first element means no callback runs.
     */
    final InternalUserSync.InternalUserSyncCb[] cb;
    /**
     * When true, search tags and own tags are also copied into the profile.
     */
    final boolean conventionContext;

    InternalUserSyncRunnable(InternalUserSync.InternalUserSyncCb[] cb, boolean conventionContext) {
        this.cb = cb;
        this.conventionContext = conventionContext;
    }

    @Override
    public void run() {
        try {
            long start = System.currentTimeMillis();

            // The person id comes from the profile already stored, so that profile must exist
            // before run() starts.
            String personId = UserPreferences.INSTANCE.getProfile().getPersonId();
            Person person = DatabaseController.getDaoSession().getPersonDao().load(personId);
            ConventionProfile conventionProfile = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                    .where(
                            ConventionProfileDao.Properties.Person_id.eq(personId),
                            ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                    .unique();

            // The default Person fills only this sync and is not written to the database here.
            if (person == null) {
                person = InternalUserSync.generateDefaultPersonEntity(personId);
            }

            if (conventionProfile == null) {
                conventionProfile = InternalUserSync.generateDefaultConventionProfileEntity(person, GlobalPreferences.getInstance().getCurrentConventionString());
            }

            // Reached only when the default profile could not be built, such as for a non-numeric
            // convention id.
            if(conventionProfile == null) {
                if(cb != null && cb[0] != null) {
                    cb[0].failed();
                }
                return;
            }

            // The stored profile is changed in place and written back by setProfile() below.
            Profile userProfile = UserPreferences.INSTANCE.getProfile();
            userProfile.setPersonId(person.getID());
            userProfile.setPersonTitle(person.getTitle());
            userProfile.setFirstName(person.getFirstname());
            userProfile.setLastName(person.getLastname());
            userProfile.setPersonEmail(person.getEmail());
            userProfile.setPhoto(person.getFotoPath());
            userProfile.setThumbnail(person.getThumbnailPath());
            userProfile.setPersonUnixTSInnerSync(person.getPersonUnixTS());
            userProfile.setSetupCompleteUnixTSInnerSync(person.getSetupCompleteUnixTS());

            userProfile.setLastCheckinUnixTS(conventionProfile.getCheckinUnixTS());
            userProfile.setConventionSetupCompleteUnixTSInnerSync(conventionProfile.getSetupCompleteUnixTS());
            userProfile.setEmailFlag(conventionProfile.getEmail_allowed());
            userProfile.setChat(conventionProfile.getChat_allowed());
            userProfile.setPersonTicket(conventionProfile.getPerson_ticket());

            List<PersonHasGroups> personHasGroupsList = DatabaseController.getDaoSession().getPersonHasGroupsDao().queryBuilder()
                    .where(
                            PersonHasGroupsDao.Properties.Person_id.eq(personId)
                    ).list();
            // Group ids are stored as strings, e.g. group id 12 becomes "12".
            List<String> personHasGroupsIdList = new ArrayList<String>();
            for(PersonHasGroups phg : personHasGroupsList) {
                personHasGroupsIdList.add(String.valueOf(phg.getGroup_id()));
            }
            userProfile.setGroups(personHasGroupsIdList);

            if(conventionContext) {
                List<Tag> searchTags = new PersonQueries().getTagsFromPerson(personId, "searchTag");
                // An empty tag list leaves whatever search tags the profile already held.
                if(!searchTags.isEmpty()) {
                    List<String> profileSearchTagList = new ArrayList<String>();
                    for(Tag t : searchTags) {
                        profileSearchTagList.add(String.valueOf(t.getId()));
                    }
                    userProfile.setSearchTags(profileSearchTagList);
                }

                List<Tag> ownTags = new PersonQueries().getTagsFromPerson(personId, "ownTag");
                // As with search tags, an empty result keeps the earlier own tags.
                if(!ownTags.isEmpty()) {
                    List<String> ownTagList = new ArrayList<String>();
                    for(Tag t : ownTags) {
                        ownTagList.add(String.valueOf(t.getId()));
                    }
                    userProfile.setHasTags(ownTagList);
                }
            }

            // Persists the profile only after every field is set, so a failure above leaves the
            // stored profile unchanged.
            UserPreferences.INSTANCE.setProfile(userProfile);

            Log.b(InternalUserSync.TAG, "--- sync profile with database DONE - ElapsedTime: " + String.valueOf(System.currentTimeMillis() - start) + " ---");

            if(cb != null && cb[0] != null) {
                cb[0].success();
            }

        } catch (Exception e) {
            // Any exception, including database errors, ends in failed(), which by default also
            // calls success().
            if(cb != null && cb[0] != null) {
                cb[0].failed();
            }
        }
    }
}
